/*
 * When attached, MainPresenter registers a Consumer under each of four keys through
 * subscriptions.subscribe. Three of them pass an Int payload to the StepView, and "LOGIN_OUT"
 * calls AccountChecker.logout.
 */
package com.brisalio.glvo.presenter

import com.chen.common.base.BasePresenter
import com.brisalio.glvo.AccountChecker
import com.brisalio.glvo.contract.StepView
import io.reactivex.functions.Consumer

class MainPresenter : BasePresenter<StepView>() {
    override fun onAttach() {
        // Each payload is cast to Int, and view?. skips the call when no view is attached.
        subscriptions.subscribe("HOME_PAGE", Consumer { view?.setBarVisibility(it as Int) })
        subscriptions.subscribe("LOGIN_OUT", LogoutConsumer)
        subscriptions.subscribe("SELECT_MAIN_PAGE", Consumer { view?.selectPage(it as Int) })
        subscriptions.subscribe("OTC_VISIBILITY", Consumer { view?.setOtcVisibility(it as Int) })
    }

    /**
     * Stateless, so one object is shared by every attach. The payload it receives is ignored.
     */
    private object LogoutConsumer : Consumer<Any> {
        override fun accept(o: Any) {
            AccountChecker.logout()
        }
    }
}
