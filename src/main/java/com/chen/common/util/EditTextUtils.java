/*
 * Focuses an EditText, opens the soft keyboard in a posted runnable so it runs after the current
 * message, and moves the cursor to the end of the text.
 */
package com.chen.common.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextUtils {
    /**
     * 自动请求输入字段焦点并显示键盘
     */
    public static void focusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        });
        editText.setSelection(editText.getText().length());
    }
}
