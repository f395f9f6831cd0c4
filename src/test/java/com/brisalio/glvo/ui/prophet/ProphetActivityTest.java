/*
 * Drives the forecast screen under Robolectric against AppRun.server, whose StubState holds the
 * balances and forecast token totals that the tests compare before and after a bet. Each test
 * signs in, marks the pay password as set in the "cache" preferences, and waits in openForecasts
 * until the list has bound its first row, because every flow starts by tapping that row.
 * chooseFirstItem opens the bet dialog, pressKey and its wrappers tap number-pad rows by adapter
 * position, and text reads a dialog's TextView. Dialogs are found through
 * ShadowDialog.getLatestDialog, so each assertion depends on the order in which dialogs were
 * shown.
 */
package com.brisalio.glvo.ui.prophet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.dialog.MsgDialog;
import com.brisalio.glvo.dialog.ProphetDialog;
import com.brisalio.glvo.dialog.ProphetSuccessDialog;
import com.brisalio.glvo.dialog.PwdDialog;
import com.brisalio.glvo.ui.setting.pwd.CheckTraderPwdActivity;
import com.brisalio.glvo.ui.web.WebActivity;
import com.chen.common.util.DecimalUtils;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.api.StubState;

/** Job 9: forecasts. The first item of the list is forecast 1 (three outcomes, minimum bet 10). */
@RunWith(RobolectricTestRunner.class)
public class ProphetActivityTest {
    /**
     * This is the phone that AppRun.signIn leaves signed in, and it is used to look up this user's
     * balance in the server state.
     */
    private static final String PHONE = "13800138000";
    /**
     * The shared server state is read live, which lets each test compare values before and after
     * the app's requests.
     */
    private final StubState state = AppRun.server.state();
    private ProphetActivity activity;

    @Before
    public void openForecasts() {
        AppRun.signIn();
        setHasPayPassword(true);
        // setup runs the activity through create, start and resume, so the screen has begun
        // loading its forecasts when it returns.
        activity = Robolectric.buildActivity(ProphetActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ry_prophet);
        // findViewHolderForAdapterPosition returns null until the row is bound, so the wait covers
        // both the adapter and its first laid-out row.
        AppRun.await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void subtractingFromAnEmptyAmountNegates() {
        // The assertion pins that an empty first operand counts as zero, so 0 - 5 gives "-5".
        assertEquals("-5", DecimalUtils.subtract("", "5"));
    }

    @Test
    public void betsOnAnItemWithThePayPassword() {
        BigDecimal before = state.balance(PHONE);
        BigDecimal itemTokens = state.forecasts.get(0).tokens[0];
        Dialog bet = chooseFirstItem();
        assertEquals(state.forecasts.get(0).titles[0], text(bet, R.id.tv_dialog_prophet_forecast));
        // The balance line strips trailing zeros, so a balance stored as 100.00 is expected to
        // show as 100.
        assertEquals("当前可用余额为：" + before.stripTrailingZeros().toPlainString() + "VOB，最低押注10VOB",
                text(bet, R.id.tv_dialog_prophet_balance));
        assertEquals(View.GONE, bet.findViewById(R.id.tv_dialog_prophet_buy).getVisibility());
        // Two taps of the plus-10 button make the amount 20, which is the value checked against
        // the balance and the tokens below.
        bet.findViewById(R.id.tv_dialog_prophet_plus_10).performClick();
        bet.findViewById(R.id.tv_dialog_prophet_plus_10).performClick();
        bet.findViewById(R.id.btn_dialog_prophet_confirm).performClick();
        // Confirming replaces the bet dialog with the pay-password dialog instead of stacking the
        // two.
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd instanceof PwdDialog);
        assertFalse(bet.isShowing());
        typePassword(pwd, "123456");
        // The success dialog appears only after the server has answered, so waiting for it also
        // orders the balance checks after the bet.
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof ProphetSuccessDialog);
        assertFalse(pwd.isShowing());
        // Worked example: a balance of 100 becomes 80, and the first outcome's tokens rise by the
        // same 20.
        assertEquals(before.subtract(new BigDecimal(20)), state.balance(PHONE));
        assertEquals(itemTokens.add(new BigDecimal(20)), state.forecasts.get(0).tokens[0]);
        Dialog success = ShadowDialog.getLatestDialog();
        // The end time is formatted in the device's default zone from the forecast's endAt
        // milliseconds, the same way the dialog text must be built.
        String endTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.ofInstant(
                Instant.ofEpochMilli(state.forecasts.get(0).endAt), ZoneId.systemDefault()));
        assertEquals("本次预测将在" + endTime + "后公布最终结果，请您留意查看预测结果。",
                text(success, R.id.tv_dialog_prophet_success_end_time));
        success.findViewById(R.id.tv_dialog_prophet_success_my_prophet).performClick();
        // The "my forecasts" link opens a WebActivity whose url extra ends in the Forecast route.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("#/Forecast"));
    }

    @Test
    public void amountsBelowTheMinimumOrAboveTheBalanceAreRefused() throws InterruptedException {
        BigDecimal before = state.balance(PHONE);
        Dialog bet = chooseFirstItem();
        View confirm = bet.findViewById(R.id.btn_dialog_prophet_confirm);
        // A bare point on the number pad becomes "0.".
        bet.findViewById(R.id.et_dialog_prophet_keyboard).requestFocus();
        // While the amount field has focus, the confirm button is hidden; the pad's finish key
        // brings it back.
        assertEquals(View.GONE, confirm.getVisibility());
        // Position 9 is the point key, which on an empty field gives "0.", below the minimum of
        // 10.
        pressPad(bet, 9);
        bet.findViewById(R.id.tv_dialog_prophet_keyboard_finish).performClick();
        confirm.performClick();
        assertEquals("最低押注10VOB", text(bet, R.id.tv_dialog_prophet_msg));
        assertEquals(View.VISIBLE, bet.findViewById(R.id.tv_dialog_prophet_msg).getVisibility());
        // The plus icon both hides the message and turns "0." into "1".
        bet.findViewById(R.id.iv_dialog_prophet_plus).performClick();
        assertEquals(View.GONE, bet.findViewById(R.id.tv_dialog_prophet_msg).getVisibility());
        assertEquals("1", text(bet, R.id.et_dialog_prophet_keyboard));
        Thread.sleep(600);
        // An amount of 1 is still below the minimum, so the same message stays.
        confirm.performClick();
        assertEquals("最低押注10VOB", text(bet, R.id.tv_dialog_prophet_msg));
        bet.findViewById(R.id.et_dialog_prophet_keyboard).requestFocus();
        // Position 8 is digit 9, so five presses after the existing "1" give 199999, which is more
        // than the signed-in balance.
        for (int i = 0; i < 5; i++) pressPad(bet, 8);
        bet.findViewById(R.id.tv_dialog_prophet_keyboard_finish).performClick();
        assertEquals("199999", text(bet, R.id.et_dialog_prophet_keyboard));
        Thread.sleep(600);
        confirm.performClick();
        // Too large an amount is refused in the dialog itself: no password dialog opens and the
        // balance stays untouched.
        assertEquals("VOB不足，快去“充值", text(bet, R.id.tv_dialog_prophet_msg));
        assertTrue(bet.isShowing());
        assertSame(bet, ShadowDialog.getLatestDialog());
        assertEquals(before, state.balance(PHONE));
    }

    @Test
    public void aWrongPayPasswordShowsTheServersMessageAndKeepsTheDialog() {
        BigDecimal before = state.balance(PHONE);
        Dialog bet = chooseFirstItem();
        bet.findViewById(R.id.tv_dialog_prophet_plus_10).performClick();
        bet.findViewById(R.id.btn_dialog_prophet_confirm).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        // The server rejects this password; its message arrives as a toast while the password
        // dialog stays open for another try.
        typePassword(pwd, "654321");
        AppRun.await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pwd.isShowing());
        assertEquals(before, state.balance(PHONE));
    }

    @Test
    public void withoutAPayPasswordAsksToSetOne() {
        // The preference is written after the screen opened, and it still decides that the tap
        // shows a prompt instead of the bet dialog.
        setHasPayPassword(false);
        RecyclerView list = activity.findViewById(R.id.ry_prophet);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_prophet_yes).performClick();
        // await with an always-true condition serves as a flush point before the latest dialog is
        // read.
        AppRun.await(() -> true);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof MsgDialog);
        assertEquals(activity.getString(R.string.dialog_set_pwd_msg), text(prompt, R.id.tv_dialog));
        prompt.findViewById(R.id.btn_dialog_right).performClick();
        // The right button starts CheckTraderPwdActivity for a result rather than as a plain
        // start.
        assertEquals(CheckTraderPwdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * This is the same "cache" key the screen consults when an outcome is tapped; commit writes it
     * synchronously before the next step.
     */
    private static void setHasPayPassword(boolean set) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE)
                .edit().putBoolean("hasSetPayPwd", set).commit();
    }

    /** Taps the first outcome of forecast 1 and waits for the bet dialog its detail opens. */
    private Dialog chooseFirstItem() {
        RecyclerView list = activity.findViewById(R.id.ry_prophet);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item_prophet_yes).performClick();
        // The wait is on the dialog's type, since the dialog opens only after the forecast detail
        // has been fetched.
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof ProphetDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a key of a dialog's number pad by its position (0-8 digits 1-9, 9 ".", 10 "0", 11 delete). */
    private static void pressKey(Dialog dialog, int keyboardId, int position) {
        // Pending work runs first, so a freshly shown dialog has bound its keyboard rows before
        // one is looked up.
        AppRun.await(() -> true);
        RecyclerView keyboard = dialog.findViewById(keyboardId);
        keyboard.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_item_keyboard).performClick();
    }

    private static void pressPad(Dialog bet, int position) {
        pressKey(bet, R.id.ry_dialog_prophet_keyboard, position);
    }

    private static void typePassword(Dialog pwd, String digits) {
        // '0' maps to position 10, and digits 1-9 map to 0-8: "123456" presses positions 0 through
        // 5, and "654321" presses them in reverse.
        for (char digit : digits.toCharArray()) pressKey(pwd, R.id.ry_keyboard, digit == '0' ? 10 : digit - '1');
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
