/*
 * Drops every error from the web view preload without logging it.
 */
package com.brisalio.glvo.presenter

import io.reactivex.functions.Consumer

internal object WebErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {

    }
}
