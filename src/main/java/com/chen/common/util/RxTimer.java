package com.chen.common.util;

import io.reactivex.e_2;
import io.reactivex.m;

import java.util.concurrent.TimeUnit;

/**
 * RxJava实现定时器
 */
public class RxTimer {

    /**
     * 返回一个e_2，每次递减1s
     */
    public static e_2<Long> countdown(int second) {
        // Negative input is treated as 0.
        if (second < 0) second = 0;
        final int countTime = second;
        return e_2.a(0L, 1L, TimeUnit.SECONDS)
                .b(io.reactivex.a.b.a_2.a())
                .a(io.reactivex.a.b.a_2.a())
                .a(aLong -> countTime - aLong)
                .a(countTime + 1);
    }

    /**
     * 返回一个m，每次递减1s
     * @see #countdown(int)
     */
    public static m<Long> countdownMillis(long second) {
        // Counts in whole seconds. With 3 it emits 3, 2, 1, 0, one per second starting at once,
        // then completes. With 0 it emits only 0.
        if (second < 0) second = 0;
        final long countTime = second;
        return m.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.a.b.a_2.a())
                .observeOn(io.reactivex.a.b.a_2.a())
                .map(aLong -> countTime - aLong)
                .take(countTime + 1);
    }

    /**
     * 延迟执行，并返回一个m
     */
    public static m<Long> delay(int second) {
        if (second < 0) second = 0;
        // Emits a single value after the given number of seconds, then completes; the period is
        // never reached.
        return m.interval(second, 1, TimeUnit.SECONDS, io.reactivex.g.a_2.b())
                .take(1)
                .observeOn(io.reactivex.a.b.a_2.a());
    }

    /**
     * 延迟执行，并返回一个m
     * @see #delay(int)
     */
    public static m<Long> delayMillis(long delayTime) {
        if (delayTime < 0) delayTime = 0;
        // Same as delay(), but delayTime is in milliseconds, e.g. 500 fires after half a second.
        return m.interval(delayTime, 1000, TimeUnit.MILLISECONDS, io.reactivex.g.a_2.b())
                .take(1)
                .observeOn(io.reactivex.a.b.a_2.a());
    }

}
