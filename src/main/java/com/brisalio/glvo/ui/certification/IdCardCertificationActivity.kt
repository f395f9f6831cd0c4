/*
 * Collects a name and an ID card number for identity certification. TextInputBinder ties the
 * submit button and the two clear icons to the two fields. A throttled click on the button hands
 * off to the injected presenter. getName and getIdCard give the current field text through the
 * CodeInputView interface. showMsg, setSubmitEnabled and finishWithResult let results come back to
 * the screen.
 */
package com.brisalio.glvo.ui.certification

import android.view.MotionEvent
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
import com.brisalio.glvo.contract.CodeInputView
import com.brisalio.glvo.presenter.IdCardCertificationPresenter
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

/**
 * 身份证认证
 */
@Modules(classes = [(IdCardCertificationPresenter::class)])
class IdCardCertificationActivity : BaseActivity(),CodeInputView {

    @Inject
    private var presenter: IdCardCertificationPresenter ? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_idcard_certification
    }


    override fun setSubmitEnabled(select: Boolean) {
        val btn = findViewById<Button>(R.id.btn_idCard_certification)
        btn.isEnabled = select
    }

    override fun initView() {
        bindListeners()
    }
    override fun showMsg(msg: String) {
        val tvMsg = findViewById<TextView>(R.id.tv_idCard_certification_msg)
        tvMsg.text = msg
    }

    override fun getName(): String {
            val editText = findViewById<EditText>(R.id.edit_idCard_certification_name)
            return editText.text.toString()
        }

    override fun getIdCard(): String {
            val editText = findViewById<EditText>(R.id.edit_idCard_certification_idCard)
            return editText.text.toString()
        }

    /**
     * 4099 is the result code that UserDateActivity matches in onActivityResult to refresh its
     * certification state.
     */
    override fun finishWithResult() {
        setResult(4099)
        finish()
    }

    /**
     * 绑定方法
     */
    private fun bindListeners() {
        // Takes the submit button first, followed by the fields it watches.
        TextInputBinder.enableWhenNotEmpty(findViewById(R.id.btn_idCard_certification),
                findViewById(R.id.edit_idCard_certification_name),
                findViewById(R.id.edit_idCard_certification_idCard))

        TextInputBinder.bindClearButton(findViewById(R.id.edit_idCard_certification_name),
                findViewById(R.id.iv_idCard_certification_name_delete))
        TextInputBinder.bindClearButton(findViewById(R.id.edit_idCard_certification_idCard),
                findViewById(R.id.iv_idCard_certification_idCard_delete))

        // throttleFirst keeps only the first click in each 1000 ms window, so a quick double tap
        // submits once.
        RxView.clicks(findViewById(R.id.btn_idCard_certification))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe { presenter?.submitCertification() }

        // Taps on the row's label are routed to the name field through
        // EditTextUtils.focusAndShowKeyboard, with the same 1000 ms throttle.
        RxView.clicks(findViewById(R.id.tv_idCard_certification_name_input))
                        .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                        .subscribe { EditTextUtils.focusAndShowKeyboard(findViewById(R.id.edit_idCard_certification_name)) }

        RxView.clicks(findViewById(R.id.tv_idCard_certification_idCard_input))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe { EditTextUtils.focusAndShowKeyboard(findViewById(R.id.edit_idCard_certification_idCard)) }

        findViewById<TitleView>(R.id.title_idCard_certification).setOnBackClickListener { onBackPressed() }
    }

    override fun onDestroy() {
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }

    /**
     * Android calls this only for touches that no child view consumed. A tap on empty space
     * therefore hides the keyboard, while taps inside the fields do not.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        KeyboardUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }
}
