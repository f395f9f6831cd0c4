/*
 * Shows one product's details and sends the user on to exchange, recharge or buy. After initView
 * reads the product id and type from the launching intent, the injected presenter loads the detail
 * and pushes it back through the RuleView setters, which only write values into the layout's
 * views. Pull-to-refresh repeats the load with the same id, passing false instead of true. The
 * cached token and user type go into the recharge page's query, and the cached OTC flag decides
 * whether the buy button and default recharge tip stay.
 */
package com.brisalio.glvo.ui.product

import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.view.View

import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.base.BaseApplication
import com.chen.common.util.CachePreference
import com.chen.common.util.image.ImageUtils
import com.brisalio.glvo.R
import com.brisalio.glvo.contract.RuleView
import com.brisalio.glvo.presenter.ProductDetailPresenter
import com.brisalio.glvo.ui.web.WebActivity
import com.jakewharton.rxbinding2.view.RxView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.activity_product_detail.*

import java.util.concurrent.TimeUnit

@Modules(classes = [ProductDetailPresenter::class])
class ProductDetailActivity : BaseActivity(),RuleView {

    /**
     * Each preference reads the app-wide store and falls back to an empty string or false when
     * nothing is saved. The delegated vals below read through these, so every use gets the value
     * stored at that moment.
     */
    private val tokenPreference = CachePreference(BaseApplication.instance, "token", "")
    private val userTypePreference = CachePreference(BaseApplication.instance, "userType", "")
    private val otcShowPreference = CachePreference(BaseApplication.instance, "isOtcShow", false)

    private val token by tokenPreference
    private val userType by userTypePreference
    private val isOtcShow by otcShowPreference

    /**
     * Stays null until the injection marked here sets it. Every call goes through ?., so without a
     * presenter nothing loads and the buy and refresh actions do nothing.
     */
    @Inject
    private var presenter: ProductDetailPresenter? = null

    /**
     * These keep 0 and "" until initView copies them from the intent. The refresh listener and the
     * exchange click reuse them later.
     */
    private var productId: Long = 0
    private var productType = ""

    /**
     * The RuleView setters down to setProductImage hold no logic. The presenter decides each
     * value, and the visibility arguments are View constants such as View.GONE.
     */
    override fun setMoneyVisibility(visibility: Int) {
        tv_product_detail_money.visibility = visibility
    }

    override fun setMoneyText(spannableString: SpannableString) {
        tv_product_detail_money.text = spannableString
    }

    override fun setProductName(string: String) {
        tv_product_detail_name.text = string
    }

    override fun setExchangeBarVisibility(visibility: Int) {
        ll_product_detail_exchange.visibility = visibility
    }

    override fun setDescription(string: String) {
        tv_product_detail_content.text = string
    }

    override fun setCountdownVisibility(visibility: Int) {
        tv_product_detail_countdown.visibility = visibility
    }

    override fun setCountdownText(string: String) {
        tv_product_detail_countdown.text = string
    }

    override fun setRechargeVisibility(visibility: Int) {
        ll_product_detail_recharge.visibility = visibility
    }

    override fun setTotalVobText(spannableString: SpannableString) {
        tv_product_detail_total_vob.text = spannableString
    }

    override fun setExchangeBackground(resId: Int) {
        tv_product_detail_exchange.setBackgroundResource(resId)
    }

    override fun setExchangeVisibility(visibility: Int) {
        tv_product_detail_exchange.visibility = visibility
    }

    override fun setExchangeText(string: String) {
        tv_product_detail_exchange.text = string
    }

    override fun setRechargeTipVisibility(visibility: Int) {
        tv_product_detail_recharge_tip.visibility = visibility
    }

    override fun setVobText(spannableString: SpannableString) {
        tv_product_detail_vob.text = spannableString
    }

    override fun finishRefresh() {
        srl_product_detail.finishRefresh()
    }

    override fun setExchangeEnabled(enabled: Boolean) {
        tv_product_detail_exchange.isEnabled = enabled
    }

    override fun setProductImage(url: String) {
        // The default drawable fills the image view until the url's image is loaded.
        ImageUtils.loadImageWithPlaceholder(this, url, iv_product_detail, R.drawable.image_world_duihuan_default_big)
    }

    override fun initView() {
        // Listeners and the refresh layout are set up before the first load, so presenter
        // callbacks such as finishRefresh find them ready.
        bindListeners()
        intent?.let {
            // A missing "id" extra yields 0, and the load then runs with id 0.
            productId = it.getLongExtra("id", 0)
            productType = it.getStringExtra("productType")
            presenter?.loadProductDetail(productId, true)
        }
        // Without elevation support a divider line is shown instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The elevation is scaled by AutoUtils to the screen's height, so the shadow keeps its
            // proportion across devices.
            ll_product_detail_exchange.setElevation(AutoUtils.getPercentHeightSize(30).toFloat())
        } else {
            view_product_detail_exchange_line.visibility = View.VISIBLE
        }
        // When OTC is off, the buy button is hidden and the tip text is replaced. Otherwise the
        // layout's own text and visibility stay.
        if (!isOtcShow) {
            setBuyVisibility(View.GONE)
            tv_product_detail_recharge_tip.text = "VOB不足，快去“充值"
        }
    }

    private fun bindListeners() {
        title_product_detail.setOnBackClickListener(View.OnClickListener { onBackPressed() })
        // throttleFirst passes the first tap and drops further taps for 1000 ms, so a double tap
        // opens only one screen.
        RxView.clicks(tv_product_detail_exchange).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            val intent = Intent(this, AddressActivity::class.java)
            intent.putExtra("id", productId)
            intent.putExtra("productType", productType)
            // The result comes back through onActivityResult below, which only hands it to the
            // superclass.
            startActivityForResult(intent, 4099)
        }
        RxView.clicks(tv_product_detail_recharge).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            val intent = Intent(this, WebActivity::class.java)
            // Token and user type are read at click time, so the query carries whatever values are
            // cached then.
            intent.putExtra("url", "https://h5.webapp.example/index.html?token=$token&userType=$userType#/wallet")
            startActivity(intent)
        }
        RxView.clicks(tv_product_detail_buy).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            // The presenter is asked to open the main page, and then this screen closes itself.
            presenter?.openMainPage()
            onBackPressed()
        }
        // Load-more is switched off, so the layout only offers pull-to-refresh.
        srl_product_detail.setEnableAutoLoadMore(false)
        srl_product_detail.setEnableLoadMore(false)
        srl_product_detail.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The refresh indicator keeps spinning until the presenter calls finishRefresh.
                presenter?.loadProductDetail(productId, false)
            }
        })
    }

    /**
     * This is not part of RuleView; only initView calls it here.
     */
    fun setBuyVisibility(visibility: Int) {
        tv_product_detail_buy.visibility = visibility
    }

    override fun getLayoutId() = R.layout.activity_product_detail

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
