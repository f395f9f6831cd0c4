/*
 * Hides or shows the soft keyboard, either for an Activity or for an EditText, through
 * InputMethodManager or the window's soft-input mode. The show methods make the field focusable in
 * touch mode before requesting focus.
 */
package com.chen.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    private static boolean enabled = true;

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm
                = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's token, so the keyboard is hidden whichever view in the
            // activity holds focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Activity自动获取焦点并弹出键盘
     */
    public static void showKeyboardForActivity(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Sets the window's soft input state so the system shows the keyboard when the window gets
        // focus, instead of calling InputMethodManager.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * 自动获取焦点并弹出键盘
     */
    public static void showKeyboard(Context context, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // 弹出键盘
        InputMethodManager imm
                = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }
}
