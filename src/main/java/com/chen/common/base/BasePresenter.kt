/*
 * Base for presenters that hold a typed view, a set of Rx subscriptions and an optional loading
 * dialog. attachView stores the view, calls the onAttach hook and, unless told otherwise, creates
 * a dialog for the activity that AppManager reports as current. detachView clears the
 * subscriptions and dismisses any dialog that is showing.
 */
package com.chen.common.base

import com.chen.common.base.presenter.Presenter
import com.chen.common.bus.RxManager
import com.chen.common.dialog.LoadingDialog
import com.chen.common.manager.AppManager

abstract class BasePresenter<T : BaseView> : Presenter {
    var view: T? = null
        private set

    val subscriptions = RxManager()

    private var loadingDialog: LoadingDialog? = null

    override fun <V : BaseView> attachView(v: V) {
        // The cast is unchecked, so a view of the wrong type fails only later, where it is used as
        // T.
        view = v as T?
        onAttach()
        createLoadingDialog(true)
    }

    fun <V : BaseView> attachView(v: V, createDialog: Boolean) {
        view = v as T
        onAttach()
        createLoadingDialog(createDialog)
    }

    open fun onAttach() {

    }

    open fun createLoadingDialog(create: Boolean) {
        if (create){
            loadingDialog = LoadingDialog(AppManager.instance.currentActivity())
        }
    }

    override fun detachView() {
        subscriptions.clear()
        hideLoading()
    }

    protected fun showLoading() {
        // Both dialog helpers do nothing when no dialog was created, and the isShowing check keeps
        // repeated calls from showing or dismissing twice.
        if (loadingDialog != null && !loadingDialog!!.isShowing)
            loadingDialog!!.show()
    }

    protected fun hideLoading() {
        if (loadingDialog != null && loadingDialog!!.isShowing)
            loadingDialog!!.dismiss()
    }
}
