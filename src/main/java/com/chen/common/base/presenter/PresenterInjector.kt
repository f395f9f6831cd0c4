/*
 * Builds presenters for an activity or fragment from its annotations and writes them into its
 * fields by reflection. The constructor reads the classes listed in the host's Modules annotation
 * and creates one instance of each with its no-argument constructor, keyed by class name. It then
 * sets each field marked with Inject whose type name matches a key. attachAll and detachAll then
 * pass the view lifecycle on to all created presenters.
 */
package com.chen.common.base.presenter

import android.app.Activity
import android.support.v4.app.Fragment
import com.chen.common.annotation.Inject
import com.chen.common.annotation.Modules
import com.chen.common.base.BaseView

class PresenterInjector private constructor(private val ac: Activity?, private val fr: Fragment?, private val appFr: android.app.Fragment?) {
    private val clazz: Class<*>
    private val presenters = HashMap<String, Presenter>()

    init {
        // Through create at most one of the three is non-null, and a host that is neither an
        // activity nor a fragment throws here.
        val obj = ac ?: appFr ?: fr
        ?: throw Exception("I have no idea, what kind is this.")
        this.clazz = obj.javaClass
        initPresenters()
        injectPresenters()
    }

    /**
     * 初始化Presenter
     */
    private fun initPresenters() {
        val ann = clazz.getAnnotation(Modules::class.java)
        if (ann != null) {
            val presenters = ann.classes
            for (presenterClazz in presenters) {
                val key = presenterClazz.java.canonicalName
                val presenter = presenterClazz.java.newInstance() as Presenter
                this.presenters[key] = presenter
            }
        }
    }

    /**
     * 注入Presenter
     */
    private fun injectPresenters() {
        // declaredFields holds only the fields of the concrete class, not those of its
        // superclasses.
        val fields = clazz.declaredFields
        for (f in fields) {
            val annotations = f.declaredAnnotations
            // Only the first declared annotation is checked, so Inject must come first on the
            // field.
            if (annotations.isNotEmpty() && annotations[0] is Inject) {
                val key = f.type.name
                val presenter = presenters[key]
                if (presenter != null) {
                    f.isAccessible = true
                    f.set(ac ?: appFr ?: fr, presenter)
                }
            }
        }
    }

    fun detachAll() {
        for (presenter in presenters.values) {
            presenter.detachView()
        }
        // Once the map is cleared, later attachAll calls reach no presenter, so a fresh injector
        // is needed to attach again.
        presenters.clear()
    }

    fun <V : BaseView> attachAll(v: V) {
        for (presenter in presenters.values) {
            presenter.attachView(v)
        }
    }

    companion object PresenterFactory {
        fun <T> create(obj: T): PresenterInjector {
            val ac: Activity? = if (obj is Activity) obj else null
            val fr: Fragment? = if (obj is Fragment) obj else null
            val appFr: android.app.Fragment? = if (obj is android.app.Fragment) obj else null
            return PresenterInjector(ac, fr, appFr)
        }
    }
}
