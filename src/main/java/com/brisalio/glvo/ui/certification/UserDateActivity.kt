/*
 * Shows the user's profile and certification state, which the injected presenter fills in through
 * the DetailView setters. populateCertification runs in initView and again when
 * IdCardCertificationActivity returns result 4099. A tap on either the certification row or the
 * profile layout calls promptCertification. openIdCardCertification then launches that screen with
 * request code 4099. The 4099 result is also passed on to this activity's own caller.
 */
package com.brisalio.glvo.ui.certification

import android.content.Intent
import android.text.SpannableString
import android.widget.ImageView
import android.widget.TextView
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.util.image.ImageUtils
import com.chen.common.widget.custom.RichTextView
import com.chen.common.widget.group.TitleView
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.DetailView
import com.brisalio.glvo.presenter.UserDatePresenter
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.AutoRelativeLayout
import java.util.concurrent.TimeUnit

/**
 * 用户资料
 */
@Modules(classes = [(UserDatePresenter::class)])
class UserDateActivity : BaseActivity(), DetailView {

    /**
     * Injected, not constructed here. Every call uses ?., so a missing presenter makes loads and
     * taps no-ops.
     */
    @Inject
    private var presenter: UserDatePresenter ? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user_data
    }

    override fun setNameText(span: SpannableString) {
        val tvUserName = findViewById<TextView>(R.id.tv_user_data_name)
        tvUserName.text = span
    }

    /**
     * Both lines act on the same view. The flag is set before updateCompoundDrawables is called,
     * so the refresh sees the new value.
     */
    override fun setCertified(select: Boolean) {
        findViewById<RichTextView>(R.id.tv_user_data_idCard_certification).setSelectedFlag(select)
        findViewById<RichTextView>(R.id.tv_user_data_idCard_certification).updateCompoundDrawables()
    }

    override fun initView() {
        presenter?.populateCertification()

        // This row and the whole profile layout both lead to promptCertification. Each one is
        // throttled to one click per 1000 ms.
        RxView.clicks(findViewById<AutoLinearLayout>(R.id.layout_user_data_idCard_certification))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe { presenter?.promptCertification() }

        RxView.clicks(findViewById<AutoRelativeLayout>(R.id.layout_user_data))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe { presenter?.promptCertification() }
        findViewById<TitleView>(R.id.title_user_data).setOnBackClickListener { onBackPressed() }
    }

    override fun setIdCardText(span: SpannableString) {
        val tvUserIdCard = findViewById<TextView>(R.id.tv_user_data_idCard)
        tvUserIdCard.text = span
    }

    override fun setHeadImage(url: String) {
        // R.drawable.ic_user_data_pic is handed to ImageUtils together with the URL as the default
        // picture.
        ImageUtils.loadImageDefaultOptions(this, url, findViewById(R.id.iv_user_data), R.drawable.ic_user_data_pic)
    }

    /**
     * The integer is applied as given, so callers pass View.VISIBLE, INVISIBLE or GONE.
     */
    override fun setNoCertificationMsgVisibility(visibility: Int) {
        val tvUserAuthNoPass = findViewById<TextView>(R.id.tv_user_data_no_certification_msg)
        tvUserAuthNoPass.visibility = visibility
    }

    override fun openIdCardCertification() {
        // Request code 4099 equals the result code the certification screen sets. onActivityResult
        // below, though, switches only on resultCode.
        startActivityForResult(Intent(this,
                IdCardCertificationActivity::class.java),
                4099)
    }

    override fun setNameVisibility(visibility: Int) {
        val tvUserAuthContent = findViewById<TextView>(R.id.tv_user_data_name)
        tvUserAuthContent.visibility = visibility
    }

    override fun setIdCardVisibility(visibility: Int) {
        val tvUserAuthDescribe = findViewById<TextView>(R.id.tv_user_data_idCard)
        tvUserAuthDescribe.visibility = visibility
    }

    override fun setSignVisibility(visibility: Int) {
        val ivSign = findViewById<ImageView>(R.id.iv_user_data_sign)
        ivSign.visibility = visibility
    }

    override fun setCertificationText(id: Int) {
        val tvNoPass = findViewById<RichTextView>(R.id.tv_user_data_idCard_certification)
        tvNoPass.setText(id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is examined, so any child that returns 4099 triggers the refresh. Other
        // codes, such as a back press that sets no result, fall into the empty branch.
        when (resultCode) {
            4099 -> {
                // Forwards the success to this screen's own caller, then reloads the certification
                // data so the setters show the new status.
                setResult(4099)
                presenter?.populateCertification()
            }
            else -> {
            }
        }
    }

}
