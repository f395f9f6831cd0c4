/*
 * Checks the settings screen's logout and its update row. The logout test puts its own user
 * straight into StubState and stores that user's token, so it can check that the server-side token
 * was cleared. The update test shows that the row depends on appVersionCode and downloadUrl cached
 * in the "cache" preferences, measured against the version the screen displays.
 */
package com.brisalio.glvo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import stub.api.StubState;

/** Job 14: settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void logoutEndsOnTheSplashWithTheSessionGone() {
        StubState state = AppRun.server.state();
        StubState.User user = new StubState.User();
        user.phone = "13900000141";
        user.token = "token-13900000141";
        user.balance = BigDecimal.TEN;
        user.power = BigDecimal.ONE;
        // The users map is changed under the state's lock, as every test here does whenever it
        // touches StubState.
        synchronized (state) {
            state.users.put(user.phone, user);
        }
        AppRun.store("token", user.token);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        setting.findViewById(R.id.btn_login_out).performClick();
        // The logout button first asks for confirmation, and the right-hand button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_right).performClick();
        AppRun.await(setting::isFinishing);
        // The server blanks the user's token, and the app stores an empty token rather than
        // removing the key, so the getString default of null is never returned.
        assertEquals("", user.token);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("cache", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void theUpdateRowShowsOnlyForANewerCachedVersion() {
        AppRun.signIn();
        android.content.SharedPreferences cache = RuntimeEnvironment.getApplication()
                .getSharedPreferences("cache", Context.MODE_PRIVATE);
        // A cached version of 1 is not newer than the installed one shown as V1.0.0, so the row
        // stays hidden; raising it to 2 makes the row appear.
        cache.edit().putLong("appVersionCode", 1L).putString("downloadUrl", "http://dl.example/glvo.apk").commit();
        SettingActivity same = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) same.findViewById(R.id.tv_setting_version)).getText().toString());
        assertEquals(View.GONE, same.findViewById(R.id.tv_setting_update).getVisibility());

        cache.edit().putLong("appVersionCode", 2L).commit();
        SettingActivity newer = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, newer.findViewById(R.id.tv_setting_update).getVisibility());
        // Tapping the row hands the cached download URL to an ACTION_VIEW intent.
        newer.findViewById(R.id.tv_setting_update).performClick();
        Intent view = shadowOf(newer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://dl.example/glvo.apk", view.getDataString());
    }
}
