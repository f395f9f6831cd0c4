/*
 * A dialog that shows a day text and a power text with one action button and a close icon. Callers
 * fill the texts and set the button action through the setters, which look the views up in the
 * layout from getLayoutId. The window wraps its content with no decor padding.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R

/**
 * The cancelable flag is only stored here; initViews applies it through setCancelable, and the
 * one-argument constructor passes true.
 */
class RemedyGiftDialog constructor(context: Context, style: Int, private var cancelable: Boolean) : BaseDialog(context, style) {

    constructor(context: Context) : this(context, R.style.Dialog, true)

    override fun initWindow() {
        window!!.apply {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(gravity)
            decorView.setPadding(0, 0, 0, 0)
        }
    }

    fun setDayText(string: String) {
        findViewById<TextView>(R.id.tv_dialog_remedy_gift_day).text = string
    }

    fun setPowerText(string: String) {
        findViewById<TextView>(R.id.tv_dialog_remedy_gift_power).text = string
    }

    fun setButtonClickListener(listener: () -> Unit) {
        findViewById<Button>(R.id.btn_dialog_remedy_gift).setOnClickListener(ButtonClickListener(listener))
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_remedy_gift
    }

    override fun initViews() {
        setCancelable(cancelable)
        // The close icon dismisses the dialog even when cancelable is false, because setCancelable
        // only governs back presses and outside touches.
        findViewById<AppCompatImageView>(R.id.iv_dialog_remedy_gift_close).setOnClickListener { dismissSafely() }
    }

    /**
     * Adapts a Kotlin lambda to View.OnClickListener so that each click just invokes it.
     */
    private class ButtonClickListener(private val listener: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View?) {
            listener()
        }
    }

}
