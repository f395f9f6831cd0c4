/*
 * Shows sign-in gifts in a RecyclerView, one row per gift. Each row shows power and token rewards,
 * a label picked from the gift's state, type and days, and a mask for gifts not yet allowed. The
 * caller registers an OnGiftClickListener through setListener. onBindViewHolder reads it at bind
 * time and wires a throttled click only for gifts whose state is neither NOT_ALLOW nor TAKED. Rows
 * bound before setListener is called stay without a click handler until they are bound again.
 */
package com.brisalio.glvo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chen.network.bean.SignInDashboardModel
import com.brisalio.glvo.R
import com.jakewharton.rxbinding2.view.RxView
import com.zhy.autolayout.AutoRelativeLayout
import com.zhy.autolayout.utils.AutoUtils
import java.util.concurrent.TimeUnit

class SignGiftAdapter(
    private val context: Context,
    private val gifts: List<SignInDashboardModel.Gift>
) : RecyclerView.Adapter<SignGiftAdapter.ViewHolder>() {

    /**
     * Null until setListener is called; while it is null, binding wires no click for any gift.
     */
    private var listener: OnGiftClickListener? = null

    override fun getItemCount(): Int {
        return gifts.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sign_gift, viewGroup, false)
        AutoUtils.auto(view)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val gift = gifts[position]
        val power = gift.power
        // A reward shows only when positive, with a plus sign in both the text and its background
        // copy: power 5 shows +5, while power 0 or less hides the whole power block.
        if (power > 0) {
            viewHolder.getPowerText().text = "+$power"
            viewHolder.getPowerBgText().text = "+$power"
            viewHolder.getPowerLayout().visibility = View.VISIBLE
        } else {
            viewHolder.getPowerLayout().visibility = View.GONE
        }
        val token = gift.token
        if (token > 0) {
            viewHolder.getVobText().text = "+$token"
            viewHolder.getVobBgText().text = "+$token"
            viewHolder.getVobLayout().visibility = View.VISIBLE
        } else {
            viewHolder.getVobLayout().visibility = View.GONE
        }
        // TAKED is checked before type, so a taken full-attendance gift still gets the taken
        // label. Other gifts get the FULL label or the one built from days, e.g. days 7 puts 7
        // into it.
        val text =
            if (gift.state == "TAKED") "已领取"
            else if (gift.type == "FULL") "满勤领取"
            else "连签${gift.days}天领取"
        viewHolder.getSignText().text = text
        // A recycled row drops the mask, background texts and click handler of its earlier gift.
        viewHolder.getMaskImage().visibility = View.GONE
        viewHolder.getPowerBgText().visibility = View.VISIBLE
        viewHolder.getVobBgText().visibility = View.VISIBLE
        viewHolder.getGiftLayout().setOnClickListener(null)
        // Gifts not yet allowed show the mask, hide the background reward texts and return before
        // any click is wired.
        if (gift.state == "NOT_ALLOW") {
            viewHolder.getMaskImage().visibility = View.VISIBLE
            viewHolder.getPowerBgText().visibility = View.GONE
            viewHolder.getVobBgText().visibility = View.GONE
            return
        }
        // Taken gifts likewise keep the null click listener set above.
        if (gift.state == "TAKED") return
        if (listener != null) {
            // throttleFirst passes the first click and drops the rest within 1000 ms, so a double
            // tap calls the listener once, with the gift captured at this bind.
            RxView.clicks(viewHolder.getGiftLayout()).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    listener!!.onGiftClick(viewHolder.getGiftLayout(), gift)
                }
        }
    }

    /**
     * Only rows bound after this call get clicks.
     */
    fun setListener(listener: OnGiftClickListener) {
        this.listener = listener
    }

    interface OnGiftClickListener {
        fun onGiftClick(view: View, gift: SignInDashboardModel.Gift)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val giftLayout: AutoRelativeLayout = itemView.findViewById(R.id.rl_item_sign_gift)
        private val maskImage: AppCompatImageView = itemView.findViewById(R.id.iv_item_sign_gift_mask)
        private val powerText: TextView = itemView.findViewById(R.id.tv_item_sign_gift_power)
        private val vobText: TextView = itemView.findViewById(R.id.tv_item_sign_gift_vob)
        private val powerBgText: TextView = itemView.findViewById(R.id.tv_item_sign_gift_power_bg)
        private val vobBgText: TextView = itemView.findViewById(R.id.tv_item_sign_gift_vob_bg)
        private val signText: TextView = itemView.findViewById(R.id.tv_item_sign_gift_sign)
        private val vobLayout: AutoRelativeLayout = itemView.findViewById(R.id.rl_item_sign_gift_vob)
        private val powerLayout: AutoRelativeLayout = itemView.findViewById(R.id.rl_item_sign_gift_power)

        fun getGiftLayout() = giftLayout
        fun getMaskImage() = maskImage
        fun getPowerText() = powerText
        fun getVobText() = vobText
        fun getPowerBgText() = powerBgText
        fun getVobBgText() = vobBgText
        fun getSignText() = signText
        fun getVobLayout() = vobLayout
        fun getPowerLayout() = powerLayout
    }
}
