/*
 * Contract the presenters use to show a message, given either as a string resource id or as text.
 */
package com.chen.common.base;

public interface BaseView {
    /**
     * 显示提示消息
     */
    void showMessageResId(int resId);

    /**
     * 显示提示消息
     */
    void showMessage(String message);
}
