/*
 * Shows an invite prompt sized to its content with no window padding, a close icon that dismisses
 * it and a button whose action the caller supplies.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.view.ViewGroup
import android.widget.Button
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R

class InviteDialog(ctx: Context, style: Int, private val cancelable: Boolean) : BaseDialog(ctx, style) {
    constructor(ctx: Context) : this(ctx, R.style.Dialog, true)

    override fun getLayoutId(): Int = R.layout.dialog_invite

    override fun initWindow() {
        // Wraps the window to its content and places it by getGravity, which is not overridden
        // here.
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(getGravity())
        window!!.decorView.setPadding(0, 0, 0, 0)
    }

    override fun initViews() {
        setCancelable(cancelable)
        findViewById<AppCompatImageView>(R.id.iv_dialog_invite_close).setOnClickListener {
            dismissSafely()
        }
    }

    fun setInviteClickListener(action: () -> Unit) {
        // Replaces any earlier listener on the invite button; running the action does not dismiss
        // the dialog.
        findViewById<Button>(R.id.btn_dialog_invite).setOnClickListener(InviteClickWrapper(action))
    }
}
