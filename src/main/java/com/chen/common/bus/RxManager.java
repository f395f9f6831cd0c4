package com.chen.common.bus;

import io.reactivex.d.g;
import io.reactivex.m;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用RxBus实现的响应式订阅管理
 */
public class RxManager {
    public RxBus eventBus = RxBus.getInstance();
    /**
     * One entry per tag: a second subscribe2 with the same tag replaces the stored one, so clear()
     * unregisters only the latest.
     */
    private Map<String, m<?>> observables = new HashMap<>();
    private io.reactivex.b.a_2 compositeDisposable = new io.reactivex.b.a_2();

    /**
     * 取消订阅
     */
    public void clear() {
        // Ends local subscriptions first, then removes the subjects from the shared bus.
        compositeDisposable.dispose();// 取消所有订阅
        for (Map.Entry<String, m<?>> entry : observables.entrySet()) {
            eventBus.unregister(entry.getKey(), entry.getValue());// 取消订阅事件流
        }
    }

    public void add(io.reactivex.b.b disposable) {
        compositeDisposable.a(disposable);
    }

    /**
     * 不传递数据，只执行方法
     */
    public void sendEmpty(Object tag) {
        // Sends an empty string rather than null, so subscribers always get a value.
        eventBus.post(tag, "");
    }

    /**
     * 传递数据并执行方法
     */
    public void post(Object tag, Object content) {
        eventBus.post(tag, content);
    }

    public void subscribe2(String tag, g<Object> action) {
        m<Object> mObservable = eventBus.register(tag);
        observables.put(tag, mObservable);
        // The empty error handler means an error ends this subscription without being reported.
        compositeDisposable.a(mObservable.observeOn(io.reactivex.a.b.a_2.a()).subscribe(action, throwable -> {
        }));
    }
}
