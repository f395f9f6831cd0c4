/*
 * Lets JavaScript in the app's web pages trigger native Android actions, and reports file uploads
 * back to the page. Most bridge methods go through createTrigger so their work runs on the main
 * thread. They then look up the foreground activity through AppManager and start a WebActivity
 * with a fixed page URL, a native screen, or a permission-gated picker, dialer or scanner. The
 * cached token and userType are spliced into several page URLs. Every Rx chain is added to the
 * base presenter's subscriptions, and uploadFile reports its result to the page through
 * view.callJs.
 */
package com.brisalio.glvo.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.chen.common.util.CachePreference
import com.chen.common.util.ImagePicker
import com.chen.common.util.PermissionUtils
import com.chen.network.api.ApiClient
import com.chen.network.signing.RequestBodyUtil
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.AccountChecker
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.AccountView2
import com.brisalio.glvo.dialog.PicDialog
import com.brisalio.glvo.ui.certification.UserDateActivity
import com.brisalio.glvo.ui.main.MainActivity
import com.brisalio.glvo.ui.setting.pwd.CheckTraderPwdActivity
import com.brisalio.glvo.ui.sign.SignActivity
import com.brisalio.glvo.ui.web.PowerWebActivity
import com.brisalio.glvo.ui.web.WebActivity
import com.yzq.zxinglibrary.android.CaptureActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Open so a subclass can override createTrigger, which changes scheduling for every chained bridge
 * method, and settingAccount.
 */
open class JsPresenter : BasePresenter<AccountView2>() {

    /**
     * Both preferences default to an empty string, so a URL built before anything is stored gets
     * empty token or userType values.
     */
    private val tokenPref = CachePreference(BaseApplication.getApplication(), "token", "")
    private val userTypePref = CachePreference(BaseApplication.getApplication(), "userType", "")
    /**
     * Kotlin property delegation calls the delegate on every read, so each URL below reads token
     * and userType when it is built, not once at construction.
     */
    private var token by tokenPref
    private var userType by userTypePref

    /**
     * Shows the chooser dialog first and then attaches the listeners. Each listener dismisses the
     * dialog before asking for permissions, and opens the album or camera only when
     * requestPermissions returns true.
     */
    private fun showPhotoPicker(activity: Activity) {
        val dialog = PicDialog(activity)
        dialog.showSafely()
        dialog.setAlbumClickListener(View.OnClickListener {
            dialog.dismissSafely()
            val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            // Uses the same permission and album codes as callAlbum (8193 and 4097), so both entry
            // points lead to the same result handling.
            if (PermissionUtils.requestPermissions(activity, perms, 8193)) {
                ImagePicker.openAlbum(activity, 4097)
            }
        })

        dialog.setPhotoClickListener(View.OnClickListener {
            dialog.dismissSafely()
            val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (PermissionUtils.requestPermissions(activity, perms, 8192)) {
                // The Uri returned by openCamera is handed to the view here, because the camera
                // result itself arrives later, outside this listener.
                view?.setPhotoUri(ImagePicker.openCamera(activity, 4096, "qr"))
            }
        })
    }

    private fun startActivityWith(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
    }

    /**
     * Returns null without doing anything when file is null, and Unit once the upload has been
     * subscribed. The return value only tells whether a request was started, not whether it
     * succeeded. The request uses a client with a 120000 ms timeout.
     */
    fun uploadFile(file: File?): Unit? {
        file ?: return null
        subscriptions.add(
            ApiClient.instance.createWithTimeout(120000L)
                .uploadFile(
                    RequestSigner.signedParams(),
                    RequestBodyUtil.buildFileParts(file)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ baseModel ->
                    if (baseModel.ret == 1000L) {
                        // Only when ret equals 1000 is a model read. If that model is null, the
                        // chain ends with no message and no JS callback.
                        val model = baseModel.model ?: return@subscribe
                        // The page receives the prefix and the path joined by a comma. For
                        // example, prefix "p" and fileUrl "f" arrive as "p,f".
                        view?.callJs("collect", "${model.fileUrlPrefix},${model.fileUrl}")
                    } else {
                        view?.showMessage(baseModel.msg)
                    }
                }, { throwable ->
                    if ("401" == throwable.message) return@subscribe
                    // An error whose message is exactly "401" has already returned silently. A
                    // null or empty message falls back to the net_error string resource.
                    if (TextUtils.isEmpty(throwable.message)) {
                        view?.showMessageResId(R.string.net_error)
                    } else {
                        // The !! cannot fail here, because TextUtils.isEmpty returns true for
                        // null, so this branch only runs with a non-empty message.
                        view?.showMessage(throwable.message!!)
                    }
                })
        )
        return Unit
    }

    /**
     * Opens the rich-info page with a visible title taken from the mine_about string. The {} error
     * consumer, used by every chain in this class, ends the chain quietly if looking up the
     * activity or starting it throws.
     */
    @JavascriptInterface
    fun aboutKaKa() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/mine/#/richInfo")
                    intent.putExtra("isShowTitle", true)
                    intent.putExtra("titleText", BaseApplication.getApplication().getString(R.string.mine_about))
                    startActivityWith(act, intent)
                }, {})
        )
    }

    /**
     * The user-data screen is started for a result with code 4099, so its result returns to the
     * foreground activity's onActivityResult.
     */
    @JavascriptInterface
    fun authentication() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    act.startActivityForResult(Intent(act, UserDateActivity::class.java), 4099)
                }, {})
        )
    }

    /**
     * Unlike most bridge methods, this one skips createTrigger. It looks up the activity and
     * requests permissions directly on the thread that WebView uses for JavaScript bridge calls.
     */
    @JavascriptInterface
    fun callAlbum() {
        val activity = AppManager.instance.currentActivity()
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (PermissionUtils.requestPermissions(activity, perms, 8193)) {
            ImagePicker.openAlbum(activity, 4097)
        }
    }

    /**
     * Defers to showPhotoPicker on the main thread, where the dialog is shown.
     */
    @JavascriptInterface
    fun callAndroid() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ showPhotoPicker(it) }, {})
        )
    }

    /**
     * The phone string is prefixed with "tel:+". For example, "123" becomes "tel:+123".
     */
    @JavascriptInterface
    fun callPhone(phone: String) {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val data = Uri.parse("tel:+$phone")
                    // The view is told about the number before the permission check, so it hears
                    // of the call even when permission is not granted.
                    view?.onCallPhone(data)
                    if (PermissionUtils.requestPermissions(act, arrayOf(Manifest.permission.CALL_PHONE), 8195)) {
                        // The dialer shows the number; the user places the call.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = data
                        act.startActivity(intent)
                    }
                }, {})
        )
    }

    /**
     * Finishes whichever activity is in front when the trigger emits, which may differ from the
     * one in front when JavaScript made the call.
     */
    @JavascriptInterface
    fun closeView() {
        subscriptions.add(
            createTrigger().subscribe({
                AppManager.instance.currentActivity().finish()
            }, {})
        )
    }

    /**
     * Builds the exam URL with token and userType as query parameters, placed before the hash
     * route. The extras ask WebActivity for a back control and a coloured bar.
     */
    @JavascriptInterface
    fun enterExam() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/index.html?token=$token&userType=$userType#/exam")
                    intent.putExtra("isBack", true)
                    intent.putExtra("barColor", "#4863FE")
                    intent.putExtra("isBar", true)
                    startActivityWith(act, intent)
                }, {})
        )
    }

    // Emits a single value so that JS bridge calls continue on the main thread
    open fun createTrigger(): Observable<String> {
        // The emitted empty string is never used. Only the timing matters: the subscription starts
        // on the io scheduler, and the value is delivered once on the main thread, after which the
        // Observable completes.
        return Observable.just("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Logs out through AccountChecker on the main thread.
     */
    @JavascriptInterface
    fun goLogin() {
        subscriptions.add(createTrigger().subscribe({ AccountChecker.logout() }, {}))
    }

    @JavascriptInterface
    fun goTransaction() {
        subscriptions.add(
            createTrigger().subscribe({
                // The page selection event, with value 1, is posted before the other activities
                // are finished. MainActivity is then the one left in the stack.
                subscriptions.post("SELECT_MAIN_PAGE", 1)
                AppManager.instance.finishAllExcept(MainActivity::class.java.name)
            }, {})
        )
    }

    @JavascriptInterface
    fun gotoPromotePower() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ it.startActivity(Intent(it, PowerWebActivity::class.java)) }, {})
        )
    }

    /**
     * Runs directly on the calling thread. It marks the view as on the home page and posts VISIBLE
     * on the HOME_PAGE channel; homePageOut mirrors this with false and GONE.
     */
    @JavascriptInterface
    fun homePageIn() {
        view?.setAtHomePage(true)
        subscriptions.post("HOME_PAGE", View.VISIBLE)
    }

    @JavascriptInterface
    fun homePageOut() {
        view?.setAtHomePage(false)
        subscriptions.post("HOME_PAGE", View.GONE)
    }

    @JavascriptInterface
    fun instructions() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/#/introduceList/false")
                    startActivityWith(act, intent)
                }, {})
        )
    }

    /**
     * Passes only the token, as InvitationToken inside the hash route. userType is not included in
     * this URL.
     */
    @JavascriptInterface
    fun inviteFriends() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/index.html?#/Invitation?InvitationToken=$token")
                    startActivityWith(act, intent)
                }, {})
        )
    }

    /**
     * Same URL shape as enterExam, but for the luckDraw route and with a different bar colour and
     * no isBack extra.
     */
    @JavascriptInterface
    fun luckDraw() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/index.html?token=$token&userType=$userType#/luckDraw")
                    intent.putExtra("barColor", "#f84944")
                    intent.putExtra("isBar", true)
                    startActivityWith(act, intent)
                }, {})
        )
    }

    /**
     * Opens the play-way page with a visible title taken from the mine_title_right string.
     */
    @JavascriptInterface
    fun playKaKa() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/mine/#/richPlayWay")
                    intent.putExtra("isShowTitle", true)
                    intent.putExtra("titleText", BaseApplication.getApplication().getString(R.string.mine_title_right))
                    startActivityWith(act, intent)
                }, {})
        )
    }

    /**
     * Behaves exactly like closeView.
     */
    @JavascriptInterface
    fun popView() {
        closeView()
    }

    /**
     * Unlike the other pages, the token goes into the hash path rather than a query parameter. The
     * title here is a literal string, not a resource.
     */
    @JavascriptInterface
    fun powerHead() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/mine/#power/$token")
                    intent.putExtra("isShowTitle", true)
                    intent.putExtra("titleText", "动力记录")
                    startActivityWith(act, intent)
                }, {})
        )
    }

    @JavascriptInterface
    fun prizesList() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/index.html?token=$token&userType=$userType#/prizesList")
                    startActivityWith(act, intent)
                }, {})
        )
    }

    /**
     * The scanner starts only if all three permissions are reported granted. Its result comes back
     * with code 4098.
     */
    @JavascriptInterface
    fun qrCodeScan() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    if (PermissionUtils.requestPermissions(act, perms, 8194)) {
                        val intent = Intent(act, CaptureActivity::class.java)
                        act.startActivityForResult(intent, 4098)
                    }
                }, {})
        )
    }

    /**
     * Delegates to send with an empty message, so both methods open the same wallet page.
     */
    @JavascriptInterface
    fun reCharge() {
        send("")
    }

    @JavascriptInterface
    fun send(msg: String) {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    val intent = Intent(act, WebActivity::class.java)
                    intent.putExtra("url", "https://h5.webapp.example/index.html?token=$token&userType=$userType#/wallet")
                    startActivityWith(act, intent)
                }, {})
        )
    }

    /**
     * Hands the foreground activity to AccountChecker with the flag set to true. It is open so a
     * subclass can replace this behaviour.
     */
    @JavascriptInterface
    open fun settingAccount() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    AccountChecker.checkAccountAndProceed(act, true)
                }, {})
        )
    }

    /**
     * Starts the sign-in screen as a plain activity, without asking for a result.
     */
    @JavascriptInterface
    fun signInViewController() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    act.startActivity(Intent(act, SignActivity::class.java))
                }, {})
        )
    }

    /**
     * Starts the trade-password check screen for a result with code 4102, which is delivered to
     * the foreground activity.
     */
    @JavascriptInterface
    fun updatePayPwd() {
        subscriptions.add(
            createTrigger()
                .map { AppManager.instance.currentActivity() }
                .subscribe({ act ->
                    act.startActivityForResult(Intent(act, CheckTraderPwdActivity::class.java), 4102)
                }, {})
        )
    }
}
