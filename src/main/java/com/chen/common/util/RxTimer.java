/*
 * Builds countdown streams and one-shot delay streams from interval timers, with results delivered
 * on the Android main thread. Negative inputs are clamped to zero first.
 */
package com.chen.common.util;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * RxJava实现定时器
 */
public class RxTimer {

    /**
     * 返回一个Flowable，每次递减1s
     */
    public static Flowable<Long> countdown(int second) {
        // interval emits 0 at once and then one tick per second; map turns each tick into
        // countTime minus the tick, and take keeps countTime+1 items. For example, 3 gives 3, 2,
        // 1, 0 over three seconds, and 0 gives a single 0.
        if (second < 0) second = 0;
        final int countTime = second;
        return Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(aLong -> countTime - aLong)
                .take(countTime + 1);
    }

    /**
     * 返回一个Observable，每次递减1s
     * @see #countdown(int)
     */
    public static Observable<Long> countdownObservable(long second) {
        // Observable form of countdown that takes a long count; the emission steps are the same.
        if (second < 0) second = 0;
        final long countTime = second;
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(aLong -> countTime - aLong)
                .take(countTime + 1);
    }

    /**
     * 延迟执行，并返回一个Observable
     */
    public static Observable<Long> delay(int second) {
        if (second < 0) second = 0;
        // An interval with an initial delay followed by take(1) emits one 0 after the delay. It
        // ticks on the io scheduler and is delivered on the main thread, so the one-second period
        // never takes effect.
        return Observable.interval(second, 1, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.io())
                .take(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 延迟执行，并返回一个Observable
     * @see #delay(int)
     */
    public static Observable<Long> delayMillis(long delayTime) {
        if (delayTime < 0) delayTime = 0;
        // Same as delay, but the wait is in milliseconds.
        return Observable.interval(delayTime, 1000, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.io())
                .take(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

}
