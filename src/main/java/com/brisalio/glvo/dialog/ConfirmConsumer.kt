/*
 * Runs a no-argument action for every item an RxJava stream emits, ignoring the item.
 */
package com.brisalio.glvo.dialog

import io.reactivex.functions.Consumer

internal class ConfirmConsumer(private val action: () -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        action()
    }
}
