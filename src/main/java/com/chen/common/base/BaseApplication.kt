/*
 * Sets the static instance in onCreate and keeps AppManager's activity list in step with activity
 * creation and destruction; the other lifecycle callbacks are left empty.
 */
package com.chen.common.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.chen.common.manager.AppManager

/**
 * Application base: keeps the running instance for code that has no Context at hand, and tracks
 * every activity in AppManager from its creation to its destruction, so currentActivity() is the
 * newest live one.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before the callbacks are registered, so code reached from the first activity can
        // already use instance.
        instance = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                AppManager.instance.push(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                AppManager.instance.pop(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        /**
         * Reading it before onCreate has run throws UninitializedPropertyAccessException; only
         * this class can assign it.
         */
        lateinit var instance: BaseApplication
            private set

        /**
         * instance(), getApplication() and getContext() all return the same object, typed three
         * ways.
         */
        fun instance(): BaseApplication = instance

        fun getApplication(): BaseApplication = instance

        fun getContext(): Context = instance
    }
}
