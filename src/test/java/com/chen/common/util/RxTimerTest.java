/*
 * Tests that RxTimer.countdown(3) counts down to 0 and then completes.
 */
package com.chen.common.util;

import static org.junit.Assert.assertEquals;

import com.brisalio.glvo.AppRun;

import java.util.Arrays;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The countdown the SMS buttons show. */
@RunWith(RobolectricTestRunner.class)
public class RxTimerTest {

    @Test
    public void countdownOfThreeEmitsThreeToZeroThenCompletes() {
        TestSubscriber<Long> ticks = RxTimer.countdown(3).test();
        AppRun.await(() -> ticks.completions() == 1);
        // Both ends are included: a count of 3 gives four values, 3 down to 0.
        assertEquals(Arrays.asList(3L, 2L, 1L, 0L), ticks.values());
        ticks.assertNoErrors();
    }
}
