/*
 * Binds a RecyclerView whose position 0 is a header and whose later positions each show one
 * product, shifted back by one. onCreateViewHolder picks the header or the product layout from the
 * view type. ViewHolder then looks up only that layout's views and leaves the others null.
 * onBindViewHolder wires throttled clicks to the listener, sizes the quantity text and styles the
 * action button by product status. For upcoming products it also starts a countdown whose
 * subscriptions are kept in one RxManager until dispose is called. Clicks are wired only if a
 * listener is already set when a row binds.
 */
package com.brisalio.glvo.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chen.common.bus.RxManager
import com.chen.common.util.DecimalUtils
import com.chen.common.util.RxTimer
import com.chen.common.util.image.ImageUtils
import com.chen.common.widget.custom.RichTextView
import com.chen.common.widget.custom.rc.RcRelativeLayout
import com.chen.network.bean.ProductModel
import com.brisalio.glvo.R
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.utils.AutoUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WorldProductAdapter(private val context: Context, private val products: MutableList<ProductModel.ProductList>) :
        RecyclerView.Adapter<WorldProductAdapter.ViewHolder>() {

    private var listener: WorldProductListener? = null

    /**
     * Collects the countdown subscriptions so dispose can clear them together; the click
     * subscriptions are not added here.
     */
    private val disposables = RxManager()

    /**
     * One extra row for the header, so an empty product list still yields one item.
     */
    override fun getItemCount(): Int = products.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId: Int
        // Only type 0 gets the header layout; because getItemViewType returns the position, every
        // other position is its own non-zero type using the product layout.
        layoutId = if (viewType == 0) {
            R.layout.item_world_product_head
        } else {
            R.layout.item_world_product
        }
        val itemView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        AutoUtils.auto(itemView)
        return ViewHolder(itemView, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == 0) {
            listener?.let {
                // Each click stream ignores further clicks within one second of the first; header
                // taps report 0 for the explain view and 1 for the exchange view.
                RxView.clicks(holder.headExplain!!).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe { listener!!.onHeadItemClick(0) }
                RxView.clicks(holder.headExchange!!).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe { listener!!.onHeadItemClick(1) }
                RxView.clicks(holder.headImage!!).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe { listener!!.onHeadButtonClick() }
            }

            return
        }

        // Minus one because position 0 is the header.
        val product = products[position - 1]

        val url = product.imgPath
        ImageUtils.loadImageWithPlaceholder(context, url, holder.productImage!!, R.drawable.image_world_duihuan_default)

        holder.titleView!!.text = product.name

        val quantity: String = DecimalUtils.stripTrailingZeros(product.quantity)
        val spannable = SpannableString(quantity + "VOB")
        var front = 60
        var back = 30
        // Shrink the text for long amounts
        if (quantity.length >= 7) {
            // For a quantity of "12345678" (8 characters), times is 0.95^2 = 0.9025, so front
            // becomes 54 and back 27 before percent-height scaling.
            val times = Math.pow(0.95, (quantity.length - 6).toDouble())
            front = (front * times).toInt()
            back = (back * times).toInt()
        }
        // The number and the "VOB" suffix get separate absolute sizes, split at quantity.length.
        spannable.setSpan(AbsoluteSizeSpan(AutoUtils.getPercentHeightSize(
                front)), 0, quantity.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(AbsoluteSizeSpan(AutoUtils.getPercentHeightSize(
                back)),
                quantity.length, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        holder.vobView!!.text = spannable

        // A status other than these three leaves the button as the holder last had it.
        when (product.status) {
            "COMING_SOON" -> {
                // The countdown for this position is already running
                if (holder.buttonView!!.tag != null && holder.buttonView!!.tag == position) {
                    return
                }
                // The tag stops a rebind of this holder at the same position from starting a
                // second countdown; the early return above also skips the click wiring at the end.
                holder.buttonView!!.tag = position
                // timestamp is divided by 1000 before it reaches RxTimer; ButtonStyleConsumer
                // restyles the row as soon as the subscription starts.
                RxTimer.countdownObservable(product.timestamp / 1000).doOnSubscribe(ButtonStyleConsumer<Any>(holder)).subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(o: Any) {
                        var time: Long = (o as Number).toLong()

                        // Values are read as seconds: 93784 gives 1 day, 2 hours, 3 minutes; under
                        // a day, 7384 gives 2 hours, 3 minutes, 4 seconds.
                        val day = time / 60 / 60 / 24
                        time %= 60 * 60 * 24
                        val hour = time / 60 / 60
                        time %= 60 * 60
                        val minute = time / 60
                        if (day > 0) {
                            holder.buttonView!!.text = "距开始 $day" + "天" + "$hour" + "时" + "$minute" + "分"
                        } else {
                            time %= 60
                            val second = time
                            holder.buttonView!!.text = "距开始 $hour" + "时" + "$minute" + "分" + "$second" + "秒"
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        // Shows the same label as IN_PROGRESS; product.status itself is not
                        // changed.
                        holder.buttonView!!.text = "兑换"
                    }
                })
            }
            "IN_PROGRESS" -> {
                holder.overView!!.visibility = View.GONE
                holder.buttonView!!.text = "兑换"
                holder.buttonView!!.setBackgroundResource(R.drawable.select_product_btn)
            }
            "SOLD_OUT" -> {
                // Sold-out rows show the overView and use a different button background.
                holder.overView!!.visibility = View.VISIBLE
                holder.buttonView!!.text = "已兑完"
                holder.buttonView!!.setBackgroundResource(R.drawable.draw_aaaaaa_50)
            }
        }
        listener?.let {
            RxView.clicks(holder.itemLayout!!).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
                listener!!.onProductClick(product)
            }
        }
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only recycled for
     * the position it was created for.
     */
    override fun getItemViewType(position: Int): Int = position

    fun setListener(listener: WorldProductListener) {
        this.listener = listener
    }

    /**
     * Appends without notifying the adapter, so callers must trigger a notify call to show the new
     * rows.
     */
    fun addProducts(list: MutableList<ProductModel.ProductList>) {
        products.addAll(list)
    }

    /**
     * Clears only the countdown subscriptions gathered in disposables.
     */
    fun dispose() {
        disposables.clear()
    }

    /**
     * Fields for the other layout stay null, so the !! accesses in onBindViewHolder rely on
     * position 0 being the only type 0.
     */
    inner class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var headExplain: RichTextView? = null
            private set
        var headExchange: TextView? = null
            private set
        var headImage: AppCompatImageView? = null
            private set

        var itemLayout: RcRelativeLayout? = null
            private set
        var productImage: AppCompatImageView? = null
            private set
        var titleView: TextView? = null
            private set
        var vobView: TextView? = null
            private set
        var overView: TextView? = null
            private set
        var buttonView: TextView? = null
            private set

        init {
            if (viewType == 0) {
                headExplain = itemView.findViewById(R.id.tv_item_world_product_head_explain)
                headExchange = itemView.findViewById(R.id.tv_item_world_product_head_exchange)
                headImage = itemView.findViewById(R.id.iv_item_world_product_head)
            } else {
                itemLayout = itemView.findViewById(R.id.rrl_item_world_product)
                productImage = itemView.findViewById(R.id.iv_item_world_product)
                titleView = itemView.findViewById(R.id.tv_item_world_product_title)
                vobView = itemView.findViewById(R.id.tv_item_world_product_vob)
                overView = itemView.findViewById(R.id.tv_item_world_product_over)
                buttonView = itemView.findViewById(R.id.tv_item_world_product_btn)
            }
        }
    }

    /**
     * Callbacks fired from the throttled click streams set up in onBindViewHolder.
     */
    interface WorldProductListener {

        fun onProductClick(product: ProductModel.ProductList)

        fun onHeadItemClick(type: Int)

        fun onHeadButtonClick()
    }
}
