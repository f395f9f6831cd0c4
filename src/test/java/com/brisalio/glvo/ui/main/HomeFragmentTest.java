/*
 * Tests the Home tab of MainActivity: the balance and power shown, diamond bubbles that raise the
 * balance, the red-packet dialog across a round's states, and the first-open, 24-hour and
 * seven-day gift dialogs. Each test signs in a fresh user through user(), optionally fixes the
 * server's clock with at(), then opens MainActivity with start(). The test then waits on screen or
 * server state through AppRun.await. Choreographer frames are paused so the endless bubble
 * animation advances only with those waits. The After method dismisses every dialog, destroys
 * every started activity and clears the fixed clock, so no timer or request reaches the next test.
 */
package com.brisalio.glvo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.adapter.RankingListAdapter;
import com.brisalio.glvo.dialog.InviteDialog;
import com.brisalio.glvo.dialog.RedPacketDialog;
import com.brisalio.glvo.dialog.RemedyDialog;
import com.brisalio.glvo.dialog.RemedyFirstDialog;
import com.brisalio.glvo.dialog.RemedyGiftDialog;
import com.brisalio.glvo.ui.sign.SignActivity;
import com.brisalio.glvo.ui.web.WebActivity;
import com.chen.network.bean.RankingListModel;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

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

import stub.api.StubState;

/** Jobs 5, 6 and 7: the Home tab, the red packet, the first-open and daily gift dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final String TITLE = "每天10点、20点准时开抢，记得定好闹钟哦~";
    /**
     * Static because start() is static. close() empties it after each test, so it never carries
     * controllers between tests.
     */
    private static final List<ActivityController<MainActivity>> STARTED = new ArrayList<>();
    private final StubState s = AppRun.server.state();

    @Before
    public void frames() {
        // the bubbles float for ever: frames only as AppRun.await moves the looper's clock on
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        // nothing of this test may touch the next one's looper (dialog timers, requests, countdowns)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        for (ActivityController<MainActivity> controller : STARTED) controller.pause().stop().destroy();
        STARTED.clear();
        synchronized (s) {
            // Clearing the fixed time returns the server to its real clock for the next test.
            s.fixedNow = null;
        }
    }

    @Test
    public void homeShowsTheBalanceAndATappedDiamondRaisesIt() {
        // Balance 100 plus the diamond "2.25", tapped below as bubble 1, gives 102.25. That sum is
        // expected both on screen and on the server.
        StubState.User u = user("13900000051", false, "1.5", "2.25");
        MainActivity main = start();
        assertEquals("VOB  100", text(main, R.id.tv_home_vob));
        assertEquals("挖矿动力  10", text(main, R.id.tv_home_power));
        AppRun.await(() -> bubbles(main).size() == 2);
        bubbles(main).get(1).performClick();
        // The screen total changes at once on the tap. The server's copy is awaited next because
        // it updates later.
        assertEquals("VOB  102.25", text(main, R.id.tv_home_vob));
        AppRun.await(() -> balance(u).equals("102.25"));
        // One of the two diamonds is left on the server after the tap.
        assertEquals(1, u.diamonds.size());
    }

    @Test
    public void aRedPacketGrabbedInARoundShowsItsAmount() {
        StubState.User u = user("13900000061", false);
        // Five minutes into the 10:00 round, so the grab button becomes enabled once the dialog
        // loads.
        at(LocalDate.of(2030, 1, 10), "10:05");
        RedPacketDialog dialog = openRedPacket(start());
        assertEquals(TITLE, text(dialog, R.id.tv_dialog_red_packet_title));
        View grab = dialog.findViewById(R.id.btn_dialog_red_packet);
        AppRun.await(grab::isEnabled);
        grab.performClick();
        AppRun.await(() -> "8.88".equals(text(dialog, R.id.tv_dialog_red_packet_success_vob_tip)));
        assertEquals("≈0.88CNY", text(dialog, R.id.tv_dialog_red_packet_success_money_tip));
        // The server balance of 100 plus the 8.88 grabbed gives 108.88.
        assertEquals("108.88", balance(u));
    }

    @Test
    public void aFirstOpenShowsTheRemedyThenTheInviteDialog() {
        StubState.User u = user("13900000071", true);
        MainActivity main = start();
        // A user flagged as opening for the first time gets the first-open dialog before anything
        // else. Its button leads on to the invite dialog.
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof RemedyFirstDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_remedy_first).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof InviteDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_invite).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The invite link carries the user's own token at its end.
        assertTrue(url, url.endsWith("#/Invitation?InvitationToken=" + u.token));
        // the first open holds the daily gift back
        assertTrue(u.signIns.isEmpty());
    }

    @Test
    public void aRecycledRankingRowShowsOnlyItsOwnPlace() {
        RankingListModel ranking = new RankingListModel();
        List<RankingListModel.Power> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) list.add(ranking.new Power());
        Context context = RuntimeEnvironment.getApplication();
        RankingListAdapter adapter = new RankingListAdapter(context, list);
        // One holder is bound to several positions in turn, as a RecyclerView does when it
        // recycles rows. Each bind must therefore clear what the one before it set.
        RankingListAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        TextView place = row.itemView.findViewById(R.id.tv_item_ranking_list_num);
        adapter.onBindViewHolder(row, 4);
        // Binding position 4 first, then 0, checks that the first place shows a background and no
        // number, whatever the row showed before.
        adapter.onBindViewHolder(row, 0);
        assertEquals("", place.getText().toString());
        assertNotNull(place.getBackground());
        adapter.onBindViewHolder(row, 3);
        // Position 3 shows its place number 4 and must drop the background left from position 0.
        assertEquals("4", place.getText().toString());
        assertNull(place.getBackground());
    }

    @Test
    public void atMostTenDiamondsShowAndTheRestComeWhenAllAreTaken() {
        // Twelve diamonds from 1 to 12. Only the first ten are shown at once.
        StubState.User u = user("13900000052", false, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
        MainActivity main = start();
        AppRun.await(() -> bubbles(main).size() == 10);
        for (TextView bubble : bubbles(main)) bubble.performClick();
        // 1 + 2 + ... + 10 = 55, and 100 + 55 = 155.
        assertEquals("VOB  155", text(main, R.id.tv_home_vob));
        // Once all ten are taken, the remaining diamonds 11 and 12 appear in their original order.
        AppRun.await(() -> bubbles(main).size() == 2 && "11".contentEquals(bubbles(main).get(0).getText()));
        assertEquals("12", bubbles(main).get(1).getText().toString());
        AppRun.await(() -> balance(u).equals("155"));
    }

    @Test
    public void theRedPacketTitleCountdownAndEndedTip() {
        user("13900000062", false);
        LocalDate day = LocalDate.of(2030, 1, 11);
        at(day, "09:00");
        MainActivity main = start();
        RedPacketDialog dialog = openRedPacket(main);
        assertEquals(TITLE, text(dialog, R.id.tv_dialog_red_packet_title));
        // From 09:00 the next round at 10:00 is exactly one hour away, hence " 01:00:00". The
        // button stays disabled until then.
        AppRun.await(() -> " 01:00:00".equals(text(dialog, R.id.tv_dialog_red_packet_countdown)));
        assertFalse(dialog.findViewById(R.id.btn_dialog_red_packet).isEnabled());
        dialog.findViewById(R.id.iv_dialog_red_packet_close).performClick();
        assertFalse(dialog.isShowing());
        // all 100 taken 90.5 s into the round
        StubState.Round round = new StubState.Round();
        // The round starts at 10:00 local time. emptiedAt, 90 500 ms later, marks when the last
        // packet was taken.
        round.start = LocalDateTime.of(day, LocalTime.of(10, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        round.emptiedAt = round.start + 90_500;
        synchronized (s) {
            s.rounds.put(day + " 10:00", round);
        }
        at(day, "10:05");
        long later = System.currentTimeMillis() + 1100;
        // Waits a little over a second of the device clock so the dialog's timers can act on the
        // newly fixed time.
        AppRun.await(() -> System.currentTimeMillis() > later);
        openRedPacket(main);
        // 90.5 s is shown as 1 minute 30 seconds, so the half second is dropped. The same dialog
        // object is reused, so the earlier reference still reads the new text.
        assertEquals("100个红包，1分钟30秒被抢光", text(dialog, R.id.tv_dialog_red_packet_fail_tip));
        assertEquals("手慢了，红包被抢光了", text(dialog, R.id.tv_dialog_red_packet_wait_tip));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_red_packet).getVisibility());
    }

    @Test
    public void aGrabTooEarlyIsRetriedUntilTheRoundOpens() {
        StubState.User u = user("13900000063", false);
        LocalDate day = LocalDate.of(2030, 1, 12);
        // Two seconds before the round, so the grab reaches the server before its clock allows
        // one.
        at(day, "09:59:58");
        RedPacketDialog dialog = openRedPacket(start());
        View grab = dialog.findViewById(R.id.btn_dialog_red_packet);
        AppRun.await(grab::isEnabled);
        grab.performClick();
        // the server answers 4009 while its clock stands before 10:00
        long later = System.currentTimeMillis() + 1200;
        AppRun.await(() -> System.currentTimeMillis() > later);
        // After the refusal the dialog shows its waiting tip and the balance is still 100.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_dialog_red_packet_wait_tip).getVisibility());
        assertEquals("100", balance(u));
        // Moving the server clock past 10:00 lets a retried grab succeed without another tap.
        at(day, "10:00:01");
        AppRun.await(() -> "8.88".equals(text(dialog, R.id.tv_dialog_red_packet_success_vob_tip)));
        assertEquals("108.88", balance(u));
    }

    @Test
    public void theDailyGiftIsAskedOnlyAfter24Hours() {
        StubState.User u = user("13900000072", false);
        at(LocalDate.of(2030, 1, 16), "12:00");
        // One hour in milliseconds: 3 600 000.
        long hour = 3600_000;
        // A last gift request 23 hours ago is under 24 hours, so start() must neither sign in nor
        // show the gift dialog.
        requestGiftTime(System.currentTimeMillis() - 23 * hour);
        start();
        long later = System.currentTimeMillis() + 1000;
        AppRun.await(() -> System.currentTimeMillis() > later);
        assertTrue(u.signIns.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RemedyDialog);

        // 25 hours ago is past the limit. A new start therefore signs in today and shows the daily
        // dialog.
        requestGiftTime(System.currentTimeMillis() - 25 * hour);
        start();
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof RemedyDialog);
        Dialog remedy = ShadowDialog.getLatestDialog();
        assertEquals("动力值+2", text(remedy, R.id.tv_dialog_remedy_power));
        assertTrue(u.signIns.containsKey("2030-01-16"));
        // The dialog closes by itself, so the test waits for that instead of tapping it.
        AppRun.await(() -> !remedy.isShowing());
    }

    @Test
    public void aSevenDayRunGetsTheGiftDialogThatOpensSignIn() {
        StubState.User u = user("13900000073", false);
        LocalDate day = LocalDate.of(2030, 1, 15);
        at(day, "12:00");
        synchronized (s) {
            // January 9 to 14 are six signed-in days. Today's sign-in on the 15th makes seven,
            // which brings the seven-day gift dialog instead of the plain daily one.
            for (int d = 9; d < 15; d++) u.signIns.put(day.withDayOfMonth(d).toString(), "NORMAL");
        }
        MainActivity main = start();
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof RemedyGiftDialog);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("动力值+10", text(gift, R.id.tv_dialog_remedy_gift_power));
        assertEquals("您已连续签到7天，恭喜您获得7天礼包！", text(gift, R.id.tv_dialog_remedy_gift_day));
        // The gift button closes the dialog and opens SignActivity.
        gift.findViewById(R.id.btn_dialog_remedy_gift).performClick();
        assertFalse(gift.isShowing());
        assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user of its own on the server, signed in on the device. */
    private StubState.User user(String phone, boolean firstOpen, String... diamonds) {
        // Every user starts with balance 100 and power 10, which fixes the "VOB  100" and "挖矿动力
        // 10" texts. Each diamond id combines the phone and the value, so ids are unique within
        // one user.
        StubState.User u = AppRun.signInNewUser(phone, user -> {
            user.userNum = phone;
            user.balance = new BigDecimal("100");
            user.power = new BigDecimal("10");
            user.firstOpen = firstOpen;
            for (String value : diamonds) {
                StubState.Diamond d = new StubState.Diamond();
                d.id = phone + "-" + value;
                d.diamond = value;
                d.typeEnum = "NORMAL";
                user.diamonds.add(d);
            }
        });
        // Stored on the device beside the sign-in.
        AppRun.store("userType", "MEMBER");
        return u;
    }

    private void at(LocalDate day, String time) {
        synchronized (s) {
            // Every server reply is then computed as if it were this local time on that day.
            s.fixedNow = LocalDateTime.of(day, LocalTime.parse(time));
        }
    }

    private static void requestGiftTime(long time) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE)
                .edit().putLong("requestGiftTime", time).commit();
    }

    private String balance(StubState.User u) {
        synchronized (s) {
            // stripTrailingZeros followed by toPlainString makes equal values compare as the same
            // text. For example, 102.250 becomes "102.25", and 100, which stripTrailingZeros turns
            // into 1E+2, comes out as "100".
            return u.balance.stripTrailingZeros().toPlainString();
        }
    }

    private static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        STARTED.add(controller);
        MainActivity main = controller.get();
        // The VOB text is filled only once the home data has arrived, so callers get a loaded
        // screen.
        AppRun.await(() -> text(main, R.id.tv_home_vob).length() > 0);
        return main;
    }

    private static RedPacketDialog openRedPacket(MainActivity main) {
        View icon = main.findViewById(R.id.iv_home_red_packet);
        // The red-packet icon appears only after the home data loads.
        AppRun.await(() -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        // Only a RedPacketDialog that is actually showing counts. A dismissed one stays in the
        // shown list and would match too early.
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog && ShadowDialog.getLatestDialog().isShowing());
        return (RedPacketDialog) ShadowDialog.getLatestDialog();
    }

    /** The diamond bubbles on screen (the wait bubble carries no position tag). */
    private static List<TextView> bubbles(MainActivity main) {
        ViewGroup view = main.findViewById(R.id.bubble_view_home);
        List<TextView> list = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // Only enabled children tagged with an Integer count, so a bubble that is no longer
            // enabled drops out of the list.
            if (child.getTag() instanceof Integer && child.isEnabled()) list.add((TextView) child);
        }
        return list;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
