/*
 * Drives the profile header screen: it loads the user's profile, lets the user edit the nickname
 * and replace the avatar, and copies profile fields into CachePreference-delegated properties.
 * requestUserData fetches the profile, and UserInfoConsumer writes it into those properties and
 * onto the view. An avatar change runs uploadAvatar, then compression with this presenter as
 * listener, then uploadFile, which sets avatarUploaded and calls submitNickname;
 * NicknameSaveConsumer reads that flag and clears it. The avatarUploaded flag and uploadedFileUrl
 * are the state the upload and save steps share, so both must be set before submitNickname runs.
 */
package com.brisalio.glvo.presenter

import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.chen.common.base.BaseApplication
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.chen.common.util.CachePreference
import com.chen.common.util.KeyboardUtils
import com.chen.common.util.image.ImageCompressor
import com.chen.common.util.image.ImageUtils
import com.chen.network.api.ApiClient
import com.chen.network.bean.BaseModel
import com.chen.network.bean.UserModel
import com.chen.network.signing.RequestBodyUtil
import com.chen.network.signing.RequestSigner
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.ListHeaderView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class MinePresenter : BasePresenter<ListHeaderView>(), ImageCompressor.CompressListener {

    /**
     * Server path of the last uploaded avatar; it goes to updateUser only while avatarUploaded is
     * true.
     */
    private var uploadedFileUrl: String = ""
    /**
     * True from a successful upload until the following save finishes; each failure path in this
     * class resets it to false.
     */
    private var avatarUploaded: Boolean = false

    /**
     * Profile fields delegated to CachePreference under the named key, with the shown default when
     * nothing is stored; UserInfoConsumer overwrites them from each successful response.
     */
    private var nickname: String by CachePreference(BaseApplication.instance, "nickname", "")
    private var headImg: String by CachePreference(BaseApplication.instance, "headImg", "")
    private var hasSetPayPwd: Boolean by CachePreference(BaseApplication.instance, "hasSetPayPwd", false)
    /**
     * Only read here, to decide whether the pay-password tip appears; this class never writes it.
     */
    private var settingTipClick: Boolean by CachePreference(BaseApplication.instance, "settingTipClick", false)
    private var phone: String by CachePreference(BaseApplication.instance, "phone", "")
    private var realName: String by CachePreference(BaseApplication.instance, "realName", "")
    private var realIdCard: String by CachePreference(BaseApplication.instance, "realIdCard", "")

    override fun onAttach() {
        // Hooks requestUserData to the "requestUserData" key on subscriptions when the presenter
        // is attached.
        subscriptions.subscribe("requestUserData", Consumer<Any> { requestUserData() })
    }

    /**
     * Returns null without touching the keyboard when no view is attached; otherwise it swaps the
     * edit field back to the label and hides the keyboard.
     */
    fun exitNicknameEdit(activity: FragmentActivity?) = view?.run {
        // Does nothing when the nickname shows. When the input is empty, the nickname is put back
        // into it.
        if (nicknameVisibility != View.VISIBLE) {
            setNicknameEditVisibility(View.GONE)
            setNicknameVisibility(View.VISIBLE)
            if (TextUtils.isEmpty(nicknameInput)) {
                setNicknameInput(this.nickname)
            }
            KeyboardUtils.hideKeyboard(activity)
        }
    }

    /**
     * 编辑模式切换回调
     */
    fun onEditModeChanged(activity: FragmentActivity?, edit: EditText) {
        // Each step re-checks the view, and the keyboard is shown for edit even when no view is
        // attached.
        view?.run {
            setNicknameEditVisibility(View.VISIBLE)
        }
        view?.run {
            setNicknameVisibility(View.GONE)
        }
        view?.run {
            moveNicknameCursorToEnd()
        }
        KeyboardUtils.showKeyboard(activity, edit)
    }

    /**
     * Nothing is requested without a view; the signed call runs on the io scheduler, results
     * arrive on the main thread, and the disposable is kept in subscriptions.
     */
    fun requestUserData() = this.view?.run {
        subscriptions.add(ApiClient.instance.createService()
                .getUserInfo(RequestSigner.signedParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserInfoConsumer(view = this, presenter = this@MinePresenter),
                        UserInfoErrorConsumer(view = this)))
    }

    /**
     * Applies a profile response: ret 1000 counts as success, and any other ret shows the server's
     * msg.
     */
    private class UserInfoConsumer(private val view: ListHeaderView,
                                   private val presenter: MinePresenter) : Consumer<BaseModel<UserModel>> {

        override fun accept(t: BaseModel<UserModel>) = onResult(t)

        private fun onResult(t: BaseModel<UserModel>) {
            if (t.ret == 1000L) {
                t.model?.run {
                    // An empty headImg leaves both the cached URL and the shown image unchanged;
                    // otherwise the full URL is prefix plus path, e.g. prefix "p/" and path
                    // "a.png" give "p/a.png".
                    if (!TextUtils.isEmpty(this.headImg)) {
                        presenter.headImg = this.fileUrlPrefix + this.headImg
                        view.setHeadImage(presenter.headImg)
                    }
                    presenter.nickname = this.nickname
                    view.setNickname(presenter.nickname)
                    view.setNicknameInput(presenter.nickname)
                    presenter.hasSetPayPwd = hasSetPayPwd
                    presenter.realName = this.realName
                    presenter.realIdCard = this.realIdCard
                    presenter.phone = this.phone
                    view.setPhone(presenter.phone)
                    // The tip is only ever shown here, never hidden: it needs no pay password and
                    // no earlier tap on the tip.
                    if (!presenter.hasSetPayPwd && !presenter.settingTipClick) {
                        view.setSettingTipVisibility(View.VISIBLE)
                    }
                    // Builds zero to two badges; e.g. realName set, realIdCard empty and
                    // creationType "NOT" send an empty list to showIcons.
                    val iconRes = ArrayList<Int>()
                    if (!TextUtils.isEmpty(presenter.realName) && !TextUtils.isEmpty(presenter.realIdCard)) {
                        iconRes.add(R.drawable.ic_mine_certification)
                    }
                    if (this.creationType != "NOT") {
                        iconRes.add(R.drawable.ic_creation)
                    }
                    view.showIcons(iconRes)
                }
            } else {
                view.showMessage(t.msg)
            }
        }
    }

    /**
     * Error rule for the profile load: a "401" message shows nothing, an empty or null message
     * shows net_error, and any other message is shown as is.
     */
    private class UserInfoErrorConsumer(private val view: ListHeaderView) : Consumer<Throwable> {
        override fun accept(t: Throwable) = onError(t)

        private fun onError(t: Throwable) {
            if ("401" == t.message) {
                return
            }
            if (TextUtils.isEmpty(t.message)) {
                view.showMessageResId(R.string.net_error)
            } else {
                // TextUtils.isEmpty is true for null, so message is non-null on this branch.
                view.showMessage(t.message!!)
            }
        }
    }

    /**
     * With no pending avatar, a request goes out only for non-empty input that differs from the
     * cached nickname, e.g. cached "Bob" and input "Bob" send nothing. With a pending avatar it
     * always sends, passing the file URL together with the current input.
     */
    fun submitNickname() = this.view?.run {
        val content = this.nicknameInput
        if (avatarUploaded || !TextUtils.isEmpty(content) && content != this@MinePresenter.nickname) {
            subscriptions.add(ApiClient.instance.createService()
                    .updateUser(RequestSigner.profileParams(if (avatarUploaded) uploadedFileUrl else "", content))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            NicknameSaveConsumer(view = this,
                                    nickname = content,
                                    presenter = this@MinePresenter),
                            NicknameSaveErrorConsumer(view = this@run, presenter = this@MinePresenter)))
        }
    }

    /**
     * Finishes a save: on ret 1000 a pending avatar is shown from the cached headImg and the flag
     * cleared, and only when no avatar was pending is the new nickname shown and cached.
     */
    private class NicknameSaveConsumer(private val view: ListHeaderView,
                                       private val nickname: String,
                                       private val presenter: MinePresenter) :
            Consumer<BaseModel<Any>> {

        override fun accept(t: BaseModel<Any>) = onResult(t)

        private fun onResult(it: BaseModel<Any>) {
            if (it.ret == 1000L) {
                if (presenter.avatarUploaded) {
                    view.setHeadImage(presenter.headImg)
                    presenter.avatarUploaded = false
                } else {
                    view.setNickname(nickname)
                    presenter.nickname = nickname
                }
            } else {
                presenter.avatarUploaded = false
                view.showMessage(it.msg)
            }
        }
    }

    private class NicknameSaveErrorConsumer(private val view: ListHeaderView,
                                            private val presenter: MinePresenter) : Consumer<Throwable> {

        override fun accept(t: Throwable) = onError(t)

        private fun onError(t: Throwable) {
            // A failed save drops the uploaded avatar, so the next save sends the nickname alone.
            presenter.avatarUploaded = false
            if ("401" == t.message) {
                return
            }
            if (TextUtils.isEmpty(t.message)) {
                view.showMessageResId(R.string.net_error)
            } else {
                view.showMessage(t.message!!)
            }
        }
    }

    /**
     * Clears only the input field; the cached nickname stays as it is.
     */
    fun resetNickname() {
        this.view?.run {
            setNicknameInput("")
        }
    }

    /**
     * Does nothing when no view is attached.
     */
    fun uploadAvatar(uri: Uri, isFromAlbum: Boolean) = this.view?.run {
        compressAndUpload(uri, isFromAlbum)
    }

    private fun compressAndUpload(uri: Uri, isFromAlbum: Boolean) {
        // Compresses the picked image at level 1 from the path resolved for the uri; launch(this)
        // makes this presenter the listener, so the result reaches uploadFile or onError.
        ImageCompressor.with(AppManager.instance.currentActivity())
                .load(ImageUtils.getPathFromUri(uri, isFromAlbum))
                .setCompressLevel(1)
                .launch(this)
    }

    override fun uploadFile(file: File?) {
        // Uploads through a service from createWithTimeout; on ret 1000 the returned path and full
        // URL are stored before submitNickname, which then sends the path with the current input.
        subscriptions.add(ApiClient.instance.createWithTimeout(120000L).uploadFile(RequestSigner.signedParams(), RequestBodyUtil.buildFileParts(file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //上传成功开始请求保存昵称接口
                    if (it.ret == 1000L) {
                        // With a null model avatarUploaded is not set, so submitNickname runs as a
                        // plain nickname save.
                        it.model?.let {
                                            avatarUploaded = true
                            uploadedFileUrl = it.fileUrl
                            headImg = it.fileUrlPrefix + uploadedFileUrl
                        }
                        submitNickname()
                    } else {
                        avatarUploaded = false
                        view?.showMessage(it.msg)
                    }
                }, {
                    // Transport errors other than "401" show net_error, not the exception message.
                    avatarUploaded = false
                    if ("401" == it.message) {
                        return@subscribe
                    }
                    view?.showMessageResId(R.string.net_error)
                }))
    }

    /**
     * A compression failure drops any pending avatar and shows net_error.
     */
    override fun onError(e: Throwable?) {
        avatarUploaded = false
        view?.showMessageResId(R.string.net_error)
    }
}
