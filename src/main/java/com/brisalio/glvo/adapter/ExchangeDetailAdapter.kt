/*
 * Shows label and value pairs as RecyclerView rows, inflating item_exchange_detail for each row
 * and scaling it with AutoUtils.auto; row i pairs key[i] with value[i].
 */
package com.brisalio.glvo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brisalio.glvo.R
import com.zhy.autolayout.utils.AutoUtils

class ExchangeDetailAdapter(private val context: Context,
                            private val key: List<String>,
                            private val value: List<String>) : RecyclerView.Adapter<ExchangeDetailAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // The row count comes from value alone, so key must hold at least as many entries; with 3
        // keys and 4 values, binding position 3 throws IndexOutOfBoundsException.
        return value.size
    }

    private fun createItemView(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_exchange_detail, parent, false)
        AutoUtils.auto(view)
        return ViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createItemView(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun bindItem(viewHolder: ViewHolder, position: Int) {
        val value = this.value[position]

        viewHolder.keyView.text = key[position]
        viewHolder.valueView.text = value
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are looked up once per holder and reused on every rebind.
         */
        val keyView: TextView = itemView.findViewById(R.id.tv_item_exchange_detail_key)
        val valueView: TextView = itemView.findViewById(R.id.tv_item_exchange_detail_value)
    }
}
