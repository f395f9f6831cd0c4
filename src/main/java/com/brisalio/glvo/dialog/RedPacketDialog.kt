/*
 * Drives a full-screen red-packet dialog through four stages: countdown, waiting, won and sold
 * out. Callers switch stages with showCountdown, showWaitTip, showWinResult and showFailed, which
 * all toggle the visibility of the same shared views. showFailTip only fills in the sold-out text,
 * and showFailed is what makes that text visible. startCountdown disables the action button,
 * rewrites the countdown text on each emission and enables the button again on completion. The
 * dismiss listener disposes the stored countdown subscription, and canDismiss controls both
 * tap-to-close paths.
 */
package com.brisalio.glvo.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.chen.common.base.BaseDialog
import com.chen.common.util.RxTimer
import com.brisalio.glvo.R
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.AutoRelativeLayout
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class RedPacketDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.Dialog) :
    BaseDialog(context, themeResId) {
    /**
     * Holds the latest countdown subscription so the dismiss listener can stop it; calling
     * startCountdown again replaces the stored one.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Read by the close icon and background layout click handlers; changed only through
     * setCanDismiss.
     */
    private var canDismiss: Boolean = true

    private fun initListeners() {
        findViewById<AppCompatImageView>(R.id.iv_dialog_red_packet_close)
            .setOnClickListener {
                if (canDismiss)
                    dismissSafely()
            }

        // Tapping the outer layout closes the dialog the same way the close icon does, under the
        // same canDismiss rule.
        findViewById<AutoLinearLayout>(R.id.ll_dialog_red_packet)
            .setOnClickListener {
                if (canDismiss)
                    dismissSafely()
            }

        // Disposing on dismiss stops onNext and onComplete from writing to the views of a closed
        // dialog.
        setOnDismissListener {
            countdownDisposable?.let {
                if (!it.isDisposed)
                    it.dispose()
            }
        }
    }

    /**
     * Stretches the window over the whole screen with no decor padding; gravity here resolves to
     * this class's getGravity, which is Gravity.CENTER.
     */
    override fun initWindow() {
        window!!.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(gravity)
            decorView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Builds text shaped like "N个红包，<duration>被抢光", appending only the day, hour, minute and
     * second parts that are nonzero. Example: total 3 and timeMillis 90061000 give second 90061
     * and day 1, leaving 3661 with hour 1, minute 1 and s 1, so the text is "3个红包，1天1小时1分钟1秒被抢光".
     */
    @SuppressLint("SetTextI18n")
    fun showFailTip(total: Int, timeMillis: Long) {

        var second = timeMillis / 1000
        val builder = StringBuilder()

        builder.append("$total" + "个红包，")

        val day = timeMillis / 1000 / 86400

        if (day > 0){
            builder.append("$day" + "天")
        }

        // Removes whole days so that hour stays in 0..23; the integer division above has already
        // dropped the milliseconds.
        second %= 24 * 3600
        val hour = second / 3600

        if (hour > 0) {
            builder.append("$hour" + "小时")
        }

        val minute = second % 3600 / 60
        if (minute > 0) {
            builder.append("$minute" + "分钟")
        }

        val s = second % 60
        if (s > 0) {
            builder.append("$s" + "秒")
        }else if (day <= 0 && hour <= 0 && minute <= 0){
            val math = String.format("%.1f", (timeMillis / 1000.0))
            builder.append("$math" + "秒")
        }

        builder.append("被抢光")

        // Sets the text without changing visibility; showFailed is what reveals this view.
        findViewById<TextView>(R.id.tv_dialog_red_packet_fail_tip)
            .text = builder
    }

    fun startCountdown(seconds: Long) {
        // Each value the timer emits is cast to Number and formatted as a count of seconds.
        RxTimer.countdownObservable(seconds)
            .doOnSubscribe {
                findViewById<Button>(R.id.btn_dialog_red_packet).apply {
                    isEnabled = false
                }
            }.subscribe(object : Observer<Any> {

                override fun onSubscribe(d: Disposable) {
                    // Stored so the dismiss listener in initListeners can dispose the countdown.
                    countdownDisposable = d
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(t: Any) {
                    updateCountdown((t as Number).toLong())
                }

                // On completion the countdown shows the start text, its tip is cleared and the
                // button is enabled again. showCountdown later resets the tip text only if the tip
                // had been hidden.
                override fun onComplete() {
                    findViewById<TextView>(R.id.tv_dialog_red_packet_countdown)
                        .text = "开抢中"

                    findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip)
                        .text = ""

                    findViewById<Button>(R.id.btn_dialog_red_packet).apply {
                        isEnabled = true
                    }
                }

                // Formats t as HH:mm:ss with a leading space; hours are taken modulo one day, so
                // whole days are dropped. Example: t 3725 gives hour 1, minute 2 and second 5,
                // shown as " 01:02:05".
                fun updateCountdown(t: Long) {
                    // Pads single-digit parts with a leading zero
                    val hour = ((t % 86400) / 3600).toString()
                    val h = if (hour.length <= 1) "0$hour" else hour
                    val minute = ((t % 3600) / 60).toString()
                    val m = if (minute.length <= 1) "0$minute" else minute
                    val second = (t % 60).toString()
                    val s = if (second.length <= 1) "0$second" else second
                    findViewById<TextView>(R.id.tv_dialog_red_packet_countdown)
                        .text = " $h:$m:$s"
                }
            })
    }

    fun setTitle(string: String) {
        findViewById<TextView>(R.id.tv_dialog_red_packet_title)
            .text = string
    }

    /**
     * Switches to the won stage: hides the button, countdown tip, countdown and wait tip, then
     * shows and fills the success panel. A money value of "1.5" becomes "≈1.5CNY". The fail tip's
     * visibility is left unchanged.
     */
    fun showWinResult(vob: String, money: String) {
        findViewById<TextView>(R.id.tv_dialog_red_packet_title)
            .text = "恭喜您抢到"

        if (findViewById<Button>(R.id.btn_dialog_red_packet).visibility == View.VISIBLE)
            findViewById<Button>(R.id.btn_dialog_red_packet).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility = View.GONE

        if (findViewById<AutoRelativeLayout>(R.id.rl_dialog_red_packet_success_tip).visibility == View.GONE)
            findViewById<AutoRelativeLayout>(R.id.rl_dialog_red_packet_success_tip).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_dialog_red_packet_success_vob_tip)
            .text = vob

        findViewById<TextView>(R.id.tv_dialog_red_packet_success_money_tip)
            .text = "≈${money}CNY"
    }

    fun setOnButtonClick(unit: () -> Unit) {
        // throttleFirst lets the first click through and drops any further clicks within the next
        // 500 ms.
        RxView.clicks(findViewById<Button>(R.id.btn_dialog_red_packet))
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(ClickConsumer<Any>(unit))
    }

    /**
     * Adapts the callback to an RxJava Consumer; the emitted click value is ignored.
     */
    private class ClickConsumer<T>(val unit: () -> Unit) : io.reactivex.functions.Consumer<Any> {
        override fun accept(t: Any) {
            unit()
        }
    }

    /**
     * Affects only the close icon and background tap handlers.
     */
    fun setCanDismiss(canDismiss: Boolean) {
        this.canDismiss = canDismiss
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_red_packet
    }

    override fun getGravity(): Int = Gravity.CENTER

    override fun initViews() {
        initListeners()
    }

    /**
     * Restores the countdown stage: shows the button, countdown tip and countdown, and hides the
     * success panel, wait tip and fail tip. Each view changes only when it is in the opposite
     * state, so a repeated call does nothing further.
     */
    fun showCountdown() {
        if (findViewById<Button>(R.id.btn_dialog_red_packet).visibility == View.GONE)
            findViewById<Button>(R.id.btn_dialog_red_packet).visibility = View.VISIBLE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility == View.GONE) {
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility = View.VISIBLE
            // The tip text is reset only when the tip was hidden, so text left by onComplete stays
            // while the tip is visible.
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).text = "开抢倒计时"
        }

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility == View.GONE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility = View.VISIBLE

        if (findViewById<AutoRelativeLayout>(R.id.rl_dialog_red_packet_success_tip).visibility == View.VISIBLE)
            findViewById<AutoRelativeLayout>(R.id.rl_dialog_red_packet_success_tip).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_fail_tip).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_fail_tip).visibility = View.GONE
    }

    /**
     * Waiting stage: the button stays visible but disabled, the countdown views are hidden and the
     * wait tip is shown. The success panel and fail tip are not touched.
     */
    fun showWaitTip() {
        findViewById<Button>(R.id.btn_dialog_red_packet)
            .isEnabled = false

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility == View.GONE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility = View.VISIBLE
    }

    /**
     * Sold-out stage: hides the button and countdown views, shows both the wait tip and the fail
     * tip, and replaces the wait tip's text. The fail tip keeps whatever showFailTip wrote.
     */
    fun showFailed() {
        if (findViewById<Button>(R.id.btn_dialog_red_packet).visibility == View.VISIBLE)
            findViewById<Button>(R.id.btn_dialog_red_packet).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown_tip).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility == View.VISIBLE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_countdown).visibility = View.GONE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility == View.GONE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).visibility = View.VISIBLE

        if (findViewById<TextView>(R.id.tv_dialog_red_packet_fail_tip).visibility == View.GONE)
            findViewById<TextView>(R.id.tv_dialog_red_packet_fail_tip).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_dialog_red_packet_wait_tip).text = "手慢了，红包被抢光了"
    }

}
