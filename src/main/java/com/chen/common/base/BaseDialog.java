/*
 * Base dialog that inflates a layout chosen by a subclass, scales it with AutoUtils and sets up
 * its window when the dialog is created. onCreate follows a fixed order: inflate getLayoutId(),
 * apply AutoUtils scaling, set the content, call initWindow(), then call initViews(). Because of
 * that order, subclasses can look up views in contentView inside initViews. The show and dismiss
 * helpers skip the call when the dialog is already in the requested state.
 */
package com.chen.common.base;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zhy.autolayout.utils.AutoUtils;

public abstract class BaseDialog extends Dialog {
    private Context context;
    protected View contentView;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected abstract void initViews();

    public abstract int getLayoutId();

    /**
     * Subclasses override this to change where the window sits; initWindow reads it.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected void initWindow() {
        Window dialogWindow = getWindow();
        // 宽度自适应内容宽度
        dialogWindow.setLayout(WRAP_CONTENT, WRAP_CONTENT);
        dialogWindow.setGravity(getGravity());
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Replaces the WRAP_CONTENT width set above with 960 design units scaled by AutoUtils; the
        // height stays WRAP_CONTENT.
        lp.width = AutoUtils.getPercentWidthSizeBigger(960);
        dialogWindow.setAttributes(lp);
    }

    public void showSafely() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissSafely() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates with a null parent, using the context passed to the constructor.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        AutoUtils.auto(contentView);
        setContentView(contentView);
        initWindow();
        initViews();
    }
}
