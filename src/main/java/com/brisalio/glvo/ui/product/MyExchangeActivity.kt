/*
 * Lists exchange records with pull-to-refresh and pull-up paging. Tapping a record opens
 * ExchangeDetailActivity, and the title's right button opens ExchangeExplainActivity. initView
 * wires the listeners, turns off auto load-more, installs an empty adapter and then requests the
 * first load. The MyExchangeView callbacks either replace the adapter's data (showExchanges) or
 * add to it (appendExchanges), and finishRefresh, finishLoadMore and setNoMoreData close the
 * refresh layout's indicators. The adapter field is the state shared between the setup code and
 * these callbacks.
 */
package com.brisalio.glvo.ui.product

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.widget.group.TitleView
import com.chen.network.bean.MyExchangeModel
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.MyExchangeAdapter
import com.brisalio.glvo.adapter.SpaceItemDecoration
import com.brisalio.glvo.contract.MyExchangeView
import com.brisalio.glvo.presenter.MyExchangePresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhy.autolayout.utils.AutoUtils

@Modules(classes = [MyExchangePresenter::class])
class MyExchangeActivity : BaseActivity(), MyExchangeView {
    /**
     * Assigned in initRecyclerView. While it is null, showExchanges and appendExchanges do
     * nothing, so the RecyclerView must be set up before any results arrive.
     */
    private var adapter: MyExchangeAdapter? = null

    @Inject
    private var presenter: MyExchangePresenter? = null

    private fun initListeners() {
        findViewById<TitleView>(R.id.title_my_exchange).apply {
            setOnBackClickListener(View.OnClickListener { onBackPressed() })
            setOnRightClickListener {
                startExchangeExplain()
            }
        }

        // A pull-down calls presenter.refresh. A pull-up calls loadExchangeList(false), unlike the
        // true that initView passes for the first load.
        findViewById<SmartRefreshLayout>(R.id.srl_my_exchange).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter?.refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadExchangeList(false)
            }
        })

    }

    private fun startExchangeExplain() {
        Intent(this, ExchangeExplainActivity::class.java).run {
            startActivity(this)
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.ry_my_exchange).run {
            layoutManager = LinearLayoutManager(this@MyExchangeActivity)
            addItemDecoration(SpaceItemDecoration(AutoUtils.getPercentHeightSize(30)))
            // The adapter starts with an empty mutable list, so no rows appear until showExchanges
            // or appendExchanges supplies data.
            adapter = MyExchangeAdapter(this@MyExchangeActivity, mutableListOf()).also {
                it.setListener(object : MyExchangeAdapter.OnExchangeClickListener {
                    // The clicked record's id travels as the Long extra "id", the key that
                    // ExchangeDetailActivity reads with getLongExtra.
                    override fun onExchangeClick(id: Long) {
                        startActivity(Intent(this@MyExchangeActivity, ExchangeDetailActivity::class.java).also {
                            it.putExtra("id", id)
                        })
                    }
                })
                // The this@ qualifier is needed here. Inside run, the bare name adapter refers to
                // the RecyclerView's own property, not this activity's field.
                this@MyExchangeActivity.adapter = it
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_my_exchange

    override fun showExchanges(list: MutableList<MyExchangeModel.MyExchangeList>) {
        // Replaces the adapter's contents and redraws every row.
        this@MyExchangeActivity.adapter?.run {
            setExchanges(list)
            notifyDataSetChanged()
        }
    }

    override fun appendExchanges(list: MutableList<MyExchangeModel.MyExchangeList>) {
        this@MyExchangeActivity.adapter?.run {
            // count is read before addExchanges, so it is the position of the first appended row.
            // For example, with 10 rows already shown and 5 added, it is 10.
            val count = itemCount
            addExchanges(list)
            notifyItemRangeChanged(count, itemCount)
        }
    }

    override fun initView() {
        initListeners()
        findViewById<SmartRefreshLayout>(R.id.srl_my_exchange).run {
            // With auto load-more off, load-more fires only when the user pulls up, not when the
            // list simply reaches its end.
            this.setEnableAutoLoadMore(false)
        }
        initRecyclerView()
        // The load is requested last, after the adapter exists, so its results have somewhere to
        // go.
        presenter?.loadExchangeList(true)
    }

    /**
     * These end the spinner that a pull-down or pull-up gesture started.
     */
    override fun finishRefresh() {
        findViewById<SmartRefreshLayout>(R.id.srl_my_exchange).finishRefresh()
    }

    override fun finishLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.srl_my_exchange).finishLoadMore()
    }

    override fun setNoMoreData() {
        // Marks the list as having no more data to load. Nothing in this class sets the flag back
        // to false.
        findViewById<SmartRefreshLayout>(R.id.srl_my_exchange).setNoMoreData(true)
    }
}
