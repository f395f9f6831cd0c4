/*
 * Collects recipient name, phone and address for exchanging the product named in the intent, then
 * submits it through AddressPresenter. The presenter fills the fields through setName, setPhone
 * and setAddress after loadAddress and reads them back through the getters. The submit button
 * shows a confirmation dialog only when the cached hasSetPayPwd is true. Confirming opens a
 * password dialog whose input goes to submitWithPwd along with productId. The presenter then
 * reports through showPwdMsg, which targets the latest password dialog, or through openSuccess.
 */
package com.brisalio.glvo.ui.product

import android.content.Intent
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.base.BaseApplication
import com.chen.common.util.CachePreference
import com.chen.common.util.TextInputBinder
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.AccountView
import com.brisalio.glvo.dialog.AddressDialog
import com.brisalio.glvo.dialog.PwdDialog
import com.brisalio.glvo.presenter.AddressPresenter
import com.brisalio.glvo.ui.setting.pwd.CheckTraderPwdActivity
import com.brisalio.glvo.AccountChecker
import com.jakewharton.rxbinding2.view.RxView
import kotlinx.android.synthetic.main.activity_address.*
import java.util.concurrent.TimeUnit

/**
 * 用于用户填写收货信息并提交兑换：
 * - 接收传来的商品 ID 与商品类型
 * - 显示并输入收货信息（姓名、电话、地址），虚拟商品不显示地址
 * - 提交时先确认收货信息，再弹出支付密码框进行验证
 *
 * 主要功能：
 * ✅ 表单输入监听与按钮可用性控制
 * ✅ 输入支付密码提交（调用 AddressPresenter）
 * ✅ 忘记密码跳转 CheckTraderPwdActivity
 * ✅ 未设置支付密码时引导设置
 *
 * 涉及组件：
 * - MVP 架构（AddressPresenter）
 * - RxJava + RxBinding 进行按钮点击频率控制
 * - 自定义弹窗（AddressDialog、PwdDialog）
 */
@Modules(classes = [AddressPresenter::class])
class AddressActivity : BaseActivity(), AccountView {
    @Inject
    private var presenter: AddressPresenter? = null

    /**
     * Read from the cache preferences on every submit tap, so a password set elsewhere takes
     * effect without reopening this screen.
     */
    private var hasSetPayPwd: Boolean by CachePreference(BaseApplication.instance(), "hasSetPayPwd", false)
    /**
     * Stays 0 when the intent has no "id" extra, and is passed unchanged to submitWithPwd.
     */
    private var productId: Long = 0
    private var payPwdDialog: PwdDialog? = null
    private var productType: String = ""  // 商品类型，如 VIRTUAL_GOODS

    override fun getLayoutId(): Int = R.layout.activity_address

    override fun initView() {
        // The address is requested before the extras are read and the fields are hidden. A value
        // written into a hidden address field is still not submitted, because getAddress returns
        // "" while the field is GONE.
        presenter?.loadAddress()

        //接收跳转过来的产品id和类型
        intent?.let {
            productId = it.getLongExtra("id", 0)
            productType = it.getStringExtra("productType")
        }

        initViews()
    }

    /**
     * 初始化页面控件绑定行为：
     * - 返回按钮
     * - 表单输入监听
     * - 提交按钮监听（已设置支付密码则弹出确认框，否则引导设置）
     * - 点击电话控件通知 Presenter
     */
    private fun initViews() {
        title_address.setOnBackClickListener(View.OnClickListener {
            onBackPressed()
        })
        // Only the exact string "VIRTUAL_GOODS" hides the address; any other type, including "",
        // requires it. The button is enabled only while every listed field is non-empty.
        if (productType == "VIRTUAL_GOODS") {
            tv_address.visibility = View.GONE
            et_address.visibility = View.GONE
            TextInputBinder.enableWhenNotEmpty(btn_address, et_address_name, et_address_phone)
        } else {
            TextInputBinder.enableWhenNotEmpty(btn_address, et_address_name, et_address_phone, et_address)
        }
        // throttleFirst passes the first tap and ignores others within 1000 ms; taps at 0, 400 and
        // 1200 ms let through those at 0 and 1200.
        RxView.clicks(btn_address)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    //首先先判断是否设置支付密码
                    if (hasSetPayPwd) {
                        showAddressDialog()
                    } else {
                        AccountChecker.showSetPwdDialog(this)
                    }
                }
        RxView.clicks(tv_address_phone)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    presenter?.showMobile()
                }
    }

    /**
     * 弹出收货信息确认框（姓名/电话/地址）
     */
    private fun showAddressDialog() {
        val dialog = AddressDialog(this)
        dialog.show()
        dialog.setName(getName())
        dialog.setPhone(getPhone())
        if (productType != "VIRTUAL_GOODS") {
            // getAddress returns the address field text, or "" when it is hidden.
            dialog.setAddress(getAddress())
        }
        dialog.setLeftClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        //点击确定，弹出支付密码输入框
        dialog.setRightClickListener(View.OnClickListener {
            showPwdDialog()
            dialog.dismiss()
        })
    }

    /**
     * 显示支付密码弹框：
     * - 输入完毕后通知 Presenter 提交支付
     * - 忘记密码跳转到密码重置页面
     */
    private fun showPwdDialog() {
        // Each confirmation builds a new dialog, so payPwdDialog always refers to the newest one.
        val pwdDialog = PwdDialog(this, false)
        pwdDialog.show()
        pwdDialog.setOnInputFinishListener {
            // Runs once for each completed input, sending the dialog's input value together with
            // productId.
            presenter?.submitWithPwd(it, productId)
        }
        // Keeps the dialog returned here so showPwdMsg can set its message and onDestroy can
        // dismiss it. Before the first submit, showPwdMsg does nothing.
        payPwdDialog = pwdDialog.setOnForgetListener {
            //忘记密码时跳转到交易密码页面
            startActivity(Intent(this, CheckTraderPwdActivity::class.java))
        }
    }

    override fun setName(string: String) {
        et_address_name.setText(string)
        //指定editText光标放在文本最后方
        et_address_name.setSelection(string.length)
    }

    override fun getName(): String {
        return et_address_name.text.toString()
    }

    override fun setAddress(string: String) {
        et_address.setText(string)
    }

    override fun getPhone(): String {
        return et_address_phone.text.toString()
    }

    override fun showPwdMsg(string: String) {
        payPwdDialog?.setMessage(string)
    }

    override fun getAddress(): String {
        if (et_address.visibility == View.GONE){
            return ""
        }else{
            return et_address.text.toString()
        }
    }

    override fun setPhone(string: String) {
        et_address_phone.setText(string)
    }

    override fun openSuccess() {
        //跳转到成功兑换界面
        startActivity(Intent(this@AddressActivity, SuccessActivity::class.java))
        // The form is finished after the success screen starts, so going back from there does not
        // return to it.
        finish()
    }

    override fun onDestroy() {
        // Dismissed here so the password dialog's window does not outlive the activity.
        payPwdDialog?.dismiss()
        super.onDestroy()
    }
}
