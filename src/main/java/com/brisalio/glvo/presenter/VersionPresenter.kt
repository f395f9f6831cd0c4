/*
 * Checks the server for a newer app version and, when one is found, shows a confirm dialog on the
 * current activity that offers to open the download link. checkUpdate runs the signed request on
 * the io scheduler and handles the reply on the main thread. A newer version code leads to
 * showUpdateDialog and caches the version fields in preferences. The version code the user chose
 * to ignore is also persisted, and detachView dismisses the stored dialog.
 */
package com.brisalio.glvo.presenter

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.base.BaseView
import com.chen.common.manager.AppManager
import com.chen.common.util.CachePreference
import com.chen.common.util.PackageUtils
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.VersionModel
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.dialog.ConfirmDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class VersionPresenter : BasePresenter<BaseView>() {
    /**
     * Holds the value returned by setRightClickListener; it is dismissed on a build error and on
     * detach.
     */
    private var updateDialog: ConfirmDialog? = null

    private val appVersionPref: CachePreference<String?> = CachePreference(BaseApplication.instance, "appVersion", "")
    private val downloadUrlPref: CachePreference<String?> = CachePreference(BaseApplication.instance, "downloadUrl", "")
    private val updateDescPref: CachePreference<String?> = CachePreference(BaseApplication.instance, "updateDesc", "")
    /**
     * Stays -1 until a check writes it; checkUpdate writes 0 when the reply carries no model.
     */
    private val appVersionCodePref: CachePreference<Long> = CachePreference(BaseApplication.instance, "appVersionCode", -1L)
    private val passUpdateVersionPref: CachePreference<Long> = CachePreference(BaseApplication.instance, "passUpdateVersion", 0L)

    private var appVersion by appVersionPref
    private var downloadUrl by downloadUrlPref
    private var updateDesc by updateDescPref
    private var appVersionCode by appVersionCodePref
    private var passUpdateVersion by passUpdateVersionPref

    private fun showUpdateDialog(versionModel: VersionModel) {
        // The user chose to ignore this version before
        if (passUpdateVersion == versionModel.appVersionCode) return
        try {
            // The second argument is the negation of isForce. For a forced update the left button
            // is also hidden, leaving only the update button.
            val dialog = ConfirmDialog(AppManager.instance.currentActivity(), !versionModel.isForce)
            dialog.showSafely()
            if (versionModel.isForce) dialog.setLeftVisibility(View.GONE) else {
                dialog.setLeftText(R.string.ignore)
                // Ignoring stores this version code, so a later check that returns the same code
                // leaves at the early return above.
                dialog.setLeftClickListener(View.OnClickListener { passUpdateVersion = versionModel.appVersionCode; dialog.dismissSafely() })
            }
            dialog.setTitleRes(R.string.dialog_version_title)
            dialog.setContent(versionModel.updateDesc)
            dialog.setContentGravity(Gravity.LEFT)
            dialog.setRightText(R.string.dialog_version_update)
            updateDialog = dialog.setRightClickListener(View.OnClickListener {
                val uri = Uri.parse(versionModel.downloadUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                AppManager.instance.currentActivity().startActivity(intent)
            })
        } catch (e: Exception) {
            // Errors while building the dialog are swallowed. Only a dialog stored by an earlier
            // call can be dismissed here, because this call assigns updateDialog as its last step.
            if (updateDialog != null) updateDialog!!.dismissSafely()
        }
    }

    override fun detachView() {
        // Dismisses any stored update dialog before the base detach runs.
        if (updateDialog != null) updateDialog!!.dismissSafely()
        super.detachView()
    }

    fun checkUpdate(): Unit? {
        if (view == null) return null
        subscriptions.add(
            ApiClient.instance.createService()
                .getVersion(RequestSigner.signedParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                     Consumer<BaseModel<VersionModel>> { model ->
                        if (model.ret == 1000L) {
                            val versionModel = model.model
                            // Only a reply with ret 1000 is handled. If that reply has a null
                            // model, version code 0 is recorded and handling stops.
                            if (versionModel == null) {
                                appVersionCode = 0L
                                return@Consumer
                            }
                            val localVersionCode = PackageUtils.getVersionCode(BaseApplication.instance)
                            // The server code is compared with the installed code from
                            // PackageUtils. A server code of 12 with 11 installed shows the dialog
                            // and caches all four fields; an equal or lower code changes nothing.
                            if (versionModel.appVersionCode > localVersionCode) {
                                showUpdateDialog(versionModel)
                                appVersion = versionModel.appVersion
                                downloadUrl = versionModel.downloadUrl
                                updateDesc = versionModel.updateDesc
                                appVersionCode = versionModel.appVersionCode
                            }
                        }
                    },
                     Consumer<Throwable> { }
                )
        )
        return Unit
    }
}
