/*
 * Shows the daily sign-in screen. The presenter loads the dashboard when the view is set up, then
 * pushes its results back through the SignInView methods. Those methods fill the calendar marks,
 * the day count, the reward text, the gift grid, the date and the rules. Calendar taps never
 * select a date: all of them go through DateInterceptor, and only a date with the remedy remark
 * opens a confirmation dialog. The dialog text reads remedyCost, so setRemedyCost must run before
 * such a tap or the dialog shows 0.
 */
package com.brisalio.glvo.ui.sign

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.util.BarUtil
import com.chen.network.bean.SignInDashboardModel
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.SignGiftAdapter
import com.brisalio.glvo.contract.SignInView
import com.brisalio.glvo.dialog.ConfirmDialog
import com.brisalio.glvo.presenter.SignPresenter
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.utils.AutoUtils
import java.util.concurrent.TimeUnit

/**
 * 签到
 */
@Modules(classes = [SignPresenter::class])
class SignActivity : BaseActivity(), SignInView {
    @Inject
    private var presenter: SignPresenter? = null
    /**
     * Set only through setRemedyCost. It is the number shown as the VOB cost in the remedy dialog.
     */
    private var remedyCost = 0L

    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    override fun scrollToDate(year: Int, month: Int, day: Int) {
        findViewById<CalendarView>(R.id.calendar_view).scrollToCalendar(year, month, day)
    }

    override fun markRecord(year: Int, month: Int, day: Int, remark: String) {
        // The remark is stored as the calendar scheme, which DateInterceptor compares when the
        // date is tapped.
        findViewById<CalendarView>(R.id.calendar_view).addSchemeDate(Calendar().also { it.year = year; it.month = month; it.day = day; it.scheme = remark })
    }

    override fun showSignInDays(days: Long) {
        val textView = findViewById<TextView>(R.id.tv_sign_day)
        val countdown = getString(R.string.sign_day).format(days)
        val spannableString = SpannableString(countdown)
        val absoluteSizeSpan = AbsoluteSizeSpan(AutoUtils.getPercentHeightSize(100))
        // Enlarges the text from index 6 up to, but not including, the last character, so a
        // 12-character string gets indices 6 to 10. The formatted string must be at least 7
        // characters long or setSpan rejects the range.
        spannableString.setSpan(absoluteSizeSpan, 6, spannableString.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        textView.text = spannableString
    }

    override fun showReward(dailyPower: Long, giftDays: Long) {
        val textView = findViewById<TextView>(R.id.tv_sign_reward)
        textView.text = getString(R.string.sign_reward).format(dailyPower, giftDays)
    }

    override fun showGifts(gifts: MutableList<SignInDashboardModel.Gift>) {
        // The layout manager and adapter are replaced on each call, so repeated calls rebuild a
        // fresh two-column grid.
        findViewById<RecyclerView>(R.id.ry_sign_gift).layoutManager = GridLayoutManager(this, 2)
        val adapter = SignGiftAdapter(this, gifts)
        adapter.setListener(object : SignGiftAdapter.OnGiftClickListener {
            override fun onGiftClick(view: View, model: SignInDashboardModel.Gift) {
                // A tap claims the gift by its type, not by its position in the list.
                presenter?.takeGift(model.type)
            }
        })
        findViewById<RecyclerView>(R.id.ry_sign_gift).adapter = adapter

    }

    override fun initView() {
        // Listeners and the calendar interceptor are attached before the dashboard load starts, so
        // results that arrive later find them in place.
        bindClickListeners()
        bindCalendarListener()
        presenter?.loadDashboard()
        BarUtil.setTranslucentForView(this, 0, findViewById<AppCompatImageView>(R.id.title_back))
    }

    override fun setRemedyCost(cost: Long) {
        remedyCost = cost
    }

    override fun setDate(date: String) {
        findViewById<TextView>(R.id.tv_sign_date).text = date
    }

    override fun setRule(rule: String) {
        findViewById<TextView>(R.id.tv_sign_rule_list).text = rule
    }

    override fun updateCalendar() {
        findViewById<CalendarView>(R.id.calendar_view).update()
    }

    private fun bindClickListeners() {
        // throttleFirst keeps only the first click in each 1000 ms window, so two taps 300 ms
        // apart run onBackPressed once.
        RxView.clicks(findViewById<AppCompatImageView>(R.id.title_back)).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { onBackPressed() }
        RxView.clicks(findViewById<Button>(R.id.tv_sign_rule)).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            // Scrolls the whole page to its bottom end.
            findViewById<NestedScrollView>(R.id.sv_sign).fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun bindCalendarListener() {
        findViewById<CalendarView>(R.id.calendar_view).setOnCalendarInterceptListener(DateInterceptor())
    }

    inner class DateInterceptor : CalendarView.OnCalendarInterceptListener {
        override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) {
            // Only dates whose remark is exactly "PASS_NOT" open the remedy dialog; any other
            // remark does nothing.
            if ("PASS_NOT" == calendar.scheme) {
                val dialog = ConfirmDialog(this@SignActivity)
                dialog.showSafely()
                dialog.setLeftText(R.string.cancel)
                dialog.setLeftClickListener(RemedyCancelListener(dialog))
                dialog.setTitleRes(R.string.dialog_remedy_title)
                // The cost is read when the tap happens, so a cost of 20 gives 补签需消耗20VOB，确认补签吗？.
                dialog.setContent("补签需消耗${remedyCost}VOB，确认补签吗？")
                dialog.setRightText(R.string.confirm)
                dialog.setRightClickListener(RemedyConfirmListener(dialog, calendar))
            }
        }

        override fun onCalendarIntercept(calendar: Calendar): Boolean {
            // Returning true for every date blocks normal selection, so each tap is routed to
            // onCalendarInterceptClick instead.
            return true
        }

        inner class RemedyCancelListener(private val dialog: ConfirmDialog) : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismissSafely()
            }
        }

        inner class RemedyConfirmListener(private val dialog: ConfirmDialog, private val calendar: Calendar) : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismissSafely()
                // Only the day of the month is sent; the year and month of the tapped date are not
                // passed on.
                presenter?.remedySignIn(calendar.day)
            }
        }
    }
}
