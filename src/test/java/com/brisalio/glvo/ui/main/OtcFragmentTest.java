/*
 * Checks how the OTC page's JavaScript bridge steers MainActivity. After homePageOut the bottom
 * bar hides, and Back is passed to the page as a goBack call. After homePageIn the bar returns,
 * and Back brings up the exit prompt. exitAsked detects that prompt as any MsgDialog shown so far.
 */
package com.brisalio.glvo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.dialog.MsgDialog;
import com.brisalio.glvo.presenter.OtcJsPresenter;
import com.brisalio.glvo.ui.web.WebActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Job 18: the OTC page (page 1 of MainActivity) and its bridge. */
@RunWith(RobolectricTestRunner.class)
public class OtcFragmentTest {

    @Before
    public void frames() {
        // the Home tab's bubbles float for ever: frames only as AppRun.await moves the clock on
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Sends both halves of a key press, as hardware does, so a handler that acts on either the
     * down or the up event is reached.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean exitAsked() {
        // Scans every dialog shown during the test. Once a MsgDialog appears, this stays true for
        // the rest of that test.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MsgDialog) return true;
        return false;
    }

    @Test
    public void homePageOutHidesTheBarAndBackThenGoesBackInThePage() {
        AppRun.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_main_otc).performClick();
        AppRun.await(() -> main.findViewById(R.id.webView_deal) != null);
        // The WebActivityTest helper finds the ShadowWebView, so the test can read what the page
        // loaded and evaluated.
        ShadowWebView page = WebActivityTest.web(main.findViewById(R.id.webView_deal).getRootView(), R.id.webView_deal);
        assertEquals("https://h5.service.example/index.html?token=token-13800138000&userType=NORMAL#/", page.getLastLoadedUrl());
        // The object registered under the name "android" is the bridge; calling its methods here
        // stands in for script in the page.
        OtcJsPresenter android = (OtcJsPresenter) page.getJavascriptInterface("android");

        android.homePageOut();
        AppRun.await(() -> main.findViewById(R.id.layout_main_bar).getVisibility() == View.GONE);
        pressBack(main);
        // While the page is out, Back becomes a goBack call with an empty string argument.
        AppRun.await(() -> "javascript:goBack(\"\")".equals(page.getLastEvaluatedJavascript()));
        // No exit prompt may appear while the page handles Back.
        assertFalse(exitAsked());

        android.homePageIn();
        AppRun.await(() -> main.findViewById(R.id.layout_main_bar).getVisibility() == View.VISIBLE);
        pressBack(main);
        assertTrue(exitAsked());
    }
}
