/*
 * Subscription helper for one owner, built over the shared RxBus. subscribe registers a tag,
 * delivers its events to the action on the Android main thread, and records both the observable
 * and its disposable. clear disposes all the disposables and unregisters each stored tag. After
 * clear the CompositeDisposable is itself disposed, so any disposable added later is disposed at
 * once.
 */
package com.chen.common.bus;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用RxBus实现的响应式订阅管理
 */
public class RxManager {
    public RxBus eventBus = RxBus.getInstance();
    /**
     * One entry per tag: a second subscribe with the same tag replaces the stored one, so clear()
     * unregisters only the latest.
     */
    private Map<String, Observable<?>> observables = new HashMap<>();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * 取消订阅
     */
    public void clear() {
        compositeDisposable.dispose();// 取消所有订阅
        for (Map.Entry<String, Observable<?>> entry : observables.entrySet()) {
            eventBus.unregister(entry.getKey(), entry.getValue());// 取消订阅事件流
        }
    }

    public void add(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * 不传递数据，只执行方法
     */
    public void sendEmpty(Object tag) {
        // Posts an empty string, so subscribers receive "" as the content.
        eventBus.post(tag, "");
    }

    /**
     * 传递数据并执行方法
     */
    public void post(Object tag, Object content) {
        eventBus.post(tag, content);
    }

    public void subscribe(String tag, Consumer<Object> action) {
        Observable<Object> observable = eventBus.register(tag);
        observables.put(tag, observable);
        // The error handler does nothing, so an error in the stream ends this subscription without
        // being thrown.
        compositeDisposable.add(observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(action, throwable -> {
        }));
    }
}
