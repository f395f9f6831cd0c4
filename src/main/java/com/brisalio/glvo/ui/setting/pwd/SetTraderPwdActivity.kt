/*
 * Runs the second step: the user types a new trade password twice and saves it. It receives the
 * SMS code, name and ID card from CheckTraderPwdActivity's intent extras and keeps them in fields
 * for the presenter to read back through getCode, getName and getIdCard. The save click goes to
 * presenter.submit. finishWithResult returns 4102, which also closes the verification screen. In
 * initView, loadPage and listener binding run before the extras are read.
 */
package com.brisalio.glvo.ui.setting.pwd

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
import com.brisalio.glvo.contract.SetTraderPwdView
import com.brisalio.glvo.presenter.SetTraderPwdPresenter
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

@Modules(classes = [SetTraderPwdPresenter::class])
class SetTraderPwdActivity : BaseActivity(), SetTraderPwdView {

    @Inject
    private var presenter: SetTraderPwdPresenter? = null
    /**
     * These three hold an empty string until initView copies the intent extras in, so any read
     * before then returns "".
     */
    private var code: String = ""
    private var name: String = ""
    private var idCard: String = ""

    override fun getLayoutId() = R.layout.activity_set_trader_pwd

    override fun setTitle(titleId: Int) {
        findViewById<TitleView>(R.id.title_set_trader_pwd)
                .setMidText(titleId)
    }

    override fun initView() {
        // Runs before the extras are read below, so a getCode, getName or getIdCard call made
        // during loadPage would see "".
        presenter?.loadPage()
        bindListeners()
        // Read under the same keys that CheckTraderPwdActivity.openSetTraderPwd writes.
        code = intent.getStringExtra("code")
        name = intent.getStringExtra("name")
        idCard = intent.getStringExtra("idCard")
    }

    private fun bindListeners() {
        // The save button is bound to both the password and the confirm-password fields.
        TextInputBinder.enableWhenNotEmpty(
                findViewById<Button>(R.id.btn_set_trader_pwd_save),
                findViewById<EditText>(R.id.edit_set_trader_pwd),
                findViewById<EditText>(R.id.edit_set_trader_confirm_pwd))

        TextInputBinder.bindClearButton(
                findViewById<EditText>(R.id.edit_set_trader_pwd),
                findViewById<AppCompatImageView>(R.id.iv_set_trader_pwd_delete)
        )

        TextInputBinder.bindClearButton(
                findViewById<EditText>(R.id.edit_set_trader_confirm_pwd),
                findViewById<AppCompatImageView>(R.id.iv_set_trader_confirm_pwd_delete)
        )

        // Throttled to one click per second, so a double tap does not submit twice.
        RxView.clicks(findViewById<Button>(R.id.btn_set_trader_pwd_save))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        presenter?.submit()
                    }
                })

        // Tapping a label focuses its field and shows the keyboard.
        RxView.clicks(findViewById<TextView>(R.id.tv_set_trader_pwd_input))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        EditTextUtils.focusAndShowKeyboard(findViewById<EditText>(R.id.edit_set_trader_pwd))
                    }
                })

        RxView.clicks(findViewById<TextView>(R.id.tv_set_trader_confirm_pwd_input))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(value: Any?) {
                        EditTextUtils.focusAndShowKeyboard(findViewById<EditText>(R.id.edit_set_trader_confirm_pwd))
                    }
                })

        // The title bar's back control acts like the system back key, so no 4102 result is set.
        findViewById<TitleView>(R.id.title_set_trader_pwd)
                .setOnBackClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@SetTraderPwdActivity.onBackPressed()
                    }

                })
    }

    /**
     * Targets the save button, whose enabled state the binder in bindListeners also sets, so the
     * later call decides.
     */
    override fun setNextEnabled(enabled: Boolean) {
        (findViewById<Button>(R.id.btn_set_trader_pwd_save)).isEnabled = enabled
    }

    override fun setPhone(string: String) {
        findViewById<TextView>(R.id.tv_set_trader_pwd_phone)
                .text = string
    }

    override fun showMsg(msg: String) {
        findViewById<TextView>(R.id.tv_set_trader_pwd_msg)
                .text = msg
    }

    override fun finishWithResult() {
        // CheckTraderPwdActivity finishes as well when it receives 4102
        setResult(4102)
        finish()
    }

    /**
     * Raw text of the first field; this screen does not compare it with the confirmation.
     */
    override fun getPwd(): String = findViewById<EditText>(R.id.edit_set_trader_pwd)
            .text.toString()

    override fun getConfirmPwd(): String = findViewById<EditText>(R.id.edit_set_trader_confirm_pwd)
            .text.toString()

    /**
     * These getters return only the values captured from the intent, not anything typed on this
     * screen.
     */
    override fun getCode(): String {
        return code
    }

    override fun getName(): String {
        return name
    }

    override fun getIdCard(): String {
        return idCard
    }


    /**
     * Closes the keyboard before the base teardown.
     */
    override fun onDestroy() {
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }

    /**
     * A touch no view consumes closes the keyboard, then default handling continues.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }

}
