/*
 * Lists prophet entries in a paged RecyclerView with pull-to-refresh and load-more, and opens
 * forecast web pages. initView asks the injected presenter for the first page and then wires the
 * listeners. The presenter calls back showProphets to install a fresh adapter and appendProphets
 * to add later pages. finishRefresh, finishLoadMore and setNoMoreData end the refresh layout's
 * states. Item taps reach presenter.buy through the adapter's listener, and onDestroy clears the
 * adapter's disposables.
 */
package com.brisalio.glvo.ui.prophet

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.base.BaseApplication
import com.chen.common.util.CachePreference
import com.chen.network.bean.ProphetModel
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.ProphetAdapter
import com.brisalio.glvo.adapter.SpaceItemDecoration
import com.brisalio.glvo.contract.ProphetView
import com.brisalio.glvo.presenter.ProphetPresenter
import com.brisalio.glvo.ui.web.WebActivity
import com.jakewharton.rxbinding2.view.RxView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhy.autolayout.utils.AutoUtils
import kotlinx.android.synthetic.main.activity_prophet.*

import java.util.concurrent.TimeUnit

@Modules(classes = [ProphetPresenter::class])
class ProphetActivity : BaseActivity(),ProphetView {

    /**
     * The token and user type are read from the app-wide cache each time a page opens, with an
     * empty string when none is stored.
     */
    private val tokenPreference = CachePreference(BaseApplication.instance, "token", "")
    private val userTypePreference = CachePreference(BaseApplication.instance, "userType", "")

    private val token by tokenPreference
    private val userType by userTypePreference

    @Inject
    private var presenter: ProphetPresenter? = null

    /**
     * Stays null until showProphets runs, so appendProphets does nothing before the first page
     * arrives.
     */
    private var prophetAdapter: ProphetAdapter? = null

    private fun initListeners() {
        title_prophet.setOnBackClickListener(View.OnClickListener { this.onBackPressed() })
        // The right title button opens the forecast page, as the success dialog's button does.
        title_prophet.setOnRightClickListener { openForecast() }
        // Taps within 500 ms of an accepted one are dropped.
        RxView.clicks(tv_prophet_rule).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe { openForecastRule() }
        // Auto load-more is off, so the next page loads only when the user pulls up.
        srl_prophet.setEnableAutoLoadMore(false)
        srl_prophet.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh goes through reload, while load-more calls loadProphets with false.
                presenter?.reload()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadProphets(false)
            }
        })
        // The decoration is added once, here. RecyclerView stacks decorations, so adding it again
        // would double the spacing.
        ry_prophet.addItemDecoration(SpaceItemDecoration(AutoUtils.getPercentHeightSize(30)))
    }

    private fun openForecastRule() {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", "https://h5.webapp.example/index.html?token=$token&userType=$userType#/ForecastRule")
        startActivity(intent)
    }

    override fun getLayoutId() = R.layout.activity_prophet

    override fun showProphets(list: MutableList<ProphetModel.Prophet>) {
        // Each call replaces the layout manager and the adapter, so the list shows exactly this
        // list. Later pages come through appendProphets instead.
        ry_prophet.layoutManager = LinearLayoutManager(this)
        prophetAdapter = ProphetAdapter(this, list)
        prophetAdapter?.setListener(object : ProphetAdapter.OnProphetClickListener {
            override fun onProphetClick(string: String, model: ProphetModel.Prophet) {
                // The string and the model come from the adapter and are passed to the presenter
                // unchanged.
                presenter?.buy(string, model)
            }
        })
        ry_prophet.adapter = prophetAdapter
    }

    override fun initView() {
        presenter?.loadProphets(true)
        initListeners()
    }

    override fun appendProphets(list: MutableList<ProphetModel.Prophet>) {
        prophetAdapter?.let {
            // The count is read before addProphets, so it marks the first appended row. For
            // example, with 10 rows shown and 5 added, the start is 10.
            val startPosition = it.itemCount
            it.addProphets(list)
            it.notifyItemRangeChanged(startPosition, it.itemCount)
        }
    }

    override fun openForecast() {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", "https://h5.webapp.example/index.html?token=$token&userType=$userType#/Forecast")
        startActivity(intent)
    }

    override fun finishRefresh() {
        srl_prophet.finishRefresh()
    }

    override fun finishLoadMore() {
        srl_prophet.finishLoadMore()
    }

    override fun setNoMoreData() {
        // Passing true tells the refresh layout there are no further pages, so pulling up no
        // longer asks for more.
        srl_prophet.setNoMoreData(true)
    }

    override fun onDestroy() {
        // The disposables are cleared before super.onDestroy, so the adapter's subscriptions end
        // while the activity still exists.
        prophetAdapter?.clearDisposables()
        super.onDestroy()
    }
}
