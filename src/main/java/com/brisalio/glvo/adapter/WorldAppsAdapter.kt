/*
 * Lists apps in a RecyclerView, one RichTextView row each, showing the app's name and an icon
 * chosen by its state and key. Binding first clears the icons and click handler a reused row may
 * carry. Disabled apps then get the not-used icon and binding stops there. The OTC app gets normal
 * and pressed icons, and other enabled apps keep no icon.
 */
package com.brisalio.glvo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chen.common.widget.custom.RichTextView
import com.chen.network.bean.AppsModel
import com.brisalio.glvo.R
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.utils.AutoUtils
import java.util.concurrent.TimeUnit

class WorldAppsAdapter(
    private val context: Context,
    private val apps: List<AppsModel>
) : RecyclerView.Adapter<WorldAppsAdapter.ViewHolder>() {

    private var listener: OnAppClickListener? = null

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_world_apps, parent, false)
        AutoUtils.auto(view)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val app = apps[position]
        viewHolder.getItemText().text = app.name
        // A recycled row drops the icons and click handler of its earlier app.
        viewHolder.getItemText().setSelectDrawable(null)
        viewHolder.getItemText().setCompoundDrawables(null, null, null, null)
        viewHolder.getItemText().setOnClickListener(null)
        // The state check comes before the key check, so a disabled OTC app shows the not-used
        // icon, not the OTC ones, and gets no click handler.
        if (app.state == "DISABLED") {
            viewHolder.getItemText().setDrawable(context.resources.getDrawable(R.drawable.ic_world_not_used))
            viewHolder.getItemText().scaleDrawables()
            viewHolder.getItemText().updateCompoundDrawables()
            return
        }
        // Only OTC gets its own normal and pressed icons. Other enabled apps show no icon.
        if (app.key == "OTC") {
            viewHolder.getItemText().setDrawable(context.resources.getDrawable(R.drawable.ic_world_otc_nor))
            // The pressed icon goes through setSelectDrawable; for other apps it stays null from
            // the reset above.
            viewHolder.getItemText().setSelectDrawable(context.resources.getDrawable(R.drawable.ic_world_otc_press))
            viewHolder.getItemText().scaleDrawables()
            viewHolder.getItemText().updateCompoundDrawables()
        }
        if (listener != null) RxView.clicks(viewHolder.getItemText()).throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                listener!!.onAppClick(app.key)
            }
    }

    interface OnAppClickListener {
        fun onAppClick(key: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Found once when the holder is created, so each bind reuses the same view.
         */
        private val itemText: RichTextView = itemView.findViewById(R.id.tv_item_world_apps)
        fun getItemText() = itemText
    }
}
