/*
 * Stops an EditText from opening the soft keyboard when it gains focus.
 */
package com.chen.common.util

import android.os.Build
import android.widget.EditText

/**
 * 软键盘相关工具类
 */
object SoftInputUtils {

    /**
     * 屏蔽EditText弹出软键盘
     */
    fun disableSoftInput(editText: EditText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.showSoftInputOnFocus = false
        } else {
            try {
                // Older versions look the method up by reflection. Any failure is ignored, and the
                // keyboard then behaves as usual.
                val method = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.java)
                method.isAccessible = true
                method.invoke(editText, false)
            } catch (e: Exception) {

            }
        }
    }


}
