/*
 * Shows one row per entry of a mutable list of image paths, where an empty entry stands for an
 * add-image slot. Non-empty paths are prefixed with baseUrl and loaded through ImageUtils. Taps on
 * the image, and throttled taps on its delete icon, are forwarded to an OnImageActionListener. The
 * listener receives the list itself, so it can edit it and then notify the adapter.
 */
package com.brisalio.glvo.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chen.common.util.image.ImageUtils
import com.brisalio.glvo.R
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.utils.AutoUtils
import java.util.concurrent.TimeUnit

class FeedbackImageAdapter(private val context: Context,
                           private val list: MutableList<String>) : RecyclerView.Adapter<FeedbackImageAdapter.ViewHolder>() {

    private var listener: OnImageActionListener? = null
    /**
     * Starts empty, so paths bound before setBaseUrl is called load as bare relative names.
     */
    private var baseUrl: String = ""

    fun setListener(listener: OnImageActionListener) {
        this.listener = listener
    }

    fun setBaseUrl(baseUrl: String) {
        this.baseUrl = baseUrl
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun createItemView(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_feedback_image, parent, false)
        AutoUtils.auto(view)
        return ViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createItemView(parent, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    // An empty entry shows the "add image" placeholder without a delete button
    private fun bindItem(viewHolder: ViewHolder, position: Int) {
        val image = list[position]
        if (!TextUtils.isEmpty(image)) {
            val url = baseUrl + image
            ImageUtils.loadImage(context, url, viewHolder.imageButton)
            viewHolder.deleteView.visibility = View.VISIBLE
        } else {
            ImageUtils.loadDrawable(context, context.resources.getDrawable(R.drawable.select_feedback_image), viewHolder.imageButton)
            viewHolder.deleteView.visibility = View.GONE
        }
        // The listener is looked up when the tap happens, so one set after binding still receives
        // it. The placeholder reports an empty URL, which lets the listener tell adding from
        // previewing.
        viewHolder.imageButton.setOnClickListener {
            if (listener != null) {
                val url = if (TextUtils.isEmpty(image)) "" else baseUrl + image
                listener!!.onItemClick(viewHolder.imageButton, url)
            }
        }
        // throttleFirst passes the first tap and drops any others within 1000 ms, so a quick
        // double tap fires onDeleteClick once; the position sent is the one from this bind.
        RxView.clicks(viewHolder.deleteView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe {
                    if (listener != null) {
                        listener!!.onDeleteClick(list, position)
                    }
                }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageButton: AppCompatImageButton = itemView.findViewById(R.id.ib_item_feedback_image)
        val deleteView: AppCompatImageView = itemView.findViewById(R.id.iv_item_feedback_delete)
    }

    interface OnImageActionListener {
        fun onItemClick(view: View, url: String)
        /**
         * Receives the adapter's own list, so removals made here change what the adapter shows
         * once it is notified.
         */
        fun onDeleteClick(images: MutableList<String>, position: Int)
    }
}
