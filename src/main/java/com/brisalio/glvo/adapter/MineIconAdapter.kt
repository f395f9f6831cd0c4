/*
 * Shows a list of drawable resource IDs as image rows in a RecyclerView and reports which one was
 * tapped. Each row is inflated from item_mine_icon and run through AutoUtils scaling. Binding sets
 * the image and a click handler that passes the resource ID and its bound position to the listener
 * registered through setListener.
 */
package com.brisalio.glvo.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brisalio.glvo.R
import com.zhy.autolayout.utils.AutoUtils

class MineIconAdapter(
    private val context: Context,
    private val icons: MutableList<Int>
) : RecyclerView.Adapter<MineIconAdapter.ViewHolder>() {

    override fun getItemCount() = icons.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        val icon: AppCompatImageView = itemView.findViewById(R.id.iv_item_mine_icon)
    }

    /**
     * Stays null until setListener is called, so taps before that are dropped by the safe call in
     * onBindViewHolder.
     */
    private var listener: OnIconClickListener? = null

    fun setListener(listener: OnIconClickListener) {
        this.listener = listener
    }

    interface OnIconClickListener {
        fun onIconClick(iconRes: Int, position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.item_mine_icon,
            viewGroup,
            false
        )
        AutoUtils.auto(itemView)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val iconRes = icons[position]
        viewHolder.icon.setImageResource(iconRes)
        viewHolder.icon.setOnClickListener {
            listener?.onIconClick(iconRes, position)
        }
    }
}
