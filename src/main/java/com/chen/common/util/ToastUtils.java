/*
 * Shows toasts from any thread by posting to a Handler on the main looper. All methods share one
 * static Toast. showCustomLayout creates it if needed and gives it a custom view.
 * showToastInternal creates it or replaces its text and duration, centres it and shows it.
 * cancelToast cancels it and clears the field, so the next show builds a new one.
 */
package com.chen.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.chen.common.CommonResources;
import com.chen.common.base.BaseApplication;

public class ToastUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static boolean cancelPrevious;

    /**
     * 为Toast设置自定义布局
     */
    public static void showCustomLayout() {
        // Creates the shared toast if it is absent, with empty text and centred.
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.Companion.getContext(), "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        }
        LayoutInflater inflater = (LayoutInflater)
                BaseApplication.Companion.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(CommonResources.ResLayout.toast, null);
        toast.setView(layout);
    }

    /**
     * 显示Toast
     * @param messageResId 消息资源id
     */
    public static void showToastResId(int messageResId) {
        // The resource lookup also runs inside the posted runnable, on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToastFromResource(messageResId, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 显示Toast
     * @param message 消息字符串
     */
    public static void showToast(CharSequence message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToastInternal(message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 取消Toast
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field makes the next show build a fresh Toast, which no longer has any
            // view set by showCustomLayout.
            toast = null;
        }
    }

    private static void showToastFromResource(int messageResId, int duration) {
        String message = BaseApplication.Companion.getContext().getResources().getText(messageResId).toString();
        showToastInternal(message, duration);
    }

    private static void showToastInternal(CharSequence message, int duration) {
        if (cancelPrevious) {
            cancelToast();
        }
        // Reusing the toast updates it in place, so a second message sent quickly replaces the
        // first one's text instead of queueing a new toast.
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.Companion.getContext(), message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

}
