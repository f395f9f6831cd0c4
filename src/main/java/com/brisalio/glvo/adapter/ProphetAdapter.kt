/*
 * Binds prediction entries into RecyclerView rows showing the publish time, a live countdown, a
 * title with an optional image, a weighted probability bar, and two or three outcome buttons with
 * their odds and probability. Countdowns run as Rx subscriptions started in onBindViewHolder, each
 * registered in the shared RxManager from onSubscribe so the owner can end them all through
 * clearDisposables. Button taps report an ITEM1, ITEM2 or ITEM3 key plus the entry to the
 * OnProphetClickListener.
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
import com.chen.common.bus.RxManager
import com.chen.common.util.DecimalUtils
import com.chen.common.util.RxTimer
import com.chen.common.util.image.ImageUtils
import com.chen.common.widget.custom.GoodProgressView
import com.chen.network.bean.ProphetModel
import com.brisalio.glvo.R
import com.zhy.autolayout.utils.AutoUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ProphetAdapter(
    private val context: Context,
    private val prophets: MutableList<ProphetModel.Prophet>
) : RecyclerView.Adapter<ProphetAdapter.ViewHolder>() {

    override fun getItemCount() = prophets.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val startTime: TextView = itemView.findViewById(R.id.tv_item_prophet_icon_start_time)
        val endTime: TextView = itemView.findViewById(R.id.tv_item_prophet_icon_end_time)
        val title: TextView = itemView.findViewById(R.id.tv_item_prophet_title)
        val titleImage: AppCompatImageView = itemView.findViewById(R.id.iv_item_prophet_title)
        val progress: GoodProgressView = itemView.findViewById(R.id.progress_view_item_prophet)
        val yesOdds: TextView = itemView.findViewById(R.id.tv_item_prophet_yes_odds)
        val peaceOdds: TextView = itemView.findViewById(R.id.tv_item_prophet_peace_odds)
        val noOdds: TextView = itemView.findViewById(R.id.tv_item_prophet_no_odds)
        val yes: TextView = itemView.findViewById(R.id.tv_item_prophet_yes)
        val peace: TextView = itemView.findViewById(R.id.tv_item_prophet_peace)
        val no: TextView = itemView.findViewById(R.id.tv_item_prophet_no)
    }

    private var listener: OnProphetClickListener? = null

    fun setListener(listener: OnProphetClickListener) {
        this.listener = listener
    }

    /**
     * Collects every countdown subscription this adapter starts, across all rows, until
     * clearDisposables empties it.
     */
    private val disposables = RxManager()

    interface OnProphetClickListener {
        fun onProphetClick(item: String, prophet: ProphetModel.Prophet)
    }

    fun addProphets(prophets: MutableList<ProphetModel.Prophet>) {
        this.prophets.addAll(prophets)
    }

    /**
     * Each position is its own view type, so a holder is only reused for the position it was
     * created for, which keeps the endTime tag check in onBindViewHolder matching on later binds.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun clearDisposables() {
        disposables.clear()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.item_prophet,
            viewGroup,
            false
        )
        AutoUtils.auto(itemView)
        return ViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val prophet = prophets[position]
        viewHolder.startTime.text = "发布时间：${prophet.startTime}"
        val timestamp = prophet.timestamp
        // An empty or null timestamp means no countdown: the else branch shows the row as ended
        // with all three buttons disabled.
        if (!TextUtils.isEmpty(timestamp)) {
            // The tag records the position whose countdown this holder already runs; a rebind for
            // the same position skips starting another timer and leaves the running one updating
            // the text.
            if (viewHolder.endTime.tag == null || viewHolder.endTime.tag != position) {
                viewHolder.endTime.tag = position
                // The timestamp string is parsed with toLong, which throws on non-numeric text,
                // and is divided by 1000 before being used as the countdown length.
                RxTimer
                    .countdownObservable(timestamp.toLong() / 1000)
                    .subscribe(object : Observer<Long> {

                        // Errors are ignored, so the row keeps the last countdown text it showed.
                        override fun onError(e: Throwable) {}

                        override fun onSubscribe(disposable: Disposable) {
                            disposables.add(disposable)
                        }

                        // The value is split into whole days, hours, minutes and seconds; for
                        // example 90061 gives 1, 1, 1 and 1, and because days are above zero only
                        // days, hours and minutes are shown, while under one day seconds take the
                        // place of days.
                        override fun onNext(value: Long) {
                            val day = 24 * 60 * 60
                            val hour = 60 * 60
                            val minute = 60

                            val dayNum = value / day
                            val hourNum = value % day / hour
                            val minuteNum = value % hour / minute
                            val secondNum = value % minute
                            if (dayNum > 0) {
                                viewHolder.endTime.text =
                                    "距结束还有： ${dayNum}天$hourNum" + "时$minuteNum" + "分"
                            } else {
                                viewHolder.endTime.text =
                                    "距结束还有： ${hourNum}时$minuteNum" + "分${secondNum}秒"
                            }
                        }

                        // When the countdown finishes, the row gets the same ended text and
                        // disabled buttons as an entry with no timestamp.
                        override fun onComplete() {
                            viewHolder.endTime.text = "已结束"
                            viewHolder.yes.isEnabled = false
                            viewHolder.peace.isEnabled = false
                            viewHolder.no.isEnabled = false
                        }
                    })
            }
        } else {
            viewHolder.endTime.text = "已结束"
            viewHolder.yes.isEnabled = false
            viewHolder.peace.isEnabled = false
            viewHolder.no.isEnabled = false
        }
        viewHolder.title.text = prophet.title
        // Visibility is set on both branches so the image shows only for entries that have an
        // image path.
        if (!TextUtils.isEmpty(prophet.imgPath)) {
            viewHolder.titleImage.visibility = View.VISIBLE
            ImageUtils.loadImageWithPlaceholder(
                context,
                prophet.imgPath,
                viewHolder.titleImage,
                R.drawable.image_world_forecast_default
            )
        } else {
            viewHolder.titleImage.visibility = View.GONE
        }
        // The stripped probabilities feed both the bar weights and the percentage labels, so the
        // bar segments match the numbers beside each button.
        val item1P = DecimalUtils.stripTrailingZeros(prophet.item1Probability)
        val item2P = DecimalUtils.stripTrailingZeros(prophet.item2Probability)
        val item3P = DecimalUtils.stripTrailingZeros(prophet.item3Probability)
        viewHolder.progress.setWeights(
            arrayListOf(
                item1P.toFloat(),
                item2P.toFloat(),
                item3P.toFloat()
            )
        )
        viewHolder.yesOdds.text =
            "预计倍数：${DecimalUtils.stripTrailingZeros(prophet.item1Odds)}\n概率:${item1P}%"
        viewHolder.yes.text = prophet.item1Title
        viewHolder.yes.setOnClickListener {
            listener?.onProphetClick("ITEM1", prophet)
        }

        // With no third title the entry has two outcomes: the right-hand button and odds carry
        // item 2 and report ITEM2, and the middle pair is hidden; otherwise item 2 takes the
        // middle and item 3 the right.
        if (TextUtils.isEmpty(prophet.item3Title)) {
            //平局之类没有，剩下两个
            viewHolder.no.text = prophet.item2Title
            viewHolder.no.setOnClickListener {
                listener?.onProphetClick("ITEM2", prophet)
            }
            viewHolder.peaceOdds.visibility = View.GONE
            viewHolder.peace.visibility = View.GONE
            viewHolder.noOdds.text =
                "预计倍数：${DecimalUtils.stripTrailingZeros(prophet.item2Odds)}\n概率:${item2P}%"
        } else {
            viewHolder.no.text = prophet.item3Title
            viewHolder.no.setOnClickListener {
                listener?.onProphetClick("ITEM3", prophet)
            }
            // Visibility is restored explicitly because this holder may earlier have been bound to
            // a two-outcome entry.
            viewHolder.peaceOdds.visibility = View.VISIBLE
            viewHolder.peace.visibility = View.VISIBLE
            viewHolder.peaceOdds.text =
                "预计倍数：${DecimalUtils.stripTrailingZeros(prophet.item2Odds)}\n概率:${item2P}%"
            viewHolder.noOdds.text =
                "预计倍数：${DecimalUtils.stripTrailingZeros(prophet.item3Odds)}\n概率:${item3P}%"
            viewHolder.peace.text = prophet.item2Title
            viewHolder.peace.setOnClickListener {
                listener?.onProphetClick("ITEM2", prophet)
            }
        }


    }


}
