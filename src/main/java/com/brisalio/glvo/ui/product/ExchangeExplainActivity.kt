/*
 * Shows the exchange explanation screen. initView asks the injected presenter to load the
 * explanation and hooks the title's back arrow to onBackPressed. showImages renders a list of
 * image strings vertically, with 30 AutoUtils height units of spacing between items.
 */
package com.brisalio.glvo.ui.product

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.widget.group.TitleView
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.ExchangeExplainAdapter
import com.brisalio.glvo.adapter.SpaceItemDecoration
import com.brisalio.glvo.contract.GalleryView
import com.brisalio.glvo.presenter.ExchangeExplainPresenter
import com.zhy.autolayout.utils.AutoUtils

@Modules(classes = [ExchangeExplainPresenter::class])
class ExchangeExplainActivity : BaseActivity(), GalleryView {

    @Inject
    private var presenter: ExchangeExplainPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_exchange_explain

    override fun showImages(list: MutableList<String>) {
        // Each call installs a new layout manager, a new decoration and a new adapter over list,
        // replacing whatever the list showed before.
        findViewById<RecyclerView>(R.id.ry_exchange_explain).run {
            layoutManager = LinearLayoutManager(this@ExchangeExplainActivity)
            addItemDecoration(SpaceItemDecoration(AutoUtils.getPercentHeightSize(30)))
            adapter = ExchangeExplainAdapter(this@ExchangeExplainActivity, list)
        }
    }

    override fun initView() {
        // This runs before the back listener is attached. If the presenter is null, no load is
        // requested from here.
        presenter?.loadExplain()

        findViewById<TitleView>(R.id.title_exchange_explain).apply {
            setOnBackClickListener(View.OnClickListener { onBackPressed() })
        }
    }
}
