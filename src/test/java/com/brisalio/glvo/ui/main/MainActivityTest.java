/*
 * Covers MainActivity and a few helpers it uses. The tests check tab switching and tab styles,
 * including pages and bar visibility driven by RxManager events, and the exit dialog on back. They
 * also check that a 401 answer clears the session and returns to the splash, that LoginInterceptor
 * turns a non-JSON error answer into an HttpCodeException with an empty message, and that recycled
 * WorldAppsAdapter rows keep only their own icon. A last test covers the update dialog: an ignored
 * version is remembered and a forced one cannot be dismissed. Activities are recorded so close()
 * can destroy them, and the shared version fields are restored after every test.
 */
package com.brisalio.glvo.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.adapter.WorldAppsAdapter;
import com.brisalio.glvo.dialog.ConfirmDialog;
import com.brisalio.glvo.dialog.MsgDialog;
import com.brisalio.glvo.ui.splash.SplashActivity;
import com.chen.common.bus.RxManager;
import com.chen.network.HttpCodeException;
import com.chen.network.bean.AppsModel;
import com.chen.network.interceptor.LoginInterceptor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import stub.api.StubState;

/** Jobs 3 and 4: main screen, exit, update dialog, session end on 401. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Server state shared across tests. Any field a test changes is put back in close().
     */
    private final StubState state = AppRun.server.state();
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void frames() {
        // the Home tab's bubbles float for ever: frames only as AppRun.await moves the clock on
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
        // The version fields go back to version 1, not forced, so later tests see no update.
        synchronized (state) {
            state.version.appVersionCode = 1;
            state.version.isForce = false;
        }
    }

    @Test
    public void tabsSwitchPagesStylesFollowAndBackAsksToExit() {
        AppRun.signIn();
        MainActivity main = open();
        ViewPager pager = main.findViewById(R.id.scrollViewPager_main);
        assertTab(main, R.id.tv_main_home, R.id.iv_main_home, R.drawable.ic_home_press, true);
        assertTab(main, R.id.tv_main_world, R.id.iv_main_world, R.drawable.ic_world_nor, false);
        // the server lists an "OTC" app, so its tab appears
        AppRun.await(() -> main.findViewById(R.id.layout_main_otc).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.layout_main_world).performClick();
        // The world tab is page 2 of the pager.
        assertEquals(2, pager.getCurrentItem());
        assertTab(main, R.id.tv_main_world, R.id.iv_main_world, R.drawable.ic_world_press, true);
        assertTab(main, R.id.tv_main_home, R.id.iv_main_home, R.drawable.ic_home_nor, false);
        main.findViewById(R.id.layout_main_otc).performClick();
        assertTab(main, R.id.tv_main_otc, R.id.iv_main_otc, R.drawable.bt_bavbar_trade_active, true);

        // Events posted through a new RxManager reach MainActivity. Page 3 selects the mine tab,
        // and the HOME_PAGE event with GONE hides the bottom bar.
        new RxManager().post("SELECT_MAIN_PAGE", 3);
        new RxManager().post("HOME_PAGE", View.GONE);
        AppRun.await(() -> pager.getCurrentItem() == 3);
        assertTab(main, R.id.tv_main_mine, R.id.iv_main_mine, R.drawable.ic_mine_press, true);
        assertEquals(View.GONE, main.findViewById(R.id.layout_main_bar).getVisibility());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof MsgDialog && exit.isShowing());
        assertEquals(main.getString(R.string.exit_app), ((TextView) exit.findViewById(R.id.tv_dialog)).getText().toString());
        assertFalse(main.isFinishing());
        // The exit dialog's right button finishes the activity. Until then the back press leaves
        // it open.
        exit.findViewById(R.id.btn_dialog_right).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void answer401EndsTheSessionOnTheSplash() {
        // This stored token makes the server answer 401, which is what ends the session.
        AppRun.store("token", "token-expired");
        SharedPreferences cache = prefs();
        // Seeds two other entries so the test can check that logout resets them too.
        cache.edit().putBoolean("settingTipClick", true).putLong("requestGiftTime", 5L).commit();
        MainActivity main = open();
        AppRun.await(main::isFinishing);
        // After the 401 the token reads empty, settingTipClick false and requestGiftTime 0.
        assertEquals("", cache.getString("token", null));
        assertFalse(cache.getBoolean("settingTipClick", true));
        assertEquals(0L, cache.getLong("requestGiftTime", -1L));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorAnswerWithoutJsonFailsWithAnEmptyMessage() throws Exception {
        // Port 0 lets the system choose a free port. The actual one is read back from getAddress()
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = ex.getRequestURI().getPath().equals("/html") ? "<html>Bad Gateway</html>".getBytes() : new byte[0];
            // Both paths answer 502. /html sends an HTML page, and /empty passes -1, which sends
            // headers with no body at all.
            ex.sendResponseHeaders(502, page.length == 0 ? -1 : page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            // The interceptor is added on its own to a plain OkHttp client, so only its handling
            // of error answers is tested.
            OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new LoginInterceptor()).build();
            for (String path : new String[] {"/html", "/empty"}) {
                Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + path).build();
                try {
                    client.newCall(request).execute();
                    // Reached only if execute() returned, which means the interceptor did not
                    // throw for this path.
                    fail(path);
                } catch (HttpCodeException e) {
                    // Neither an HTML body nor an empty body yields a message.
                    assertEquals(path, "", e.getMessage());
                }
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRecycledAppRowShowsOnlyItsOwnIcon() {
        Context context = RuntimeEnvironment.getApplication();
        List<AppsModel> apps = new ArrayList<>();
        // An enabled app with an icon, a disabled one and an enabled one with no icon, all bound
        // in turn to one recycled row.
        for (String[] app : new String[][] {{"OTC", "ENABLED"}, {"GAME", "DISABLED"}, {"SHOP", "ENABLED"}}) {
            AppsModel model = new AppsModel();
            model.setKey(app[0]);
            model.setState(app[1]);
            apps.add(model);
        }
        WorldAppsAdapter adapter = new WorldAppsAdapter(context, apps);
        WorldAppsAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        TextView item = (TextView) row.itemView;
        adapter.onBindViewHolder(row, 0);
        assertNotNull(item.getCompoundDrawables()[0]);
        adapter.onBindViewHolder(row, 1);
        // A disabled app always gets the not-used icon.
        assertEquals(R.drawable.ic_world_not_used, shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId());
        adapter.onBindViewHolder(row, 2);
        // SHOP must leave all four compound drawables null, clearing the icon the earlier binds
        // set.
        assertArrayEquals(new Drawable[4], item.getCompoundDrawables());
    }

    @Test
    public void updateDialogIgnoreIsRememberedAndForcedUpdateCannotBeIgnored() {
        AppRun.signIn();
        setVersion(2, false);
        open();
        Dialog update = awaitUpdateDialog(1);
        View ignore = update.findViewById(R.id.btn_confirm_dialog_left);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        ignore.performClick();
        assertFalse(update.isShowing());
        // Ignoring the dialog stores version 2 as the one to skip.
        assertEquals(2L, prefs().getLong("passUpdateVersion", 0L));

        // the ignored version is checked again (its data cached again) but asks no more
        prefs().edit().putLong("appVersionCode", -1L).commit();
        open();
        AppRun.await(() -> prefs().getLong("appVersionCode", -1L) == 2L);
        // Still one update dialog: the check ran and cached version 2 again but asked nothing new.
        assertEquals(1, updateDialogs().count());

        setVersion(3, true);
        MainActivity main = open();
        Dialog forced = awaitUpdateDialog(2);
        assertEquals(View.GONE, forced.findViewById(R.id.btn_confirm_dialog_left).getVisibility());
        // A forced update hides its ignore button and cannot be cancelled.
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.btn_confirm_dialog_right).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The update button opens the download URL in an ACTION_VIEW intent.
        assertEquals(state.version.downloadUrl, view.getDataString());
    }

    private MainActivity open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    private void setVersion(long code, boolean force) {
        synchronized (state) {
            state.version.appVersionCode = code;
            state.version.isForce = force;
        }
    }

    /** Waits for the {@code nth} update dialog shown. */
    private static Dialog awaitUpdateDialog(int nth) {
        AppRun.await(() -> updateDialogs().count() == nth);
        // Reduces to the last update dialog in the shown list, which is the newest one.
        Dialog dialog = updateDialogs().reduce((a, b) -> b).get();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Stream<Dialog> updateDialogs() {
        // Every ConfirmDialog ever shown is counted, including dismissed ones. That is why counts
        // rise by one per dialog across the test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /** The tab shows the selected or normal text colour and the given icon. */
    private static void assertTab(MainActivity main, int textId, int iconId, int icon, boolean selected) {
        // Selected tabs use the 88d6f8 colour and the others 7c7eaa. The icon check compares the
        // resource the background drawable was created from.
        int colour = main.getResources().getColor(selected ? R.color.color_88d6f8 : R.color.color_7c7eaa);
        assertEquals(colour, ((TextView) main.findViewById(textId)).getCurrentTextColor());
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(iconId)).getBackground()).getCreatedFromResId());
    }
}
