/*
 * Runs the verification step before a trade password can be set: the user enters an SMS code and,
 * when those rows are shown, a name and ID card number. The injected presenter drives the screen
 * through the SettingView callbacks. It sets the title and phone, shows or hides the name and ID
 * rows, updates the SMS code label and shows messages. Throttled clicks go back to the presenter
 * as requestSmsCode and verifyAndSubmit. openSetTraderPwd hands the typed values to
 * SetTraderPwdActivity and waits for its result. Result code 4102 makes this screen finish as
 * well, passing 4102 on to its own caller.
 */
package com.brisalio.glvo.ui.setting.pwd

import android.content.Intent
import android.support.v7.widget.AppCompatImageView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.util.EditTextUtils
import com.chen.common.util.KeyboardUtils
import com.chen.common.util.TextInputBinder
import com.chen.common.widget.group.TitleView
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.SettingView
import com.brisalio.glvo.presenter.CheckTraderPwdPresenter
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.AutoLinearLayout
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

@Modules(classes = [CheckTraderPwdPresenter::class])
class CheckTraderPwdActivity : BaseActivity(), SettingView {
    @Inject
    private var presenter: CheckTraderPwdPresenter? = null

    override fun getLayoutId() = R.layout.activity_check_trader_pwd

    /**
     * Takes a string resource id and shows it as the TitleView's middle text.
     */
    override fun setTitle(titleId: Int) {
        findViewById<TitleView>(R.id.title_check_trader_pwd)
                .setMidText(titleId)
    }


    /**
     * The next button's enabled state is also driven by the text binder set up in bindNextButton;
     * whichever runs last wins.
     */
    override fun setNextEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.btn_check_trader_pwd_next).isEnabled = enabled
    }

    /**
     * The presenter sets up the screen first, and the listeners are bound only after that.
     */
    override fun initView() {
        presenter?.initView()
        bindListeners()
    }


    override fun setPhone(string: String) {
        findViewById<TextView>(R.id.tv_check_trader_pwd_phone)
                .text = string
    }

    /**
     * Each click stream uses throttleFirst(1000 ms), so only the first tap in a one-second window
     * counts; taps at 0, 400 and 1100 ms trigger the action twice, at 0 and 1100.
     */
    private fun bindListeners() {
        TextInputBinder.bindClearButton(
                findViewById<EditText>(R.id.edit_check_trader_pwd_name),
                findViewById<AppCompatImageView>(R.id.iv_check_trader_pwd_name_delete)
        )
        TextInputBinder.bindClearButton(
                findViewById<EditText>(R.id.edit_check_trader_pwd_idCard),
                findViewById<AppCompatImageView>(R.id.iv_check_trader_pwd_idCard_delete)
        )
        // The SMS code label doubles as the "send code" control; the presenter decides what
        // happens and can disable it through setCodeEnabled.
        RxView.clicks(findViewById<TextView>(R.id.tv_check_trader_pwd_code))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        presenter?.requestSmsCode()
                    }
                })

        // Validation and submission are left to the presenter; this only forwards the click.
        RxView.clicks(findViewById<Button>(R.id.btn_check_trader_pwd_next))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        presenter?.verifyAndSubmit()
                    }
                })

        // Tapping a field's label moves focus into that field and opens the keyboard.
        RxView.clicks(findViewById<TextView>(R.id.tv_check_trader_pwd_code_input))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        EditTextUtils.focusAndShowKeyboard(findViewById<EditText>(R.id.edit_check_trader_pwd_code))
                    }
                })

        RxView.clicks(findViewById<TextView>(R.id.tv_check_trader_pwd_name_input))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        EditTextUtils.focusAndShowKeyboard(findViewById<EditText>(R.id.edit_check_trader_pwd_name))
                    }
                })

        RxView.clicks(findViewById<TextView>(R.id.tv_check_trader_pwd_idCard_input))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        EditTextUtils.focusAndShowKeyboard(findViewById<EditText>(R.id.edit_check_trader_pwd_idCard))
                    }
                })

        // The title bar's back control behaves the same as the system back key.
        findViewById<TitleView>(R.id.title_check_trader_pwd)
                .setOnBackClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@CheckTraderPwdActivity.onBackPressed()
                    }

                })
    }

    /**
     * setCodeEnabled, setCodeTextRes, setCodeText and setCodeTextColor all act on the same SMS
     * code TextView.
     */
    override fun setCodeEnabled(enabled: Boolean) {
        (findViewById<TextView>(R.id.tv_check_trader_pwd_code)).isEnabled = enabled
    }

    /**
     * Sets the label from a resource id, while setCodeText sets it from a ready-made string, for
     * example a countdown built by the presenter.
     */
    override fun setCodeTextRes(resId: Int) {
        (findViewById<TextView>(R.id.tv_check_trader_pwd_code)).setText(resId)
    }

    override fun showMsg(msg: String) {
        (findViewById<TextView>(R.id.tv_check_trader_pwd_msg)).text = msg
    }

    /**
     * The extras keys "code", "name" and "idCard" must match the keys SetTraderPwdActivity reads
     * in its initView.
     */
    override fun openSetTraderPwd() {
        val intent = Intent(this, SetTraderPwdActivity::class.java)
        // Values are read from the fields at this moment, so hidden name or ID rows pass whatever
        // text they hold, usually an empty string.
        intent.putExtra("code", getCode())
        intent.putExtra("name", getName())
        intent.putExtra("idCard", getIdCard())
        // 4102 is also the result code SetTraderPwdActivity returns on success
        startActivityForResult(intent, 4102)
    }

    override fun setCodeText(text: String) {
        findViewById<TextView>(R.id.tv_check_trader_pwd_code).text = text
    }

    override fun setCodeTextColor(color: Int) {
        findViewById<TextView>(R.id.tv_check_trader_pwd_code).setTextColor(color)
    }

    /**
     * Returns the raw field text, with no trimming, and an empty string when nothing is typed.
     */
    override fun getCode(): String =
            findViewById<EditText>(R.id.edit_check_trader_pwd_code).text.toString()

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    override fun setNameVisibility(visibility: Int) {
        findViewById<AutoLinearLayout>(R.id.ll_check_trader_pwd_name)
                .visibility = visibility
    }

    override fun getName(): String =
            findViewById<EditText>(R.id.edit_check_trader_pwd_name).text.toString()

    override fun setIdCardVisibility(visibility: Int) {
        findViewById<AutoLinearLayout>(R.id.ll_check_trader_pwd_idCard)
                .visibility = visibility
    }

    override fun getIdCard(): String =
            findViewById<EditText>(R.id.edit_check_trader_pwd_idCard).text.toString()

    /**
     * Row visibility is read once, at call time, so setNameVisibility and setIdCardVisibility must
     * have set the rows before this runs; later visibility changes do not rebind the button.
     */
    override fun bindNextButton() {
        // When the name and ID card rows are shown, the next button also waits for those fields
        if (findViewById<AutoLinearLayout>(R.id.ll_check_trader_pwd_name).visibility == View.VISIBLE
                && findViewById<AutoLinearLayout>(R.id.ll_check_trader_pwd_idCard).visibility == View.VISIBLE) {
            // Both rows are visible, so the code, ID card and name fields are all handed to the
            // binder for the next button.
            TextInputBinder.enableWhenNotEmpty(findViewById<Button>(R.id.btn_check_trader_pwd_next),
                    findViewById<EditText>(R.id.edit_check_trader_pwd_code),
                    findViewById<EditText>(R.id.edit_check_trader_pwd_idCard),
                    findViewById<EditText>(R.id.edit_check_trader_pwd_name))
        } else {
            // Any other case, including only one of the two rows visible, binds the button to the
            // code field alone.
            TextInputBinder.enableWhenNotEmpty(findViewById<Button>(R.id.btn_check_trader_pwd_next),
                    findViewById<EditText>(R.id.edit_check_trader_pwd_code))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code. When the next screen reports
        // 4102, this screen forwards the same code and closes, so both screens leave the stack
        // together.
        if (resultCode == 4102) {
            setResult(4102)
            finish()
        }
    }

    override fun onDestroy() {
        // Hides the keyboard before the base class tears the activity down.
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }

    /**
     * Touches that no child view consumes land here, for example taps on empty space; they close
     * the keyboard, then default handling runs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }

}
