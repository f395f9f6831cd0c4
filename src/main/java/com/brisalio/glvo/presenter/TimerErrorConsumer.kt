package com.brisalio.glvo.presenter

import io.reactivex.functions.Consumer

/**
 * Timer errors are dropped, so openMain simply never runs.
 */
internal object TimerErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {

    }
}
