/*
 * Connects EditTexts to other views through RxBinding text-change streams. One helper enables a
 * button only while every listed field has non-blank text. The other shows a clear icon only while
 * its field has non-blank text. The subscriptions made here are not kept or disposed by this
 * class.
 */
package com.chen.common.util;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import io.reactivex.Observable;

/**
 * EditText文字输入、绑定工具类
 */
public class TextInputBinder {

    /**
     * 按钮根据EditText的非空状态，来决定是否可点击
     *
     * @param button 按钮
     * @param bindEditTextList 需要监听的EditText列表
     */
    public static void enableWhenNotEmpty(Button button, EditText... bindEditTextList) {
        // Subscribes to each field's changes, and any change rechecks all the fields. textChanges
        // emits the current text on subscribe, so the button state is set straight away.
        Observable.fromArray(bindEditTextList)
                .subscribe(editText -> com.jakewharton.rxbinding2.widget.RxTextView.textChanges(editText)
                        .subscribe(charSequence -> {
                            // A one-element array lets the lambda update the flag. It ANDs each
                            // field's trimmed length > 0, so a single blank or space-only field
                            // disables the button.
                            final boolean[] canClick = {true};
                            Observable.fromArray(bindEditTextList)
                                    .subscribe(field -> canClick[0] = canClick[0] && field.getText().toString()
                                            .trim().length() > 0);
                            button.setEnabled(canClick[0]);
                        }));
    }

    /**
     * 为ImageView绑定事件，实现让点击ImageView能够清空editText
     */
    public static void bindClearButton(EditText editText, ImageView clearImageView) {
        clearImageView.setOnClickListener(v -> {
            editText.setText("");
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        });

        // Whitespace-only text hides the icon; INVISIBLE keeps its space in the layout.
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(editText)
                .subscribe(charSequence -> clearImageView.setVisibility(charSequence.toString().trim().length() > 0 ? View.VISIBLE : View.INVISIBLE));
    }
}
