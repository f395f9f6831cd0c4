/*
 * Base screen for activities that lock portrait orientation, can go immersive, inflate the
 * subclass layout and wire annotated presenters before the subclass sets up its views. In onCreate
 * the layout is set, then presenters are built by PresenterInjector from the activity's
 * annotations and attached through a PresenterHolder, and then initView runs; onDestroy detaches
 * them again. Messages from presenters appear as toasts, and resume and pause are reported to
 * MobclickAgent.
 */
package com.chen.common.base

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.chen.common.base.presenter.PresenterHolder
import com.chen.common.base.presenter.PresenterInjector
import com.chen.common.ext.ToastExt.showToast
import com.chen.common.util.BarUtil
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : AppCompatActivity(), BaseView {

    private var presenterHolder: PresenterHolder? = null

    override fun isImmersive(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Subclasses override isImmersive to get a transparent status bar from BarUtil.
        if (isImmersive()) {
            BarUtil.immersive(this, Color.TRANSPARENT, null)
        }
        // The layout goes in before the presenters and initView, so both can look up views in it.
        setContentView(getLayoutId())
        val holder = PresenterHolder(PresenterInjector.create(this))
        holder.attachView(this)
        presenterHolder = holder
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenterHolder?.detach()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    abstract fun getLayoutId(): Int

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    override fun showMessageResId(resId: Int) {
        showToast(resId)
    }

    abstract fun initView()
    /**
     * Looks an id up once and keeps the result; a null result is stored too, but it is searched
     * again on the next call, since null reads as a miss.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    private var viewCache: HashMap<Int, View?>? = null

}
