/*
 * Runs an update check for as long as the service lives. On creation, the binder builds a
 * presenter, attaches itself as the presenter's view and calls checkUpdate. On destruction, it
 * detaches that presenter.
 */
package com.brisalio.glvo.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.chen.common.base.BaseView
import com.brisalio.glvo.presenter.VersionPresenter

/**
 * 版本更新
 *
 */
class VersionService : Service() {
    private val binder = VersionBinder()

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        binder.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        binder.stop()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Acts as the presenter's view. Its message callbacks are empty, so no message from the check
     * is shown.
     */
    class VersionBinder : Binder(), BaseView {
        private lateinit var mPresenter: VersionPresenter

        fun start() {
            mPresenter = VersionPresenter()
            mPresenter.attachView(this, false)
            mPresenter.checkUpdate()
        }

        /**
         * Relies on start() having run first, because mPresenter is lateinit. onCreate always
         * precedes onDestroy.
         */
        fun stop() {
            mPresenter.detachView()
        }


        override fun showMessageResId(msgResId: Int) {
        }

        override fun showMessage(msg: String) {
        }

    }

}
