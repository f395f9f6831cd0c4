/*
 * Toast helpers for any Context or support Fragment, all passing on to ToastUtils. The text
 * variants skip null text and return null in that case, while the resource variants always pass
 * the id on.
 */
package com.chen.common.ext

import android.content.Context
import android.support.v4.app.Fragment
import com.chen.common.util.ToastUtils

object ToastExt {

    fun Context.showToast(sequence: CharSequence?): Unit? {
        return sequence?.let {
            ToastUtils.showToast(it)
        }
    }

    fun Fragment.showToast(sequence: CharSequence?): Unit? {
        return sequence?.let {
            ToastUtils.showToast(it)
        }
    }

    fun Context.showToast(resId: Int) {
        ToastUtils.showToastResId(resId)
    }

    fun Fragment.showToast(resId: Int) {
        ToastUtils.showToastResId(resId)
    }
}
