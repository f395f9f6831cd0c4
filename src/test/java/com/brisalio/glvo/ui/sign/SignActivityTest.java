/*
 * Tests the sign-in calendar against a server day frozen at 15 May 2024 with a known set of signed
 * days. openSignIn seeds that state under the lock before signing in, and unfreezeClock clears it.
 * tapDay turns a day number into a touch at its calendar cell: tapping a signed day or today opens
 * nothing, while a missed day asks to be remedied for 5 VOB. The server's answers show up as the
 * streak text, toasts and the gift grid. The last test drives SignGiftAdapter directly, binding
 * one row to different gifts in turn.
 */
package com.brisalio.glvo.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.adapter.SignGiftAdapter;
import com.chen.network.bean.SignInDashboardModel;
import com.haibin.calendarview.CalendarView;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.api.StubState;

/** Job 8: sign-in calendar. The server's day is fixed at 15 May 2024; 6-11, 13 and 14 are signed. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
    private static final String PHONE = "13800138000";
    private final StubState state = AppRun.server.state();
    private SignActivity activity;

    @Before
    public void openSignIn() {
        // The state is reset and seeded under the lock before signIn and the activity's first
        // load, so the screen shows exactly this month.
        synchronized (state) {
            state.fixedNow = LocalDateTime.of(2024, 5, 15, 10, 0);
            state.user(PHONE).signIns.clear();
            state.user(PHONE).giftsTaken.clear();
            // Day 12 is left out, which makes it the one missed day before today.
            for (int day : new int[] {6, 7, 8, 9, 10, 11, 13, 14}) {
                state.user(PHONE).signIns.put(String.format("2024-05-%02d", day), "NORMAL");
            }
        }
        AppRun.signIn();
        activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        // Waiting for the month title means the dashboard has loaded before any test starts.
        AppRun.await(() -> "2024年5月".equals(text(R.id.tv_sign_date)));
    }

    @After
    public void unfreezeClock() {
        synchronized (state) {
            // Clearing fixedNow returns the server to the real clock for later tests.
            state.fixedNow = null;
        }
    }

    @Test
    public void showsTheMonthAndMarksEachDay() {
        assertEquals("您已连续签到8天", text(R.id.tv_sign_day));
        assertEquals("每日签到动力值+2，距下次礼包还有5天", text(R.id.tv_sign_reward));
        assertEquals(state.conf.getAsJsonObject("signIn").get("rule").getAsString(), text(R.id.tv_sign_rule_list));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.ry_sign_gift)).getAdapter().getItemCount());
        // This is the latest dialog before any tap; tapping a signed day must leave it the latest.
        Dialog loading = ShadowDialog.getLatestDialog();
        tapDay(13);
        assertSame(loading, ShadowDialog.getLatestDialog());
        // Day 12 is missed, so a remedy confirmation appears.
        tapDay(12);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("补签", ((TextView) dialog.findViewById(R.id.tv_confirm_dialog_title)).getText().toString());
        assertEquals("补签需消耗5VOB，确认补签吗？",
                ((TextView) dialog.findViewById(R.id.tv_confirm_dialog_content)).getText().toString());
        // The left button closes the dialog without remedying.
        dialog.findViewById(R.id.btn_confirm_dialog_left).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void remedyingAMissedDayChargesAndReloads() {
        BigDecimal before = state.balance(PHONE);
        tapDay(12);
        // The right button confirms the remedy, which charges 5 and reloads the dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_right).performClick();
        // Day 12 joins the other signed days, and the streak rises from 8 to 9.
        AppRun.await(() -> "您已连续签到9天".equals(text(R.id.tv_sign_day)));
        assertEquals("REMEDY", state.user(PHONE).signIns.get("2024-05-12"));
        assertEquals(before.subtract(new BigDecimal(5)), state.balance(PHONE));
        // Days 6 through 12 now run seven in a row, which earns the seven-day gift the toast
        // reports.
        assertEquals("你已连续签到7天，恭喜您获得7天礼包！", ShadowToast.getTextOfLatestToast());
        Dialog asked = ShadowDialog.getLatestDialog();
        // A remedied day is no longer missed, so tapping it again opens nothing.
        tapDay(12);
        assertSame(asked, ShadowDialog.getLatestDialog());
        // The seven-day gift it made takeable is taken from the grid.
        RecyclerView gifts = activity.findViewById(R.id.ry_sign_gift);
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.await(() -> "连续签到礼包领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state.user(PHONE).giftsTaken.contains("2024-05 CUMULATIVE"));
        // The gift pays the 5 back, so the balance returns to its value before the remedy.
        assertEquals(before, state.balance(PHONE));
        // The grid reloads after the claim, so the row is looked up again on each poll.
        AppRun.await(() -> gifts.findViewHolderForAdapterPosition(0) != null && "已领取".equals(((TextView)
                gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_sign_gift_sign)).getText()));
    }

    @Test
    public void theCurrentDayIsNeverRemedied() throws InterruptedException {
        BigDecimal before = state.balance(PHONE);
        Dialog loading = ShadowDialog.getLatestDialog();
        tapDay(15);
        // Today is not offered for a remedy from the calendar.
        assertSame(loading, ShadowDialog.getLatestDialog());
        // Even marked as missed (as a stale load would leave it), confirming sends nothing.
        activity.markRecord(2024, 5, 15, "PASS_NOT");
        tapDay(15);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog_right).performClick();
        // Gives any reply a second of real time to arrive before checking that nothing changed.
        Thread.sleep(1000);
        AppRun.await(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Confirming on today sends nothing: no toast, no record and no charge.
        assertFalse(state.user(PHONE).signIns.containsKey("2024-05-15"));
        assertEquals(before, state.balance(PHONE));
    }

    @Test
    public void aRecycledGiftRowShowsAndClaimsOnlyItsOwnGift() {
        SignInDashboardModel dashboard = new SignInDashboardModel();
        SignInDashboardModel.Gift open = dashboard.new Gift();
        open.setState("NULL");
        open.setPower(3);
        open.setToken(2);
        SignInDashboardModel.Gift blocked = dashboard.new Gift();
        blocked.setState("NOT_ALLOW");
        blocked.setToken(5);
        SignInDashboardModel.Gift taken = dashboard.new Gift();
        taken.setState("TAKED");
        taken.setPower(3);
        List<SignInDashboardModel.Gift> claimed = new ArrayList<>();
        // The three gifts are one open to take with both power and tokens, one blocked, and one
        // already taken.
        SignGiftAdapter adapter = new SignGiftAdapter(activity, Arrays.asList(open, blocked, taken));
        adapter.setListener((view, gift) -> claimed.add(gift));
        // One holder is created and bound to each position in turn, as a recycled row would be.
        SignGiftAdapter.ViewHolder row = adapter.onCreateViewHolder(activity.findViewById(R.id.ry_sign_gift), 0);
        View mask = row.itemView.findViewById(R.id.iv_item_sign_gift_mask);

        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // Binding the blocked gift after the open one must clear the open state: the power block
        // hides and the mask shows.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.rl_item_sign_gift_power).getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());
        // A blocked gift ignores taps.
        row.itemView.performClick();
        assertTrue(claimed.isEmpty());

        adapter.onBindViewHolder(row, 0);
        // Rebinding to the open gift must undo the blocked state: the mask hides, and both badges
        // show because power and tokens are both set.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.rl_item_sign_gift_power).getVisibility());
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_item_sign_gift_power_bg).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_item_sign_gift_vob_bg).getVisibility());
        row.itemView.performClick();
        // Only a takeable gift reaches the listener, and it receives its own gift object.
        assertEquals(Arrays.asList(open), claimed);

        adapter.onBindViewHolder(row, 2);
        // A taken gift ignores taps too, so the list still holds only the open gift.
        row.itemView.performClick();
        assertEquals(Arrays.asList(open), claimed);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a day of May 2024 (the month starts on a Wednesday) on the calendar's grid. */
    private void tapDay(int day) {
        CalendarView calendar = activity.findViewById(R.id.calendar_view);
        // May 2024 starts on a Wednesday, column 3 of a Sunday-first grid, so day d sits at cell d
        // + 2: day 12 is cell 14, column 0 of row 2.
        int cell = 3 + day - 1;
        // Columns share the calendar's width equally, and rows are taken as 48 dp high.
        float width = calendar.getWidth() / 7f;
        float height = 48 * calendar.getResources().getDisplayMetrics().density;
        // The touch lands at the cell's centre: for day 12, x is half a column width and y is 2.5
        // row heights.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (cell % 7 + 0.5f) * width, (cell / 7 + 0.5f) * height, 0));
        AppRun.await(() -> true);
    }
}
