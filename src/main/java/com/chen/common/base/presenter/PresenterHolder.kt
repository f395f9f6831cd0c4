package com.chen.common.base.presenter

import com.chen.common.base.BaseView

class PresenterHolder(private val providers: PresenterInjector) {

    /**
     * This is final: the injector clears its presenters, so a later attachView reaches none.
     */
    fun detach() {
        providers.detachAll()
    }

    fun <V : BaseView> attachView(v: V) {
        providers.attachAll(v)
    }
}
