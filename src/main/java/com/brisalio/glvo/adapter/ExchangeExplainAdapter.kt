/*
 * Lists plain strings in a RecyclerView, one item_exchange_explain row per entry, scaled by
 * AutoUtils.auto and filled with the string at its position.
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

class ExchangeExplainAdapter(private val context: Context,
                               private val list: List<String>) : RecyclerView.Adapter<ExchangeExplainAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // An empty list yields no rows at all.
        return list.size
    }

    private fun createItemView(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_exchange_explain, parent, false)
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
        // Each rebind of a recycled holder overwrites the text, so no earlier row's content
        // carries over.
        viewHolder.textView.text = list[position]
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_item_exchange_explain)
    }
}
