/*
 * Runs the phone-number login screen. It implements PersonalView: user actions flow through
 * RxBinding streams into LoginPresenter, and the presenter drives the screen back through the
 * setter overrides and reads the fields through the getters. The graphic code can appear in one of
 * three inputs and two images, and getGraphicCode reads whichever input is visible. initView must
 * run first, because it subscribes the listeners, starts VersionPresenter's update check and shows
 * the keyboard. On success, openMain replaces this screen and the splash screen with MainActivity.
 */
package com.brisalio.glvo.ui.login

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.manager.AppManager
import com.chen.common.util.EditTextUtils
import com.chen.common.util.KeyboardUtils
import com.chen.common.util.PhoneUtils
import com.chen.common.util.TextInputBinder
import com.chen.common.util.image.ImageUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.PersonalView
import com.brisalio.glvo.presenter.LoginPresenter
import com.brisalio.glvo.presenter.VersionPresenter
import com.brisalio.glvo.ui.main.MainActivity
import com.brisalio.glvo.ui.splash.SplashActivity
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import kotlinx.android.synthetic.main.activity_login.*
import java.util.concurrent.TimeUnit

@Modules(classes = [LoginPresenter::class, VersionPresenter::class])
class LoginActivity : BaseActivity(), PersonalView {

    /**
     * Both presenters start as null, and every call uses ?., so an action taken while a presenter
     * is unset is skipped without error.
     */
    @Inject
    private var presenter: LoginPresenter? = null
    @Inject
    private var versionPresenter: VersionPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        bindListeners()
        versionPresenter?.checkUpdate()
        // The keyboard is shown only after all listeners are bound.
        KeyboardUtils.showKeyboardForActivity(this, edit_login_phone)
    }

    private fun bindListeners() {
        // 手机号码、邀请码清除按钮
        TextInputBinder.bindClearButton(edit_login_phone, iv_login_phone_delete)
        TextInputBinder.bindClearButton(edit_login_invite, iv_login_invite_delete)

        // 监听手机号码，号码合法时通知 presenter，否则清空图形验证码
        RxTextView.textChanges(edit_login_phone).subscribe {
            // RxBinding's textChanges emits the current text on subscribe, so an empty field
            // resets the codes at startup. Typing the 10th digit resets; the 11th requests a code
            // if the number passes isValidPhone. Each later edit of a valid 11-digit number
            // requests again.
            if (it.length == 11 && PhoneUtils.isValidPhone(it.toString())) {
                presenter?.requestGraphicCode(true)
            } else {
                resetGraphicCodes()
            }
        }

        // 获取短信验证码点击事件
        RxView.clicks(tv_login_code).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { presenter?.sendSmsCode() }
        // 刷新图形验证码点击事件
        RxView.clicks(tv_login_graphic_code_refresh).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { presenter?.refreshGraphicCode() }
        // Each stream has its own 1000 ms throttleFirst window, so only the first tap in each
        // second passes per view. Tapping image 1 and then image 2 quickly can still trigger two
        // refreshes.
        RxView.clicks(iv_login_graphic_code1).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { presenter?.refreshGraphicCode() }
        RxView.clicks(iv_login_graphic_code2).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { presenter?.refreshGraphicCode() }

        // 点击短信验证码一栏时聚焦输入框
        RxView.clicks(tv_login_code_input).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { focusSmsCode() }

        // 点击手机号码一栏时聚焦输入框
        RxView.clicks(tv_login_phone_input).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            EditTextUtils.focusAndShowKeyboard(edit_login_phone)
        }

        // 点击邀请码一栏时聚焦输入框
        RxView.clicks(tv_login_invite_input).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            EditTextUtils.focusAndShowKeyboard(edit_login_invite)
        }

        // 登录点击事件
        RxView.clicks(btn_login).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { presenter?.login() }

        // 返回
        title_login.setOnBackClickListener { onBackPressed() }
    }

    /**
     * Empties all three code inputs, hides them and drops both images, so getGraphicCode cannot
     * return an earlier code.
     */
    fun resetGraphicCodes() {
        et_login_graphic_code_input1.setText("")
        et_login_graphic_code_input2.setText("")
        et_login_graphic_code_input3.setText("")
        setGraphicCodeInput1Visibility(View.GONE)
        setGraphicCodeInput2Visibility(View.GONE)
        setGraphicCodeInput3Visibility(View.GONE)
        iv_login_graphic_code1.setImageDrawable(null)
        iv_login_graphic_code2.setImageDrawable(null)
    }

    /**
     * The presenter can set the code button's text either from a literal string here or from a
     * resource id through setCodeTextRes.
     */
    override fun setCodeText(string: String) {
        tv_login_code.text = string
    }

    override fun setCodeTextColor(color: Int) {
        tv_login_code.setTextColor(color)
    }

    override fun setCodeTextRes(resId: Int) {
        tv_login_code.setText(resId)
    }

    /**
     * Disabling the view also stops its click stream from emitting, so no SMS request is sent
     * while the presenter keeps it off.
     */
    override fun setCodeEnabled(enabled: Boolean) {
        tv_login_code.isEnabled = enabled
    }

    override fun setLoginEnabled(enabled: Boolean) {
        btn_login.isEnabled = enabled
    }

    override fun setGraphicCodeInput1Visibility(visibility: Int) {
        // Assigns only when the visibility differs; inputs 2 and 3 follow the same rule.
        if (et_login_graphic_code_input1.visibility != visibility) {
            et_login_graphic_code_input1.visibility = visibility
        }
    }

    override fun setMsg(msg: String) {
        tv_login_msg.text = msg
    }

    override fun setGraphicCodeInput2Visibility(visibility: Int) {
        if (et_login_graphic_code_input2.visibility != visibility) {
            et_login_graphic_code_input2.visibility = visibility
        }
    }

    override fun setGraphicCodeInput3Visibility(visibility: Int) {
        if (et_login_graphic_code_input3.visibility != visibility) {
            et_login_graphic_code_input3.visibility = visibility
        }
    }

    override fun setGraphicCodeInput3Text(string: String) {
        et_login_graphic_code_input3.setText(string)
    }

    override fun setGraphicCodeInput2Text(string: String) {
        et_login_graphic_code_input2.setText(string)
    }

    override fun setGraphicCodeInput1Text(string: String) {
        et_login_graphic_code_input1.setText(string)
    }

    /**
     * The image is loaded from the URL through ImageUtils, with this activity as the context.
     * resetGraphicCodes clears it again.
     */
    override fun setGraphicCodeImage2(url: String) {
        ImageUtils.loadImage(this, url, iv_login_graphic_code2)
    }

    override fun setGraphicCodeImage1(url: String) {
        ImageUtils.loadImage(this, url, iv_login_graphic_code1)
    }

    override fun setInviteTipsVisibility(visibility: Int) {
        tv_login_invite_tips.visibility = visibility
    }

    override fun setInviteVisibility(visibility: Int) {
        // The invite row and its divider line always share one visibility value.
        layout_login_invite.visibility = visibility
        layout_login_invite_line.visibility = visibility
    }

    /**
     * The getters return the raw field text without trimming, so surrounding spaces reach the
     * presenter.
     */
    override fun getInviteCode(): String {
        return edit_login_invite.text.toString()
    }

    override fun getSmsCode(): String {
        return edit_login_code.text.toString()
    }

    override fun getPhone(): String {
        return edit_login_phone.text.toString()
    }

    /**
     * Focuses input 1 and enables the login button only while the phone field, input 1 and the SMS
     * code are all non-empty; focusGraphicCodeInput2 and 3 do the same with inputs 2 and 3.
     */
    override fun focusGraphicCodeInput1() {
        et_login_graphic_code_input1.requestFocus()
        TextInputBinder.enableWhenNotEmpty(btn_login, edit_login_phone, et_login_graphic_code_input1, edit_login_code)
    }

    override fun focusGraphicCodeInput2() {
        et_login_graphic_code_input2.requestFocus()
        TextInputBinder.enableWhenNotEmpty(btn_login, edit_login_phone, et_login_graphic_code_input2, edit_login_code)
    }

    override fun focusGraphicCodeInput3() {
        et_login_graphic_code_input3.requestFocus()
        TextInputBinder.enableWhenNotEmpty(btn_login, edit_login_phone, et_login_graphic_code_input3, edit_login_code)
    }

    // 返回当前可见的图形验证码输入框内容
    override fun getGraphicCode(): String {
        // Order matters: input 1 wins over input 2, and input 3 is the fallback even when hidden.
        // After resetGraphicCodes hides all three, input 3's emptied text is returned.
        return when {
            et_login_graphic_code_input1.visibility == View.VISIBLE -> et_login_graphic_code_input1.text.toString()
            et_login_graphic_code_input2.visibility == View.VISIBLE -> et_login_graphic_code_input2.text.toString()
            else -> et_login_graphic_code_input3.text.toString()
        }
    }

    override fun setInviteTips(string: String) {
        tv_login_invite_tips.text = string
    }

    override fun openMain() {
        // The soft keyboard is forced hidden before the next screen starts, so it does not carry
        // over into MainActivity.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        startActivity(Intent(this, MainActivity::class.java))
        // AppManager is asked to finish the splash screen by class name, then this activity
        // finishes, so MainActivity is not started on top of either screen.
        AppManager.instance.finishActivity(SplashActivity::class.java.name)
        finish()
    }

    override fun focusSmsCode() {
        EditTextUtils.focusAndShowKeyboard(edit_login_code)
    }

    override fun onDestroy() {
        // The keyboard is hidden while the window still exists, before the base class tears down.
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Activity.onTouchEvent runs only for touches that no view consumed, such as taps on empty
        // space. Those dismiss the keyboard, and the base result is returned unchanged.
        KeyboardUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }
}
