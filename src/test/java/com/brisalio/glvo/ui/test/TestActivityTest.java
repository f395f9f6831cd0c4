package com.brisalio.glvo.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.chen.common.widget.custom.bubble.BubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 20: bubble test screen. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsTheBubbleViewAndItsButtonDoesNothing() {
        // the waiting text floats for ever: frames only as AppRun.await moves the clock on
        ShadowChoreographer.setPaused(true);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        BubbleView bubbles = activity.findViewById(R.id.bubble_view_test);
        assertEquals(View.VISIBLE, bubbles.getVisibility());
        // started with an empty list, it shows only its waiting text
        AppRun.await(() -> bubbles.getChildCount() == 1);
        assertEquals(activity.getString(R.string.home_bubble_wait), ((TextView) bubbles.getChildAt(0)).getText().toString());
        View button = activity.findViewById(R.id.btn_test);
        button.performClick();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
