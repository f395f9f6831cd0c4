/*
 * Shows a ranking list in a RecyclerView with one row per power entry, in list order. Each row is
 * inflated from the ranking item layout and passed through AutoUtils. A ViewHolder then caches its
 * three text views. Binding fills the rank cell from the position alone, and the name and power
 * cells from the entry's nickname and total power.
 */
package com.brisalio.glvo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chen.network.bean.RankingListModel
import com.brisalio.glvo.R
import com.zhy.autolayout.utils.AutoUtils

class RankingListAdapter(
        private val context: Context,
        private val powerList: List<RankingListModel.Power>
) : RecyclerView.Adapter<RankingListAdapter.ViewHolder>() {

    /**
     * Row count follows the list size, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return powerList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        val view = LayoutInflater.from(context).inflate(R.layout.item_ranking_list, viewGroup, false)
        AutoUtils.auto(view)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val power = powerList[position]
        // The first three places show a medal background instead of a number; a recycled row drops
        // the number or medal of its earlier place.
        viewHolder.getNumView().text = ""
        viewHolder.getNumView().setBackgroundResource(0)
        // The rank comes from the position, not the entry: positions 0 to 2 get medal backgrounds
        // 01 to 03, and position 3 shows the text 4.
        when (position) {
            0 -> viewHolder.getNumView().setBackgroundResource(R.drawable.ic_dig_rank01)
            1 -> viewHolder.getNumView().setBackgroundResource(R.drawable.ic_dig_rank02)
            2 -> viewHolder.getNumView().setBackgroundResource(R.drawable.ic_dig_rank03)
            else -> viewHolder.getNumView().text = "${position + 1}"
        }
        viewHolder.getNameView().text = power.nickName
        viewHolder.getPowerView().text = power.totalPower
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val numView: TextView = itemView.findViewById(R.id.tv_item_ranking_list_num)
        private val nameView: TextView = itemView.findViewById(R.id.tv_item_ranking_list_name)
        private val powerView: TextView = itemView.findViewById(R.id.tv_item_ranking_list_power)

        fun getNumView() = numView
        fun getNameView() = nameView
        fun getPowerView() = powerView
    }
}
