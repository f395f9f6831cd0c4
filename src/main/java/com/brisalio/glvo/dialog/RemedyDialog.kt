/*
 * Shows a fixed-width, wrap-height dialog with a single text view set by setPowerText, and applies
 * the cancelable flag when the views are initialised.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R
import com.zhy.autolayout.utils.AutoUtils

class RemedyDialog
constructor(context: Context, themeResId: Int,
            private var cancelable: Boolean)
    : BaseDialog(context, themeResId) {

    // Defaults to the Dialog style and makes the dialog cancelable.
    constructor(context: Context) : this(context, R.style.Dialog, true)

    override fun initWindow() {
        window!!.apply {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(gravity)
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                // Replaces the WRAP_CONTENT width from setLayout with a width that AutoUtils
                // scales from 668; the height stays wrap-content.
                width = AutoUtils.getPercentWidthSize(668)
            }
        }
    }

    fun setPowerText(string: String) {
        findViewById<TextView>(R.id.tv_dialog_remedy_power)
                .text = string
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_remedy
    }

    override fun initViews() {
        setCancelable(cancelable)

    }
}
