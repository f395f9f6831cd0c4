/*
 * Shows a paged product grid driven by WorldPresenter. The presenter answers with showProducts for
 * a fresh first page and appendProducts for later pages, and ends the refresh layout's states
 * through finishRefresh, finishLoadMore and setNoMoreData. A product tap is stored in
 * selectedProduct and forwarded to presenter.onExchangeClick; the presenter can then call
 * openProductDetail, which opens that stored product. Pull-to-refresh resets the presenter's
 * paging, and load-more asks it for the next page.
 */
package com.brisalio.glvo.ui.main

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseFragment
import com.chen.network.bean.ProductModel
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.WorldProductAdapter
import com.brisalio.glvo.contract.ProductView
import com.brisalio.glvo.presenter.WorldPresenter
import com.brisalio.glvo.ui.product.ExchangeExplainActivity
import com.brisalio.glvo.ui.product.MyExchangeActivity
import com.brisalio.glvo.ui.product.ProductDetailActivity
import com.brisalio.glvo.ui.prophet.ProphetActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_world.*

@Modules(classes = [WorldPresenter::class])
class WorldFragment : BaseFragment(), ProductView {
    @Inject
    private var presenter: WorldPresenter? = null

    // Null until the first showProducts, and replaced by a new adapter on every later call.
    private var productAdapter: WorldProductAdapter? = null
    // Stays set after the detail opens, so each later openProductDetail opens the most recently
    // tapped product.
    private var selectedProduct: ProductModel.ProductList? = null

    override fun getLayoutId(): Int = R.layout.fragment_world

    override fun initView() {
        setupListeners()
    }

    private fun setupListeners() {
        title_world.setOnRightClickListener {
            startActivity(Intent(activity, MyExchangeActivity::class.java))
        }

        // With auto load-more off, the next page is requested only when the user pulls up at the
        // bottom of the list.
        srl_world.setEnableAutoLoadMore(false)
        srl_world.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh goes through resetAndLoad rather than loadProducts, leaving the paging
                // reset to the presenter.
                presenter?.resetAndLoad()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                presenter?.loadProducts(firstPageOnly = false)
            }
        })
    }

    override fun loadData() {
        // The exchange-enable check is requested first, flagged as not user-triggered, then the
        // first page of products.
        presenter?.loadExchangeEnable(userTriggered = false)
        presenter?.loadProducts(firstPageOnly = true)
    }

    override fun showProducts(list: MutableList<ProductModel.ProductList>) {
        // The layout manager is rebuilt on each call. With two spans and position 0 taking both,
        // item 0 fills the first row, items 1 and 2 share the second, and items 3 and 4 share the
        // third.
        ry_world_product.layoutManager = GridLayoutManager(activity, 2).also {
            // 第一项占满两列，其余每项占一列
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0) 2 else 1
                }
            }
        }

        // A new adapter is built around the given list, so a refresh replaces the whole contents
        // instead of merging with the old page.
        productAdapter = WorldProductAdapter(activity!!, list).also { adapter ->
            adapter.setListener(object : WorldProductAdapter.WorldProductListener {
                override fun onHeadButtonClick() {
                    startActivity(Intent(activity, ProphetActivity::class.java))
                }

                override fun onHeadItemClick(position: Int) {
                    // Position 0 opens the exchange explanation; every other position opens the
                    // user's exchange list.
                    val intent = if (position == 0) {
                        Intent(activity, ExchangeExplainActivity::class.java)
                    } else {
                        Intent(activity, MyExchangeActivity::class.java)
                    }
                    startActivity(intent)
                }

                override fun onProductClick(model: ProductModel.ProductList) {
                    // Remembers the tapped product so openProductDetail can open its detail after the
                    // presenter handles the click.
                    selectedProduct = model
                    presenter?.onExchangeClick()
                }
            })
        }

        ry_world_product.adapter = productAdapter
    }

    override fun appendProducts(list: MutableList<ProductModel.ProductList>) {
        // If showProducts has not run yet, appended items are dropped.
        productAdapter?.let {
            // The size is taken before addProducts, so the notified range starts at the first
            // appended item; with 10 items and 5 appended it starts at 10.
            val oldSize = it.itemCount
            it.addProducts(list)
            it.notifyItemRangeChanged(oldSize, it.itemCount)
        }
    }

    override fun finishRefresh() {
        srl_world.finishRefresh()
    }

    override fun finishLoadMore() {
        srl_world.finishLoadMore()
    }

    override fun setNoMoreData() {
        // Marks the refresh layout as having no more data, so further pull-ups do not request
        // another page.
        srl_world.setNoMoreData(true)
    }

    override fun openProductDetail() {
        // Returns without navigating if no product has been tapped yet.
        val product = selectedProduct ?: return
        val intent = Intent(activity, ProductDetailActivity::class.java).also {
            // These keys match the "id" and "productType" extras that AddressActivity reads from
            // its intent.
            it.putExtra("id", product.id)
            it.putExtra("productType", product.type)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        // The adapter is disposed before the base class teardown runs.
        productAdapter?.dispose()
        super.onDestroy()
    }
}
