/*
 * Drives an on-screen numeric keypad: each string in keys becomes one item_keyboard row. Digits
 * are shown as text and "delete" is shown as an icon. Taps hand the raw key string, including the
 * literal "delete", to an OnKeyClickListener.
 */
package com.brisalio.glvo.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brisalio.glvo.R
import com.zhy.autolayout.AutoLinearLayout
import com.zhy.autolayout.utils.AutoUtils

class KeyboardAdapter(private val context: Context) : RecyclerView.Adapter<KeyboardAdapter.ViewHolder>() {

    private var listener: OnKeyClickListener? = null
    /**
     * The default order is 1 to 9, an empty slot, 0, then delete, twelve keys in all; the
     * secondary constructor swaps in a caller's list.
     */
    private var keys: List<String> = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "delete")

    constructor(context: Context, list: List<String>) : this(context) {
        this.keys = list
    }

    fun setListener(listener: OnKeyClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return keys.size
    }

    private fun createItemView(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_keyboard, parent, false)
        AutoUtils.auto(view)
        return ViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createItemView(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    // Empty keys stay blank and unclickable; "delete" shows an icon instead of text
    private fun bindItem(viewHolder: ViewHolder, position: Int) {
        val key = keys[position]
        if (TextUtils.isEmpty(key)) {
            return
        }
        if ("delete" == key) {
            viewHolder.deleteIcon.visibility = View.VISIBLE
            viewHolder.keyView.visibility = View.GONE
        } else {
            viewHolder.deleteIcon.visibility = View.GONE
            viewHolder.keyView.visibility = View.VISIBLE
            viewHolder.keyView.text = key
        }
        // The listener is checked at bind time, so setListener must be called before rows are
        // bound; rows bound earlier get no click handler until they are bound again.
        if (listener != null) {
            viewHolder.keyboardLayout.setOnClickListener {
                // The lambda captures this position's key, so "delete" reaches the listener as
                // that exact string, to be matched there.
                listener!!.onKeyClick(key)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val keyboardLayout: AutoLinearLayout = itemView.findViewById(R.id.ll_item_keyboard)
        val keyView: TextView = itemView.findViewById(R.id.tv_item_keyboard)
        val deleteIcon: AppCompatImageView = itemView.findViewById(R.id.iv_item_keyboard_delete)
    }

    interface OnKeyClickListener {
        fun onKeyClick(key: String)
    }
}
