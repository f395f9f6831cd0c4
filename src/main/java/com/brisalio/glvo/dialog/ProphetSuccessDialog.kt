/*
 * A full-width dialog pinned to the bottom of the screen that confirms a prediction was submitted.
 * It tells the user when the final result will be published and offers a link to their own
 * predictions. BaseDialog's hooks set the layout, window and views, and the close icon and close
 * text are wired in initViews. setEndTime and setOnMyProphetClick look views up in the inflated
 * layout, so they need the content view to be in place first.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.brisalio.glvo.R
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class ProphetSuccessDialog(
    context: Context,
    themeResId: Int
) : BaseDialog(context, themeResId) {

    constructor(context: Context) : this(context, R.style.Dialog)

    /**
     * The icon and the text both dismiss the dialog through the same dismissSafely call.
     */
    private fun bindClickListeners() {
        findViewById<AppCompatImageView>(R.id.iv_dialog_prophet_success_close).setOnClickListener {
            dismissSafely()
        }
        findViewById<TextView>(R.id.tv_dialog_prophet_success_close).setOnClickListener {
            dismissSafely()
        }
    }

    override fun initWindow() {
        window!!.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Uses this dialog's own getGravity, which is BOTTOM, so the gravity is defined in one
            // place.
            setGravity(this@ProphetSuccessDialog.getGravity())
            decorView.setPadding(0, 0, 0, 0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_prophet_success
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * The caller's string is placed as-is inside a fixed sentence, so it should already be
     * formatted for display.
     */
    fun setEndTime(string: String) {
        findViewById<TextView>(R.id.tv_dialog_prophet_success_end_time).run {
            text = "本次预测将在${string}后公布最终结果，请您留意查看预测结果。"
        }
    }

    fun setOnMyProphetClick(unit: () -> Unit) {
        // Ignore repeated taps within one second
        RxView.clicks(findViewById<TextView>(R.id.tv_dialog_prophet_success_my_prophet))
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
            .subscribe {
                // This runs only the caller's action; the dialog stays open unless that action
                // dismisses it.
                unit()
            }
    }

    override fun initViews() {
        bindClickListeners()
    }
}
