/*
 * Shows the launch screen. initView binds the button, then asks the presenter to preload the web
 * view and check the stored token. The presenter then either shows the login button through
 * setLoginVisibility or moves on with openMain.
 */
package com.brisalio.glvo.ui.splash

import android.content.Intent
import android.view.View
import android.widget.Button
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.util.ToastUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.PageView
import com.brisalio.glvo.presenter.SplashPresenter
import com.brisalio.glvo.ui.login.LoginActivity
import com.brisalio.glvo.ui.main.MainActivity

@Modules(classes = [SplashPresenter::class])
class SplashActivity : BaseActivity(), View.OnClickListener, PageView {
    @Inject
    private var presenter: SplashPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        bindClickListener()
        presenter?.preloadWebView()
        // preloadWebView is called before checkToken.
        presenter?.checkToken()
        ToastUtils.showCustomLayout()
    }

    override fun setLoginVisibility(visibility: Int) {
        findViewById<Button>(R.id.btn_splash).visibility = visibility
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so pressing back on the main screen
        // does not return here.
        finish()
    }

    private fun bindClickListener() {
        findViewById<Button>(R.id.btn_splash).setOnClickListener(this)
    }

    fun navigateToLogin() {
        // Unlike openMain, this keeps the splash open beneath the login screen.
        startActivity(Intent(this, LoginActivity::class.java))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_splash -> navigateToLogin()
        }
    }
}
