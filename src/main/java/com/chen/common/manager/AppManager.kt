/*
 * Keeps a stack of activities that are added by push and removed by pop, and finishes them one at
 * a time, by class name, or all together. currentActivity returns the newest activity that is
 * still running.
 */
package com.chen.common.manager

import android.app.Activity
import java.util.Stack

class AppManager {

    companion object {
        /**
         * Created on first access and shared by every caller.
         */
        val instance: AppManager by lazy { AppManager.Holder.instance }
    }

    private object Holder {
        val instance = AppManager()
    }

    private val activities = Stack<Activity>()

    fun push(activity: Activity?) = activity?.let { activities.add(it) }

    fun pop(activity: Activity?) = activity?.let { activities.remove(it) }

    /**
     * It pops and recurses, so every finishing activity at the top is dropped. An empty stack
     * makes lastElement throw NoSuchElementException.
     */
    fun currentActivity(): Activity {
        var resultActivity: Activity = activities.lastElement()
        // Skip activities that are already finishing
        if (resultActivity.isFinishing) {
            pop(resultActivity)
            resultActivity = currentActivity()
        }
        return resultActivity
    }

    fun finishActivity(name: String) {
        for (activity in activities) {
            if (activity.javaClass.name == name) {
                finish(activity)
            }
        }
    }

    fun finish(activity: Activity?) = activity?.let {
        if (!it.isFinishing) {
            it.finish()
        }
    }

    fun finishAll() {
        activities.forEach { finish(it) }
    }

    fun finishAllExcept(name: String) {
        activities.forEach {
            if (it.javaClass.name != name) {
                finish(it)
            }
        }
    }
}
