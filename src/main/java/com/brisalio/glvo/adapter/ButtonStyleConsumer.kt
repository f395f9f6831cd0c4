/*
 * Runs when the countdown subscription starts: it casts the value to a Disposable, hides the
 * holder's overView and gives the button the select_product_btn background.
 */
package com.brisalio.glvo.adapter

import android.view.View
import com.brisalio.glvo.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class ButtonStyleConsumer<T> internal constructor(private val holder: WorldProductAdapter.ViewHolder) : Consumer<Any> {

    override fun accept(o: Any) {
        onSubscribed(o as Disposable)
    }

    fun onSubscribed(disposable: Disposable) {
        holder.overView!!.visibility = View.GONE
        holder.buttonView!!.setBackgroundResource(R.drawable.select_product_btn)
    }
}
