/*
 * Shows the user's header on the Mine tab and forwards every action to MinePresenter. The
 * ListHeaderView getters and setters below are the view side it works through. Nickname editing
 * swaps the nickname text for an edit row, and getNicknameVisibility tells which mode is on. A
 * head-image tap opens PicDialog, which asks for permissions and then starts the album (request
 * 4097) or the camera (request 4096). Grants for 8193 and 8192 start the same pickers. The picked
 * image's URI goes to uploadAvatar, with true for album URIs.
 */
package com.brisalio.glvo.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseApplication
import com.chen.common.base.BaseFragment
import com.chen.common.util.CachePreference
import com.chen.common.util.ImagePicker
import com.chen.common.util.PermissionUtils
import com.chen.common.util.image.ImageUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.MineIconAdapter
import com.brisalio.glvo.contract.ListHeaderView
import com.brisalio.glvo.dialog.PicDialog
import com.brisalio.glvo.presenter.MinePresenter
import com.brisalio.glvo.ui.setting.SettingActivity
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.fragment_mine.*
import java.util.concurrent.TimeUnit

/**
 * 我的：头像、昵称、手机号与认证/创作者图标，设置入口。
 * Tapping the nickname switches it to an edit field; done on the keyboard saves it, and a touch
 * elsewhere or leaving the tab ends edit mode.
 */
@Modules(classes = [MinePresenter::class])
class MineFragment : BaseFragment(), ListHeaderView {

    /**
     * Every use goes through ?., so while it is null the clicks and callbacks do nothing.
     */
    @Inject
    private var presenter: MinePresenter? = null

    /**
     * Where the camera writes the photo; the 4096 result reads it back.
     */
    private var photoUri: Uri? = null

    /**
     * Persisted through CachePreference under the key settingTipClick, default false.
     * handleSettingClick sets it to true the first time the visible tip is dismissed.
     */
    private var settingTipClick: Boolean by CachePreference(BaseApplication.instance, "settingTipClick", false)

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView() {
        ry_mine_icon.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // throttleFirst passes only the first click in each 1000 ms window, so a double tap opens
        // one settings screen or one dialog, not two.
        RxView.clicks(iv_mine_setting).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { handleSettingClick() }
        RxView.clicks(iv_mine_head).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { showPicDialog() }
        tv_mine_nickname.setOnClickListener { presenter?.onEditModeChanged(activity, edit_mine_nickname) }
        iv_mine_nickname_delete.setOnClickListener { presenter?.resetNickname() }
        // Returning true consumes the done action; any other action returns false and keeps its
        // default handling. The nickname is submitted before edit mode is left.
        edit_mine_nickname.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                presenter?.submitNickname()
                presenter?.exitNicknameEdit(activity)
                true
            } else {
                false
            }
        }
    }

    override fun loadData() {
        presenter?.requestUserData()
    }

    /**
     * MainActivity calls this when another tab is chosen; an open nickname edit is ended.
     */
    fun exitNicknameEdit() {
        presenter?.exitNicknameEdit(activity)
    }

    /**
     * Touches no view consumed, from MainActivity: a touch outside the nickname field ends edit
     * mode.
     */
    fun onTouchDown(event: MotionEvent?) {
        // A null event compares unequal to ACTION_DOWN and is ignored. Only the down of each
        // gesture ends edit mode, not every move.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            presenter?.exitNicknameEdit(activity)
        }
    }

    private fun handleSettingClick() {
        // The tip is shown only until the user opens the settings once
        if (tv_mine_setting_tip.visibility == View.VISIBLE) {
            tv_mine_setting_tip.visibility = View.GONE
            settingTipClick = true
        }
        startActivity(Intent(activity, SettingActivity::class.java))
    }

    private fun showPicDialog() {
        // activity!! throws if the fragment is no longer attached when the head image is tapped.
        val dialog = PicDialog(activity!!)
        dialog.showSafely()
        dialog.setAlbumClickListener(View.OnClickListener {
            dialog.dismissSafely()
            val per = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            // When this returns false the album does not open here; onRequestPermissionsResult
            // opens it once request 8193 is granted.
            if (PermissionUtils.requestPermissions(activity!!, this, per, 8193)) {
                ImagePicker.openAlbum(this, 4097)
            }
        })
        dialog.setPhotoClickListener(View.OnClickListener {
            dialog.dismissSafely()
            val per = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (PermissionUtils.requestPermissions(activity!!, this, per, 8192)) {
                // Each capture gets a fresh file URI, which must be kept because the 4096 result
                // is read from photoUri.
                photoUri = ImagePicker.openCamera(this, 4096, "head")
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // camera capture: the photo is at photoUri, data carries no URI
                4096 -> photoUri?.let { presenter?.uploadAvatar(it, false) }
                // album pick
                4097 -> data?.data?.let { presenter?.uploadAvatar(it, true) }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                // The grant path must store photoUri too, or the 4096 result would read a stale or
                // null URI.
                8192 -> photoUri = ImagePicker.openCamera(this, 4096, "head")
                8193 -> ImagePicker.openAlbum(this, 4097)
            }
        }
    }

    override fun setPhone(phone: String) {
        tv_mine_phone.text = phone
    }

    /**
     * The nickname text's visibility: anything but VISIBLE means edit mode is on.
     */
    override fun getNicknameVisibility(): Int = tv_mine_nickname.visibility

    override fun showIcons(list: List<Int>) {
        // Each call builds a new adapter over a mutable copy of list, replacing the previous
        // icons.
        ry_mine_icon.adapter = MineIconAdapter(activity!!, list.toMutableList())
    }

    override fun setNicknameVisibility(visibility: Int) {
        tv_mine_nickname.visibility = visibility
    }

    override fun setNickname(nickname: String) {
        tv_mine_nickname.text = nickname
    }

    /**
     * The text in the nickname edit field.
     */
    override fun getNicknameInput(): String = edit_mine_nickname.text.toString()

    override fun setSettingTipVisibility(visibility: Int) {
        tv_mine_setting_tip.visibility = visibility
    }

    /**
     * Puts the cursor at the end of the nickname being edited.
     */
    override fun moveNicknameCursorToEnd() {
        // setSelection(length) puts the cursor after the last character, e.g. position 3 for abc.
        edit_mine_nickname.setSelection(edit_mine_nickname.text.length)
    }

    override fun setNicknameInput(nickname: String) {
        edit_mine_nickname.setText(nickname)
    }

    override fun setHeadImage(url: String) {
        ImageUtils.loadImage(activity!!, url, iv_mine_head)
    }

    /**
     * The nickname shown.
     */
    override fun getNickname(): String = tv_mine_nickname.text.toString()

    /**
     * The nickname edit row's visibility.
     */
    override fun setNicknameEditVisibility(visibility: Int) {
        ll_mine_nickname_edit.visibility = visibility
    }
}
