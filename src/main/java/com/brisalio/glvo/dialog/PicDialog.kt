/*
 * Presents a full-width dialog anchored to the bottom, with album and photo entries whose clicks
 * the caller sets and a close entry that dismisses it.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R

class PicDialog @JvmOverloads constructor(ctx: Context, style: Int = R.style.Dialog) : BaseDialog(ctx, style) {

    override fun initWindow() {
        // MATCH_PARENT width and zero decor padding let the window span the screen; getGravity
        // below returns BOTTOM, so it sits at the bottom edge.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(getGravity())
        window!!.decorView.setPadding(0, 0, 0, 0)
    }

    override fun getLayoutId(): Int = R.layout.dialog_pic

    override fun initViews() {
        findViewById<TextView>(R.id.tv_dialog_pic_close).setOnClickListener {
            dismissSafely()
        }
    }

    override fun getGravity(): Int = Gravity.BOTTOM

    fun setAlbumClickListener(listener: View.OnClickListener) {
        // Unlike the other dialogs' setters these return nothing, so they cannot be chained.
        findViewById<TextView>(R.id.tv_dialog_pic_from_album).setOnClickListener(listener)
    }

    fun setPhotoClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_dialog_pic_from_photo).setOnClickListener(listener)
    }

}
