package com.brisalio.glvo.presenter

import android.view.View
import com.chen.common.base.BasePresenter
import com.chen.common.manager.AppManager
import com.brisalio.glvo.contract.LoadingView
import io.reactivex.functions.Consumer

class DealPresenter : BasePresenter<LoadingView>() {

    private var atHomePage: Boolean = true

    override fun onAttach() {
        subscriptions.subscribe("HOME_PAGE", object : Consumer<Any> {
            override fun accept(t: Any?) {
                // The event payload must be an Int, where View.VISIBLE means the home page. A null
                // or non-Int payload throws here.
                atHomePage = t as Int == View.VISIBLE
            }
        })
    }

    fun handleBack() {
        // Back is passed through only on the home page. Any other page goes back within the web
        // page instead.
        if (atHomePage) {
            AppManager.instance.currentActivity().onBackPressed()
        } else {
            view?.goBackInPage()
        }
    }

}
