/*
 * Builds a confirmation dialog with a title, a message and two buttons on the dialog_confirm
 * layout, handing the layout id and the cancelable flag to BaseDialog's hooks. Each setter finds
 * its view and returns the dialog, so a caller can chain setters before showing it. Setters taking
 * an Int for text expect string resource ids.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R

class ConfirmDialog(ctx: Context, style: Int, private val cancelable: Boolean) : BaseDialog(ctx, style) {
    /**
     * Both short constructors use the Dialog style; the one-argument form is cancelable.
     */
    constructor(ctx: Context) : this(ctx, R.style.Dialog, true)

    constructor(ctx: Context, cancelable: Boolean) : this(ctx, R.style.Dialog, cancelable)

    override fun getLayoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        // The cancelable flag from the constructor is applied here.
        setCancelable(cancelable)
    }

    fun setTitleRes(title: Int): ConfirmDialog {
        findViewById<TextView>(R.id.tv_confirm_dialog_title).setText(title)
        return this
    }

    fun setContent(content: String): ConfirmDialog {
        findViewById<TextView>(R.id.tv_confirm_dialog_content).text = content
        return this
    }

    fun setContentRes(content: Int): ConfirmDialog {
        findViewById<TextView>(R.id.tv_confirm_dialog_content).setText(content)
        return this
    }

    fun setContentGravity(gravity: Int): ConfirmDialog {
        // Takes android.view.Gravity flags such as Gravity.CENTER.
        findViewById<TextView>(R.id.tv_confirm_dialog_content).gravity = gravity
        return this
    }

    fun setLeftVisibility(visibility: Int): ConfirmDialog {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        findViewById<Button>(R.id.btn_confirm_dialog_left).visibility = visibility
        return this
    }

    fun setLeftText(text: Int): ConfirmDialog {
        findViewById<Button>(R.id.btn_confirm_dialog_left).setText(text)
        return this
    }

    fun setLeftClickListener(listener: View.OnClickListener): ConfirmDialog {
        findViewById<Button>(R.id.btn_confirm_dialog_left).setOnClickListener(listener)
        return this
    }

    fun setRightText(text: Int): ConfirmDialog {
        findViewById<Button>(R.id.btn_confirm_dialog_right).setText(text)
        return this
    }

    fun setRightClickListener(listener: View.OnClickListener): ConfirmDialog {
        findViewById<Button>(R.id.btn_confirm_dialog_right).setOnClickListener(listener)
        return this
    }

}
