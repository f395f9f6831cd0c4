/*
 * Shows a message with left and right buttons on the dialog_msg layout. Text can come from a
 * resource id or a String, and every setter returns the dialog for chaining.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R

class MsgDialog @JvmOverloads constructor(ctx: Context, style: Int = R.style.Dialog) : BaseDialog(ctx, style) {

    override fun getLayoutId(): Int = R.layout.dialog_msg

    /**
     * Nothing to set up; unlike the other dialogs, cancelable is not changed here.
     */
    override fun initViews() {
    }

    fun setMessage(msg: Int): MsgDialog {
        // msg must be a string resource id; setMessageText takes plain text.
        findViewById<TextView>(R.id.tv_dialog).setText(msg)
        return this
    }

    fun setLeftText(text: Int): MsgDialog {
        findViewById<Button>(R.id.btn_dialog_left).setText(text)
        return this
    }

    fun setLeftClickListener(listener: View.OnClickListener): MsgDialog {
        findViewById<Button>(R.id.btn_dialog_left).setOnClickListener(listener)
        return this
    }

    fun setMessageText(msg: String): MsgDialog {
        findViewById<TextView>(R.id.tv_dialog).text = msg
        return this
    }

    fun setRightClickListener(listener: View.OnClickListener): MsgDialog {
        findViewById<Button>(R.id.btn_dialog_right).setOnClickListener(listener)
        return this
    }

    fun setRightText(text: Int): MsgDialog {
        findViewById<Button>(R.id.btn_dialog_right).setText(text)
        return this
    }

}
