/*
 * Checks that creating VersionService, while the server state offers version code 7, stores that
 * code and the download URL in the "cache" preferences and shows a ConfirmDialog. It also checks
 * that destroying the service closes that dialog again.
 */
package com.brisalio.glvo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.dialog.ConfirmDialog;
import com.brisalio.glvo.ui.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stub.api.StubState;

/** Job 19: background update check. */
@RunWith(RobolectricTestRunner.class)
public class VersionServiceTest {

    @Test
    public void createdServiceCachesANewerVersionAndShowsTheUpdateDialog() {
        StubState state = AppRun.server.state();
        synchronized (state) {
            // The server state is shared by every test, so it is changed only under its lock, and
            // the finally block puts the code back to 1.
            state.version.appVersionCode = 7;
        }
        ShadowChoreographer.setPaused(true);
        try {
            TestActivity current = Robolectric.buildActivity(TestActivity.class).setup().get();
            ServiceController<VersionService> service = Robolectric.buildService(VersionService.class).create();
            SharedPreferences cache = current.getSharedPreferences("cache", Context.MODE_PRIVATE);
            // The check finishes off the calling thread, so the test polls until the cached code
            // reads 7. The default of -1 can never match, so a missing entry keeps the wait going.
            AppRun.await(() -> cache.getLong("appVersionCode", -1L) == 7L);
            assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(state.version.downloadUrl, cache.getString("downloadUrl", ""));
            // Destroying the service must also dismiss the dialog it opened, which the next
            // assertion checks.
            service.destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            synchronized (state) {
                state.version.appVersionCode = 1;
            }
        }
    }
}
