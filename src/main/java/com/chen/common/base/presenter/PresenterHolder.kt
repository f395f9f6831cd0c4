/*
 * Thin wrapper that passes view attach and detach on to the presenters of one PresenterInjector.
 */
package com.chen.common.base.presenter

import com.chen.common.base.BaseView

class PresenterHolder(private val injector: PresenterInjector) {

    fun detach() {
        injector.detachAll()
    }

    fun <V : BaseView> attachView(v: V) {
        injector.attachAll(v)
    }
}
