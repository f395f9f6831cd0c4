/*
 * Gates account actions on cached profile flags and clears that cache on logout, reading and
 * writing every value through CachePreference-delegated locals keyed by strings such as "token"
 * and "realName". checkAccountAndProceed checks three things in a fixed order: certification, then
 * pay password, then the pay-account step. It stops at the first missing one and shows a MsgDialog
 * whose confirm button opens the matching screen for a result. openAccountSettings and
 * showSetPwdDialog are also public entry points.
 */
package com.brisalio.glvo

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.chen.common.base.BaseApplication
import com.chen.common.manager.AppManager
import com.chen.common.util.CachePreference
import com.brisalio.glvo.dialog.MsgDialog
import com.brisalio.glvo.ui.certification.UserDateActivity
import com.brisalio.glvo.ui.setting.pwd.CheckTraderPwdActivity
import com.brisalio.glvo.ui.splash.SplashActivity
import com.brisalio.glvo.ui.web.WebActivity

object AccountChecker {

    // Clears the cached session values and restarts the app from the splash screen
    fun logout() {
        // Each assignment goes through the delegate's setter for its key, so these four resets
        // reach the cache rather than only a local variable.
        var token: String by CachePreference(BaseApplication.instance, "token", "")
        token = ""
        var settingTipClick: Boolean by CachePreference(BaseApplication.instance, "settingTipClick", false)
        settingTipClick = false
        var powerTipClick: Boolean by CachePreference(BaseApplication.instance, "powerTipClick", false)
        powerTipClick = false
        var requestGiftTime: Long by CachePreference(BaseApplication.instance, "requestGiftTime", 0L)
        requestGiftTime = 0

        // The splash screen is launched from the current activity before the others are finished;
        // finishAllExcept then spares it by class name, so the app restarts there.
        val activity = AppManager.instance.currentActivity()
        activity.startActivity(Intent(activity, SplashActivity::class.java))
        AppManager.instance.finishAllExcept(SplashActivity::class.java.name)
    }

    fun openAccountSettings(activity: Activity) {
        val token: String by CachePreference(BaseApplication.instance, "token", "")
        val userType: String by CachePreference(BaseApplication.instance, "userType", "")
        // Token and userType fall back to empty strings when unset and are appended as query
        // parameters ahead of the #/settingAccount route.
        val url = "https://h5.app.example/index.html" + "?token=" + token + "&userType=" + userType + "#/settingAccount"
        val intent = Intent(activity, WebActivity::class.java).apply {
            putExtra("url", url)
        }
        activity.startActivityForResult(intent, 0x1003)
    }

    // Requires certification first, then a pay password, before the pay account can be used
    fun checkAccountAndProceed(activity: Activity, openSettings: Boolean) {
        val realName: String by CachePreference(BaseApplication.instance, "realName", "")
        val realIdCard: String by CachePreference(BaseApplication.instance, "realIdCard", "")
        // Both fields must be non-empty: a cached realName with an empty realIdCard still shows
        // the certification dialog.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(realIdCard)) {
            showCertificationDialog(activity)
            return
        }

        val hasSetPayPwd: Boolean by CachePreference(BaseApplication.instance, "hasSetPayPwd", false)
        if (!hasSetPayPwd) {
            showSetPwdDialog(activity)
            return
        }

        // Reached only once certification and a pay password are in place; openSettings true skips
        // the prompt and goes straight to the web settings page.
        if (!openSettings) {
            showPayAccountDialog(activity)
        } else {
            openAccountSettings(activity)
        }
    }

    private fun showCertificationDialog(activity: Activity) {
        val dialog = MsgDialog(activity)
        dialog.show()
        dialog.setMessage(R.string.dialog_certification_msg)
        dialog.setLeftClickListener {
            dialog.dismiss()
        }
        dialog.setRightClickListener {
            dialog.dismiss()
            // Uses request code 0x1003, the same as openAccountSettings, so a result handler
            // receives one code for both screens.
            activity.startActivityForResult(Intent(activity, UserDateActivity::class.java), 0x1003)
        }
    }

    fun showSetPwdDialog(activity: Activity) {
        val dialog = MsgDialog(activity)
        dialog.show()
        dialog.setMessage(R.string.dialog_set_pwd_msg)
        dialog.setLeftClickListener {
            dialog.dismiss()
        }
        dialog.setRightClickListener {
            dialog.dismiss()
            activity.startActivityForResult(Intent(activity, CheckTraderPwdActivity::class.java), 0x1006)
        }
    }

    /**
     * Unlike the other two dialogs, this message is literal text passed to setMessageText rather
     * than a string resource; confirming opens the settings page without repeating the earlier
     * checks.
     */
    private fun showPayAccountDialog(activity: Activity) {
        val dialog = MsgDialog(activity)
        dialog.show()
        dialog.setMessageText("您还未设置支付账户，请到【我的-支付账户设置】添加支付账户后再发布交易订单")
        dialog.setLeftClickListener {
            dialog.dismiss()
        }
        dialog.setRightClickListener {
            dialog.dismiss()
            openAccountSettings(activity)
        }
    }
}
