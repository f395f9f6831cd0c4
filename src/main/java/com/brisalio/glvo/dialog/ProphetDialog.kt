/*
 * A bottom-anchored dialog that fills the window, in which the user enters an amount on an
 * in-dialog number pad and sees that amount and an estimate of amount × rate. initViews wires the
 * listeners and the pad. Pad keys and the minus and plus step buttons edit one EditText. Every
 * edit passes through onTextChanged, which first rewrites the text to at most one decimal and no
 * leading zero. That rewrite re-enters the watcher, and only then are the labels and the confirm
 * button updated. Opening the pad hides the confirm button, and closing it brings the button back.
 * Callers set the rate, texts, visibilities and throttled click actions through the public
 * setters.
 */
package com.brisalio.glvo.dialog

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.chen.common.base.BaseDialog
import com.chen.common.util.DecimalUtils
import com.chen.common.util.SoftInputUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.KeyboardAdapter
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.AutoRelativeLayout
import com.zhy.autolayout.utils.AutoUtils

import java.util.concurrent.TimeUnit

class ProphetDialog(context: Context,
                    themeResId: Int,
                    private var cancelable: Boolean) : BaseDialog(context, themeResId), TextWatcher {
    /**
     * Multiplier for the estimate. It starts at 1.0 and is read only inside onTextChanged, so a
     * new rate shows after the next edit.
     */
    private var rate = 1.0

    /**
     * The shorter constructors use the R.style.Dialog theme, and cancelable defaults to true.
     */
    constructor(context: Context) : this(context, R.style.Dialog, true)

    constructor(context: Context, cancelable: Boolean) : this(context, R.style.Dialog, cancelable)

    override fun getLayoutId(): Int {
        return R.layout.dialog_prophet
    }

    override fun getGravity(): Int {
        return android.view.Gravity.BOTTOM
    }

    override fun initViews() {
        setCancelable(cancelable)
        bindListeners()
        setupKeyboard()
    }

    private fun setupKeyboard() {
        val editText = findViewById<EditText>(R.id.et_dialog_prophet_keyboard)
        // The system keyboard is turned off for this field, so the grid below is the only way to
        // type, while the field still keeps focus and a cursor.
        SoftInputUtils.disableSoftInput(editText)
        findViewById<RecyclerView>(R.id.ry_dialog_prophet_keyboard).layoutManager = GridLayoutManager(context, 3)
        // Twelve keys in three columns make the rows 1-3, 4-6, 7-9 and '.', '0', 'delete'.
        findViewById<RecyclerView>(R.id.ry_dialog_prophet_keyboard).adapter = KeyboardAdapter(context, listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "delete")).apply {
            setListener(object : KeyboardAdapter.OnKeyClickListener {
                override fun onKeyClick(key: String) {
                    // Keys edit the field's Editable at the cursor, so each change fires
                    // onTextChanged, which may rewrite the text again.
                    val text = findViewById<EditText>(R.id.et_dialog_prophet_keyboard).text ?: return
                    val cursor = findViewById<EditText>(R.id.et_dialog_prophet_keyboard).selectionStart
                    when (key) {
                        "." -> {
                            // A second point is ignored. On an empty field the point becomes '0.';
                            // otherwise it goes in at the cursor, e.g. cursor 2 in '125' gives
                            // '12.5'.
                            if (text.indexOf(".") != -1) {
                                return
                            }
                            if (text.isEmpty()) {
                                text.insert(cursor, "0.")
                            } else {
                                text.insert(cursor, key)
                            }
                        }
                        "delete" -> {
                            if (text.isEmpty()) {
                                return
                            } else {
                                // Deletes the character left of the cursor; with the cursor at the
                                // start there is none, so nothing happens.
                                if (cursor == 0) {
                                    return
                                }
                                text.delete(cursor - 1, cursor)
                            }
                        }
                        else -> {
                            text.insert(cursor, key)
                        }
                    }
                }
            })
        }
    }

    private fun bindListeners() {
        // The pad opens on focus gain, not on click. hideKeyboardPanel clears focus so that a
        // later tap can gain focus and open the pad again.
        findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showKeyboardPanel()
            }
        }
        findViewById<TextView>(R.id.tv_dialog_prophet_keyboard_finish).setOnClickListener {
            hideKeyboardPanel()
        }
        findViewById<AppCompatImageView>(R.id.iv_dialog_prophet_close).setOnClickListener {
            dismissSafely()
        }
        // The dialog is its own TextWatcher, so step-button setText calls are normalized by
        // onTextChanged just like pad input.
        findViewById<EditText>(R.id.et_dialog_prophet_keyboard).addTextChangedListener(this)
        findViewById<AppCompatImageView>(R.id.iv_dialog_prophet_minus).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_dialog_prophet_keyboard).text.toString()
            // Empty text or a lone point counts as zero. Values of 1 or less become '0' rather
            // than going below zero, e.g. '0.7' gives '0'; larger values lose 1 through
            // DecimalUtils, e.g. '3.5' gives '2.5'.
            if (text.isEmpty() || text == ".") {
                findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText("0")
                findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(1)
            } else {
                if (text.toDouble() <= 1) {
                    findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText("0")
                    findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(1)
                } else {
                    val sub = DecimalUtils.subtract(text, "1")
                    findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText(sub)
                    // The cursor moves to the end so that further pad input appends.
                    findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(sub.length)
                }
            }
            // Changing the amount hides the message line; every plus button does the same.
            if (findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility = View.GONE
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_dialog_prophet_plus).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_dialog_prophet_keyboard).text.toString()
            // Adds the step through DecimalUtils on the string, with no upper cap. The 10, 50 and
            // 100 buttons below repeat this with their own step.
            val add = DecimalUtils.add(text, "1")
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText(add)
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(add.length)
            if (findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility = View.GONE
            }
        }
        // Tapping the forecast icon or its row closes the pad and brings back the confirm button.
        findViewById<AppCompatImageView>(R.id.iv_dialog_prophet_forecast).setOnClickListener {
            hideKeyboardPanel()
        }
        findViewById<AutoRelativeLayout>(R.id.rl_dialog_prophet_forecast).setOnClickListener {
            hideKeyboardPanel()
        }
        findViewById<TextView>(R.id.tv_dialog_prophet_plus_10).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_dialog_prophet_keyboard).text.toString()
            val add = DecimalUtils.add(text, "10")
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText(add)
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(add.length)
            if (findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_dialog_prophet_plus_50).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_dialog_prophet_keyboard).text.toString()
            val add = DecimalUtils.add(text, "50")
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText(add)
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(add.length)
            if (findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_dialog_prophet_plus_100).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_dialog_prophet_keyboard).text.toString()
            val add = DecimalUtils.add(text, "100")
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText(add)
            findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(add.length)
            if (findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the pad grid, its finish label and divider, and hides the confirm button and message,
     * so confirm cannot be pressed while typing. Each view changes only if it is in the opposite
     * state.
     */
    private fun showKeyboardPanel() {
        if (findViewById<RecyclerView>(R.id.ry_dialog_prophet_keyboard).visibility == View.GONE) {
            findViewById<RecyclerView>(R.id.ry_dialog_prophet_keyboard).visibility = View.VISIBLE
        }
        if (findViewById<TextView>(R.id.tv_dialog_prophet_keyboard_finish).visibility == View.GONE) {
            findViewById<TextView>(R.id.tv_dialog_prophet_keyboard_finish).visibility = View.VISIBLE
        }
        if (findViewById<View>(R.id.view_dialog_prophet_keyboard_line).visibility == View.GONE) {
            findViewById<View>(R.id.view_dialog_prophet_keyboard_line).visibility = View.VISIBLE
        }
        if (findViewById<Button>(R.id.btn_dialog_prophet_confirm).visibility == View.VISIBLE) {
            findViewById<Button>(R.id.btn_dialog_prophet_confirm).visibility = View.GONE
        }
        if (findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility = View.GONE
        }
    }

    /**
     * Undoes showKeyboardPanel, except that the message line stays hidden.
     */
    private fun hideKeyboardPanel() {
        if (findViewById<RecyclerView>(R.id.ry_dialog_prophet_keyboard).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.ry_dialog_prophet_keyboard).visibility = View.GONE
        }
        if (findViewById<TextView>(R.id.tv_dialog_prophet_keyboard_finish).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.tv_dialog_prophet_keyboard_finish).visibility = View.GONE
        }
        if (findViewById<View>(R.id.view_dialog_prophet_keyboard_line).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_dialog_prophet_keyboard_line).visibility = View.GONE
        }
        if (findViewById<Button>(R.id.btn_dialog_prophet_confirm).visibility == View.GONE) {
            findViewById<Button>(R.id.btn_dialog_prophet_confirm).visibility = View.VISIBLE
        }
        // Without dropping focus the field would keep it, the focus listener would not fire on the
        // next tap, and the pad could not reopen.
        findViewById<EditText>(R.id.et_dialog_prophet_keyboard).clearFocus()
    }

    override fun initWindow() {
        window!!.apply {
            // The window spans the whole screen with zero decor padding, so the layout alone
            // places the content, anchored at the bottom by getGravity.
            setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(getGravity())
            decorView.setPadding(0, 0, 0, 0)
        }
    }

    // Back closes the number pad instead of the dialog
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // For Back, super is skipped and false is returned, so the base dialog never receives the
        // press.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                hideKeyboardPanel()
                false
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null) {
            return
        }
        // Empty text clears both labels and disables confirm.
        if (TextUtils.isEmpty(s)) {
            findViewById<TextView>(R.id.tv_dialog_prophet_vob).text = ""
            findViewById<TextView>(R.id.tv_dialog_prophet_win_vob).text = ""
            findViewById<Button>(R.id.btn_dialog_prophet_confirm).isEnabled = false
        } else {
            var amount = s.toString()
            // keep at most one digit after the decimal point
            if (amount.contains(".")) {
                val dotIndex = amount.indexOf(".")
                // s.length - dotIndex counts the point plus its digits, so a result over 2 means
                // two or more decimals. For '12.34', dotIndex is 2 and 5 - 2 = 3, so the text is
                // cut to '12.3'. setText re-enters this method with the cut text, so this pass
                // stops here.
                if (s.length - dotIndex > 2) {
                    val realAmount = amount.subSequence(0, dotIndex + 2)
                    findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText(realAmount)
                    findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(realAmount.length)
                    return
                }
            }
            // drop a leading zero unless it starts a decimal
            if (amount.length > 1
                && amount.subSequence(0, 1) == "0"
                && amount.subSequence(1, 2) != ".") {
                // '05' becomes '5', '00' becomes '0' and '0.5' stays; like the cut above, the
                // rewrite re-enters this method and this pass returns.
                val realAmount = amount.subSequence(1, amount.length)
                findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setText(realAmount)
                findViewById<EditText>(R.id.et_dialog_prophet_keyboard).setSelection(realAmount.length)
                return
            }
            // Reached only by text that needs no further rewrite, including '0', '0.' and '.5'.
            findViewById<Button>(R.id.btn_dialog_prophet_confirm).isEnabled = true
            // A lone point or '0.' is shown and computed as 0, so the label reads '0VOB' instead
            // of '.VOB'.
            amount = when (amount) {
                ".", "0." -> "0"
                else -> amount
            }
            findViewById<TextView>(R.id.tv_dialog_prophet_vob).apply {
                // The span runs from amount.length to the end, covering only the 'VOB' suffix. The
                // unit is drawn at a size AutoUtils scales from 38, while the number keeps the
                // view's own size.
                val smallFont = SpannableString("${amount}VOB")
                smallFont.setSpan(AbsoluteSizeSpan(AutoUtils.getPercentHeightSize(38)), amount.length, smallFont.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                text = smallFont
            }
            // A zero amount shows a zero estimate without calling multiply; '0.0' parses to 0.0
            // and takes this branch too.
            if (amount.toDouble() == 0.0) {
                findViewById<TextView>(R.id.tv_dialog_prophet_win_vob).text = "预计获得0VOB"
            } else {
                // The estimate is amount × rate. For example, "10" with rate 1.5 calls
                // multiply("10", "1.5").
                findViewById<TextView>(R.id.tv_dialog_prophet_win_vob).text = "预计获得${DecimalUtils.multiply(amount, rate.toString())}VOB"
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    /**
     * These setters write straight to views in the inflated layout; only setRate keeps state in
     * the dialog.
     */
    fun setBuyVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tv_dialog_prophet_buy).visibility = visibility
    }

    fun setRate(rate: Double) {
        this.rate = rate
    }

    fun setMsgVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tv_dialog_prophet_msg).visibility = visibility
    }

    fun setBalanceText(string: String) {
        findViewById<TextView>(R.id.tv_dialog_prophet_balance).text = string
    }

    fun setMsgText(string: String) {
        findViewById<TextView>(R.id.tv_dialog_prophet_msg).text = string
    }

    fun setForecastText(string: String) {
        findViewById<TextView>(R.id.tv_dialog_prophet_forecast).text = string
    }

    /**
     * Returns the raw field text, which may be empty or start or end with a point, such as '.5'
     * after deleting the leading zero of '0.5', or '5.'.
     */
    fun getInputText(): String {
        return findViewById<EditText>(R.id.et_dialog_prophet_keyboard).text.toString()
    }

    fun setOnRechargeClick(action: () -> Unit) {
        // throttleFirst lets the first click in each 500 ms window run the action and drops the
        // rest of that window, so a double tap acts once.
        RxView.clicks(findViewById<TextView>(R.id.tv_dialog_prophet_recharge))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(RechargeConsumer(action))
    }

    fun setOnBuyClick(action: () -> Unit) {
        // The buy label is throttled the same way, 500 ms per window.
        RxView.clicks(findViewById<TextView>(R.id.tv_dialog_prophet_buy))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(BuyConsumer(action))
    }

    fun setOnConfirmClick(action: () -> Unit) {
        // The confirm button's clicks arrive only while it is visible and enabled, which
        // onTextChanged and the pad panel control.
        RxView.clicks(findViewById<Button>(R.id.btn_dialog_prophet_confirm))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(ConfirmConsumer(action))
    }
}
