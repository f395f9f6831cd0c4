/*
 * Robolectric tests of SplashActivity's two launch paths. With no sign-in, its btn_splash button
 * is visible and a click starts LoginActivity. After AppRun.signIn, the button is GONE and the
 * activity starts MainActivity and finishes on its own.
 */
package com.brisalio.glvo.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.ui.login.LoginActivity;
import com.brisalio.glvo.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: launch. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutTokenTheLoginButtonOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View login = splash.findViewById(R.id.btn_splash);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // getNextStartedActivity removes the recorded intent and gives null when nothing was
        // started, so a click that started nothing fails on the next line with a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withTokenMainOpensAfterASecond() {
        AppRun.signIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(View.GONE, splash.findViewById(R.id.btn_splash).getVisibility());
        // At this point nothing has been started yet, so the test waits until the splash is
        // finishing before it reads the started intent.
        AppRun.await(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
