/*
 * Shows one exchange record. initView reads a Long "id" from the launching intent and passes it to
 * the injected presenter's loadDetail. The OptionView methods below fill the screen when called:
 * the image, name, vob, status and express number, plus a list built from paired key and value
 * lists. Each update looks up its view by id at the time of the call, so none of them keeps view
 * references between calls.
 */
package com.brisalio.glvo.ui.product

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseActivity
import com.chen.common.util.image.ImageUtils
import com.chen.common.widget.custom.RichTextView
import com.chen.common.widget.group.TitleView
import com.brisalio.glvo.R
import com.brisalio.glvo.adapter.ExchangeDetailAdapter
import com.brisalio.glvo.adapter.SpaceItemDecoration
import com.brisalio.glvo.contract.OptionView
import com.brisalio.glvo.presenter.ExchangeDetailPresenter
import com.zhy.autolayout.utils.AutoUtils

@Modules(classes = [ExchangeDetailPresenter::class])
class ExchangeDetailActivity : BaseActivity(), OptionView {

    /**
     * Stays null if nothing injects it. Every use goes through ?., so with no presenter the calls
     * are skipped rather than throwing.
     */
    @Inject
    private var presenter: ExchangeDetailPresenter? = null

    private fun initTitle() {
        findViewById<TitleView>(R.id.title_exchange_detail).let {
            // The title's back arrow delegates to onBackPressed, so it behaves like the system
            // back key.
            it.setOnBackClickListener(View.OnClickListener { onBackPressed() })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_exchange_detail

    /**
     * Each call sets up the RecyclerView again: a new vertical layout manager, a spacing
     * decoration of 30 AutoUtils height units, and a new adapter that receives key and value as
     * two separate lists.
     */
    override fun showDetails(key: MutableList<String>, value: MutableList<String>) {
        findViewById<RecyclerView>(R.id.ry_exchange_detail).run {
            layoutManager = LinearLayoutManager(this@ExchangeDetailActivity)
            addItemDecoration(SpaceItemDecoration(AutoUtils.getPercentHeightSize(30)))
            adapter = ExchangeDetailAdapter(this@ExchangeDetailActivity, key, value)
        }
    }

    override fun initView() {
        initTitle()

        intent?.run {
            // If the extra is missing, getLongExtra returns the default 0, and that 0 is still
            // passed to loadDetail.
            val id = getLongExtra("id", 0)
            presenter?.loadDetail(id)
        }
    }

    override fun setProductImage(string: String) {
        findViewById<AppCompatImageView>(R.id.iv_my_exchange_item).let {
            // The placeholder drawable sits in the image view while ImageUtils loads the given
            // string into it.
            ImageUtils.loadImageWithPlaceholder(
                this,
                string,
                it,
                R.drawable.image_world_duihuan_list_default
            )
        }
    }

    /**
     * i is assigned directly to View.visibility, so it must be one of View.VISIBLE, View.INVISIBLE
     * or View.GONE.
     */
    override fun setExpressNumVisibility(i: Int) {
        findViewById<TextView>(R.id.tv_my_exchange_item_express_num).let {
            it.visibility = i
        }
    }

    override fun setProductName(string: String) {
        findViewById<TextView>(R.id.tv_my_exchange_item_name).let {
            it.text = string
        }
    }

    override fun setVob(string: String) {
        findViewById<TextView>(R.id.tv_my_exchange_item_vob).let {
            it.text = string
        }
    }

    override fun setExpressNum(string: String) {
        // This is the same TextView that setExpressNumVisibility hides or shows, so its text and
        // its visibility are set by separate calls.
        findViewById<TextView>(R.id.tv_my_exchange_item_express_num).let {
            it.text = string
        }
    }

    override fun setStatus(string: String) {
        // Sets the text, then turns the selected flag on, and only then asks the view to refresh
        // its compound drawables.
        findViewById<RichTextView>(R.id.tv_my_exchange_item_status).let {
            it.text = string
            it.setSelectedFlag(true)
            it.updateCompoundDrawables()
        }
    }
}
