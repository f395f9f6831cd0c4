/*
 * Robolectric tests of TestActivity, a screen holding a BubbleView and a btn_test button. With
 * choreographer frames paused, each test waits through AppRun.await for the view's children to
 * appear, checks them, and then drives the activity to destroy. The first test checks the empty
 * state and that the button neither finishes the screen nor starts anything. The second feeds 200
 * bubbles, checks that every one is added and that the first child's top icon fits within the
 * scaled bubble size.
 */
package com.brisalio.glvo.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.chen.common.util.image.ImageUtils;
import com.chen.common.widget.custom.bubble.BubbleView;
import com.chen.common.widget.custom.bubble.Diamond;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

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
        // Null here means the click started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Runs the lifecycle down to destroy so the activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void moreBubblesThanFitAllShowWithIconsShrunkToTheirSize() {
        ShadowChoreographer.setPaused(true);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        BubbleView bubbles = controller.get().findViewById(R.id.bubble_view_test);
        AppRun.await(() -> bubbles.getChildCount() == 1);
        List<Diamond> diamonds = new ArrayList<>();
        // Two hundred diamonds, each with the value "1", are more than the view can place at once.
        for (int i = 0; i < 200; i++) {
            Diamond diamond = new Diamond();
            diamond.setDiamond("1");
            diamonds.add(diamond);
        }
        bubbles.initialize(diamonds);
        // The wait ends at one child per diamond plus one more, 201 in all, once every bubble has
        // been added.
        AppRun.await(() -> bubbles.getChildCount() == 201);
        // the 40dp icon is drawn within the bubble's size, scaled as BubbleView and RichTextView do
        int width = AutoUtils.getPercentWidthSizeBigger(AutoUtils.getPercentWidthSize(130));
        int height = AutoUtils.getPercentHeightSizeBigger(AutoUtils.getPercentHeightSize(130));
        // Index 1 of getCompoundDrawables is the top drawable, the icon drawn above the child's
        // text.
        Drawable icon = ((TextView) bubbles.getChildAt(0)).getCompoundDrawables()[1];
        // On failure, the message reports the icon's actual width x height.
        assertTrue(icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight(),
                icon.getIntrinsicWidth() <= width && icon.getIntrinsicHeight() <= height);
        // a colour has no size of its own: it fills the size asked for
        assertEquals(10, ImageUtils.drawableToBitmap(new ColorDrawable(Color.RED), 10, 10).getWidth());
        controller.pause().stop().destroy();
    }
}
