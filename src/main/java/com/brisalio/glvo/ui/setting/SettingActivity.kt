/*
 * Settings screen that asks the injected presenter to load settings and exposes TabView setters
 * that copy given text, resource ids or visibility into its views. Clicks on logout, trader
 * password, feedback, update and introduction rows each run through a one-second throttle before
 * acting. The trader password check starts for a result, and coming back with either of two result
 * codes reloads the settings.
 */
package com.brisalio.glvo.ui.setting

import android.content.Intent
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.TabView
import com.brisalio.glvo.presenter.SettingPresenter
import com.brisalio.glvo.ui.setting.feedback.FeedbackActivity
import com.brisalio.glvo.ui.setting.pwd.CheckTraderPwdActivity
import com.brisalio.glvo.ui.web.WebActivity
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_setting.*
import java.util.concurrent.TimeUnit

@Modules(classes = [SettingPresenter::class])
class SettingActivity : BaseActivity(), TabView {

    /**
     * Nullable, and every use goes through ?., so presenter calls are skipped while it is null.
     */
    @Inject
    internal var presenter: SettingPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        presenter?.loadSettings()
        // throttleFirst lets the first click through and drops any others within 1000 ms, so a
        // quick double tap opens one dialog.
        RxView.clicks(btn_login_out).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(LogoutClickConsumer(this))
        RxView.clicks(layout_setting_trader_pwd).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { openTraderPwdCheck() }
        RxView.clicks(layout_setting_feedback).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { openFeedback() }
        RxView.clicks(tv_setting_update).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { presenter?.openDownloadUrl() }
        RxView.clicks(layout_setting_illustrate).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { openIntroduce() }

        title_setting.setOnBackClickListener(View.OnClickListener { onBackPressed() })
    }

    override fun setVersion(string: String) {
        tv_setting_version.text = string
    }

    override fun setTraderPwdTitle(resId: Int) {
        tv_setting_trader_pwd_input.setText(resId)
    }

    override fun setTraderPwdState(string: String) {
        tv_setting_trader_pwd.text = string
    }

    override fun setUpdateVisibility(visibility: Int) {
        tv_setting_update.visibility = visibility
    }


    override fun setTraderPwdStateRes(id: Int) {
        tv_setting_trader_pwd.setText(id)
    }


    override fun setPhone(string: String) {
        tv_setting_user.text = string
    }


    fun openTraderPwdCheck() {
        startActivityForResult(Intent(this, CheckTraderPwdActivity::class.java), 4102)
    }


    /**
     * Branches on resultCode, not requestCode, so any child returning 4099 or 4102 triggers a
     * reload; all other results, RESULT_OK included, do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result codes reload the settings info
        when (resultCode) {
            4099 -> {
                presenter?.loadSettings()
            }
            4102 -> {
                presenter?.loadSettings()
            }
        }
    }

    private fun openIntroduce() {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", "http://h5.app-host.example/#/introduceList/false")
        startActivity(intent)
    }

    private fun openFeedback() {
        val intent = Intent(this, FeedbackActivity::class.java)
        startActivity(intent)
    }
}
