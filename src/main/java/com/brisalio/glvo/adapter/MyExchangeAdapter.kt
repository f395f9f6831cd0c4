/*
 * Displays exchange records as RecyclerView rows showing the product image, name, VOB quantity, an
 * optional express number and a status label. The backing list can be replaced with setExchanges
 * or extended with addExchanges, and onBindViewHolder reads whichever list is held at that moment.
 * Each bound row forwards its record's id to the OnExchangeClickListener when its layout is
 * tapped.
 */
package com.brisalio.glvo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chen.common.util.DecimalUtils
import com.chen.common.util.image.ImageUtils
import com.chen.common.widget.custom.RichTextView
import com.chen.network.bean.MyExchangeModel
import com.brisalio.glvo.R
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.utils.AutoUtils

class MyExchangeAdapter(
    private val context: Context,
    private var exchanges: MutableList<MyExchangeModel.MyExchangeList>
) : RecyclerView.Adapter<MyExchangeAdapter.ViewHolder>() {

    override fun getItemCount() = exchanges.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val layout: AutoLinearLayout = itemView.findViewById(R.id.rl_my_exchange_item)
        val icon: AppCompatImageView = itemView.findViewById(R.id.iv_my_exchange_item)
        val name: TextView = itemView.findViewById(R.id.tv_item_my_exchange_name)
        val vob: TextView = itemView.findViewById(R.id.tv_item_my_exchange_vob)
        val expressNum: TextView = itemView.findViewById(R.id.tv_item_my_exchange_express_number)
        val status: RichTextView = itemView.findViewById(R.id.tv_item_my_exchange_status)

    }

    private var listener: OnExchangeClickListener? = null

    fun setListener(listener: OnExchangeClickListener) {
        this.listener = listener
    }

    /**
     * Replaces the list reference without copying it, so later addExchanges calls append to the
     * caller's list; no change notification is sent here, so the rows refresh only when the owner
     * notifies the adapter.
     */
    fun setExchanges(exchanges: MutableList<MyExchangeModel.MyExchangeList>) {
        this.exchanges = exchanges
    }

    interface OnExchangeClickListener {
        fun onExchangeClick(id: Long)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.item_my_exchange,
            viewGroup,
            false
        )
        AutoUtils.auto(itemView)
        return ViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val exchange = exchanges[position]
        // The lambda captures this record, so the id sent is the one that was bound; with no
        // listener set the tap does nothing.
        viewHolder.layout.setOnClickListener {
            listener?.onExchangeClick(exchange.id)
        }
        ImageUtils.loadImageWithPlaceholder(
            context,
            exchange.productImgPath,
            viewHolder.icon,
            R.drawable.image_world_duihuan_list_default
        )
        viewHolder.name.text = exchange.productName
        // The quantity is passed through DecimalUtils.stripTrailingZeros and the unit VOB is
        // appended with no space between them.
        viewHolder.vob.text = "${DecimalUtils.stripTrailingZeros(exchange.quantity)}VOB"
        // TextUtils.isEmpty treats null and an empty string alike, so both hide the express-number
        // line.
        if (!TextUtils.isEmpty(exchange.expressNum)) {
            // recycled rows may have been hidden by an item without an express number
            viewHolder.expressNum.visibility = View.VISIBLE
            viewHolder.expressNum.text = "订单号：${exchange.expressNum}"
        } else {
            viewHolder.expressNum.visibility = View.GONE
        }
        // Only the exact status string PENDING gets the first label; any other value, null
        // included, shows the second.
        viewHolder.status.text = if (exchange.status == "PENDING") "待发货" else "已发货"

    }

    fun addExchanges(list: MutableList<MyExchangeModel.MyExchangeList>) {
        exchanges.addAll(list)
    }
}
