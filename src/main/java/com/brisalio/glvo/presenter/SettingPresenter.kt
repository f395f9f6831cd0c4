/*
 * Backs the settings tab. loadSettings fills TabView with the version, update visibility, pay
 * password labels and phone from cached preferences. openDownloadUrl opens the cached download
 * link, and logout sends a signed logout request. The cached values are only read here, never
 * written. Logout results go to SettingResultConsumer or SettingErrorConsumer without any loading
 * indicator.
 */
package com.brisalio.glvo.presenter

import android.content.Intent
import android.net.Uri
import android.view.View
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.chen.common.util.CachePreference
import com.chen.common.util.PackageUtils
import com.chen.network.api.ApiClient
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.TabView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingPresenter : BasePresenter<TabView>() {

    /**
     * With the -1 default, the update row stays hidden while nothing is cached, since installed
     * version codes are not negative.
     */
    private var appVersionCode: Long by CachePreference(
            BaseApplication.instance, "appVersionCode", -1L)

    private var downloadUrl: String by CachePreference(
            BaseApplication.instance, "downloadUrl", "")

    /**
     * 是否已经设置过交易密码
     */
    private var hasSetPayPwd: Boolean by CachePreference(
            BaseApplication.instance, "hasSetPayPwd", false)

    private var phone: String by CachePreference(
            BaseApplication.instance, "phone", "")

    /**
     * Attaching does nothing, so the view stays empty until loadSettings is called.
     */
    override fun onAttach() {

    }

    /**
     * Returns null when no view is attached, and Unit after every field is set.
     */
    fun loadSettings(): Unit? {
        val view = view ?: return null

        view.setVersion("V" + PackageUtils.getVersionName(BaseApplication.instance))
        // Visible only when the cached appVersionCode exceeds the installed version code.
        val visibility = if (appVersionCode > PackageUtils.getVersionCode(
                        BaseApplication.instance)) View.VISIBLE else View.GONE
        // For example, a cached 12 against an installed 10 gives VISIBLE, and 10 against 10 gives
        // GONE.
        view.setUpdateVisibility(visibility)
        // Each branch sets the pay password state as a side effect before yielding the title resource.
        view.setTraderPwdTitle(if (!hasSetPayPwd) {
            view.setTraderPwdStateRes(R.string.unset)
            R.string.setting_pwd
        } else {
            // The empty state string clears the unset label once a password exists.
            view.setTraderPwdState("")
            R.string.reset_pwd
        })
        view.setPhone(phone)
        return Unit
    }

    /**
     * Any exception from parsing, from currentActivity or from startActivity is printed and
     * swallowed, for example when no activity can handle the link, so the call never throws.
     */
    fun openDownloadUrl() {
        try {
            val uri = Uri.parse(downloadUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Uses the activity currently tracked by AppManager rather than the view, so the link
            // opens from whichever screen is in front.
            AppManager.instance.currentActivity().startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns null without sending anything when no view is attached.
     */
    fun logout(): Unit? {
        val view = view ?: return null
        subscriptions.add(ApiClient.instance.createService()
                .logout(RequestSigner.signedParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SettingResultConsumer(view), SettingErrorConsumer(view)))
        return Unit
    }

}
