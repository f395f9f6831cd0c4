/*
 * Shows a fixed-width confirmation dialog whose message carries an inline icon and whose confirm
 * button runs a callback supplied by the caller. initViews applies the cancelable flag and builds
 * the spanned message. setOnConfirmClick sets the button's listener, replacing any earlier one.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.chen.common.base.BaseApplication
import com.chen.common.base.BaseDialog
import com.chen.common.util.image.ImageUtils
import com.brisalio.glvo.R
import com.zhy.autolayout.utils.AutoUtils

class RemedyFirstDialog
constructor(context: Context, themeResId: Int,
            private var cancelable: Boolean)
    : BaseDialog(context, themeResId) {

    // Both shorter constructors use the Dialog style; this one, which takes no flag, makes the
    // dialog cancelable.
    constructor(context: Context) : this(context, R.style.Dialog, true)

    constructor(context: Context, cancelable: Boolean) : this(context, R.style.Dialog, cancelable)

    override fun initWindow() {
        window!!.apply {
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(gravity)
            decorView.setPadding(0, 0, 0, 0)
            attributes = attributes.apply {
                // A width that AutoUtils scales from 924 replaces the WRAP_CONTENT width set just
                // above.
                width = AutoUtils.getPercentWidthSize(924)
            }
        }
    }

    fun setOnConfirmClick(unit: () -> Unit) {
        findViewById<Button>(R.id.btn_dialog_remedy_first)
                .setOnClickListener(ClickListener(unit))
    }

    private class ClickListener(private val unit: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            unit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_remedy_first
    }

    override fun initViews() {
        setCancelable(cancelable)

        val drawable = BaseApplication.instance().resources.getDrawable(R.drawable.ic_energy_vob)
        val string = SpannableString("您的奖励已到账,快去点击   领取吧！\n奖励可以用于咔咔世界内活动的消费和兑换")
        // The icon is drawn into a 52 by 52 bitmap before it is wrapped, so its on-screen size
        // comes from that bitmap rather than from the resource's own size.
        var bitmap = ImageUtils.drawableToBitmap(drawable, 52, 52)
        var bitmapDrawable: Drawable? = ImageUtils.bitmapToDrawable(bitmap)
        if (bitmapDrawable != null) {
            // ImageSpan draws within the drawable's bounds, so they are set to the bitmap
            // drawable's intrinsic size.
            bitmapDrawable!!.setBounds(0, 0, bitmapDrawable!!.getIntrinsicWidth(), bitmapDrawable!!.getIntrinsicHeight())
        }
        // The icon replaces the middle one of the three spaces after "点击"
        val span = ImageSpan(bitmapDrawable)
        // SPAN_INCLUSIVE_EXCLUSIVE over 13 to 14 covers only the character at index 13.
        string.setSpan(span, 13, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_dialog_remedy_first)
                .text = string

    }
}
