/*
 * Base fragment that inflates the subclass layout, injects annotated presenters and loads data
 * lazily, only once its view exists and it is marked visible to the user. Two flags coordinate the
 * callbacks: viewCreated is set in onCreateView and cleared in onDestroyView, and dataLoaded
 * records that loadData has already run. Both onActivityCreated and setUserVisibleHint lead into
 * lazyLoad, so whichever comes last starts loading. Presenters are detached in onDestroy.
 */
package com.chen.common.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chen.common.base.presenter.PresenterHolder
import com.chen.common.base.presenter.PresenterInjector
import com.chen.common.ext.ToastExt.showToast

abstract class BaseFragment : Fragment(), BaseView {
    open lateinit var layout: View
    private var presenterHolder: PresenterHolder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(getLayoutId(), null)
        viewCreated = true
        return layout
    }

    abstract fun getLayoutId(): Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A recreated view gets new presenters: the ones of the old view are detached first.
        presenterHolder?.detach()
        val holder = PresenterHolder(PresenterInjector.create(this))
        holder.attachView(this)
        presenterHolder = holder
        initView()
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad()
    }

    private fun lazyLoad() {
        // setUserVisibleHint can arrive before onCreateView, as it does in a ViewPager; loading
        // then waits until onActivityCreated calls lazyLoad again.
        if (!viewCreated)
            return
        if (userVisibleHint) {
            // loadData runs every time the fragment is created or marked visible, not only the
            // first time; onUserVisible follows when data was loaded before.
            if (dataLoaded) {
                onUserVisible()
            }
            loadData()
            dataLoaded = true
        }
    }

    open fun onUserVisible() {

    }

    abstract fun loadData()

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        // Cached views belong to the destroyed layout, so they are dropped and later lookups
        // search the new view.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenterHolder?.detach()
    }


    override fun showMessage(msg: String) {
        showToast(msg)
    }

    override fun showMessageResId(resId: Int) {
        showToast(resId)
    }

    abstract fun initView()
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // With no view yet, the call returns null and caches nothing, so the id is searched
            // again once the view exists.
            val fragmentView = this.view ?: return null
            view = fragmentView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null

    private var viewCreated: Boolean = false
    /**
     * It is never reset, so after the view is recreated the first visible load also calls
     * onUserVisible.
     */
    private var dataLoaded: Boolean = false

}
