/*
 * Walks through the two-screen pay-password flow. CheckTraderPwdActivity verifies an SMS code, and
 * for a user who already has a password also a name and an ID number. It then starts
 * SetTraderPwdActivity for a result with request code 4102, passing those values as extras. The
 * set screen sends the new password and finishes with 4102, which the check screen passes on as
 * its own result. A TestScheduler, put in place of RxJava's computation scheduler in setUp and
 * removed in tearDown, drives click throttles and the SMS countdown; click advances it one second,
 * and requestCode runs the whole 60-second countdown.
 */
package com.brisalio.glvo.ui.setting.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.api.StubState;

/** Job 16: pay password (CheckTraderPwdActivity, then SetTraderPwdActivity). */
@RunWith(RobolectricTestRunner.class)
public class CheckTraderPwdActivityTest {
    /**
     * This ID number is stored as the user's verified identity whenever a password already exists,
     * and the reset test types it.
     */
    private static final String ID = "440306198501010016";

    /** Click throttles and the 60 s countdown run on the computation scheduler: drive it by hand. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Every computation-scheduler request returns the same TestScheduler, so time moves only
        // when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Restores the default schedulers; without this, the hand-driven clock would stay in place
        // for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void firstPayPasswordIsSetThroughBothScreens() {
        // An empty pay password leaves hasSetPayPwd false and no verified identity, which gives
        // the set title and hides the name and ID rows.
        StubState.User user = signInNewUser("13900000161", "");
        Activity check = Robolectric.buildActivity(CheckTraderPwdActivity.class).setup().get();
        assertEquals("设置交易密码", text(check, com.chen.common.R.id.tv_title_mid));
        assertEquals(user.phone, text(check, R.id.tv_check_trader_pwd_phone));
        assertEquals(View.GONE, check.findViewById(R.id.ll_check_trader_pwd_name).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.ll_check_trader_pwd_idCard).getVisibility());

        String code = requestCode(check, user.phone);
        type(check, R.id.edit_check_trader_pwd_code, code);
        IntentForResult next = next(check);
        // The same number, 4102, comes back later as the set screen's result code.
        assertEquals(4102, next.requestCode);
        assertEquals(code, next.intent.getStringExtra("code"));

        Activity set = Robolectric.buildActivity(SetTraderPwdActivity.class, next.intent).setup().get();
        assertEquals("设置交易密码", text(set, com.chen.common.R.id.tv_title_mid));
        type(set, R.id.edit_set_trader_pwd, "246810");
        type(set, R.id.edit_set_trader_confirm_pwd, "246810");
        click(set, R.id.btn_set_trader_pwd_save);
        // After the server accepts the password, the set screen finishes and also caches
        // hasSetPayPwd as true.
        AppRun.await(set::isFinishing);
        assertEquals(4102, shadowOf(set).getResultCode());
        assertEquals("246810", user.payPassword);
        assertTrue(prefs().getBoolean("hasSetPayPwd", false));

        // Handing the set screen's result back to the check screen makes it finish with the same
        // code.
        shadowOf(check).receiveResult(next.intent, 4102, null);
        assertTrue(check.isFinishing());
        assertEquals(4102, shadowOf(check).getResultCode());
    }

    @Test
    public void resetAsksForTheIdentityAndSetsTheNewPassword() {
        StubState.User user = signInNewUser("13900000162", "111111");
        Activity check = Robolectric.buildActivity(CheckTraderPwdActivity.class).setup().get();
        // With a password already set, the screen shows the reset title and asks for a name and an
        // ID number too.
        assertEquals("重置交易密码", text(check, com.chen.common.R.id.tv_title_mid));
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_check_trader_pwd_idCard).getVisibility());

        type(check, R.id.edit_check_trader_pwd_code, requestCode(check, user.phone));
        // A code alone leaves next disabled; it enables only once the name and ID number are
        // filled in as well.
        assertFalse(check.findViewById(R.id.btn_check_trader_pwd_next).isEnabled());
        type(check, R.id.edit_check_trader_pwd_name, "李四");
        type(check, R.id.edit_check_trader_pwd_idCard, ID);
        IntentForResult next = next(check);
        assertEquals("李四", next.intent.getStringExtra("name"));
        assertEquals(ID, next.intent.getStringExtra("idCard"));

        Activity set = Robolectric.buildActivity(SetTraderPwdActivity.class, next.intent).setup().get();
        type(set, R.id.edit_set_trader_pwd, "135790");
        type(set, R.id.edit_set_trader_confirm_pwd, "135790");
        click(set, R.id.btn_set_trader_pwd_save);
        AppRun.await(set::isFinishing);
        assertEquals("135790", user.payPassword);
    }

    @Test
    public void checkScreenRejectsAShortCodeABadIdCardAndAnotherIdentity() {
        StubState.User user = signInNewUser("13900000163", "111111");
        Activity check = Robolectric.buildActivity(CheckTraderPwdActivity.class).setup().get();
        String code = requestCode(check, user.phone);
        type(check, R.id.edit_check_trader_pwd_name, "李四");
        type(check, R.id.edit_check_trader_pwd_idCard, ID);

        // Three digits fail the screen's own code-format check, and the reason shows in the
        // message line.
        type(check, R.id.edit_check_trader_pwd_code, "123");
        click(check, R.id.btn_check_trader_pwd_next);
        assertEquals("验证码格式不正确", text(check, R.id.tv_check_trader_pwd_msg));

        type(check, R.id.edit_check_trader_pwd_code, code);
        // This number differs from ID only in its final character, and the screen's format check
        // refuses it.
        type(check, R.id.edit_check_trader_pwd_idCard, "440306198501010017");
        click(check, R.id.btn_check_trader_pwd_next);
        assertEquals("身份证号码格式不正确", text(check, R.id.tv_check_trader_pwd_msg));

        // A well-formed number that does not match the user's stored identity passes the local
        // checks and is refused by the server; next is tappable again afterwards and no set screen
        // has been started.
        type(check, R.id.edit_check_trader_pwd_idCard, "110101199003071233");
        click(check, R.id.btn_check_trader_pwd_next);
        AppRun.await(() -> text(check, R.id.tv_check_trader_pwd_msg).equals("身份信息与实名认证信息不一致"));
        assertTrue(check.findViewById(R.id.btn_check_trader_pwd_next).isEnabled());
        assertNull(shadowOf(check).getNextStartedActivityForResult());
    }

    @Test
    public void setScreenRejectsDifferentPasswordsAndAWrongCode() {
        StubState.User user = signInNewUser("13900000164", "");
        Activity check = Robolectric.buildActivity(CheckTraderPwdActivity.class).setup().get();
        type(check, R.id.edit_check_trader_pwd_code, requestCode(check, user.phone));
        // The real intent is copied with only the code replaced, so the server's code check is the
        // one thing that can fail.
        Intent wrongCode = new Intent(next(check).intent).putExtra("code", "000000");

        Activity set = Robolectric.buildActivity(SetTraderPwdActivity.class, wrongCode).setup().get();
        type(set, R.id.edit_set_trader_pwd, "246810");
        type(set, R.id.edit_set_trader_confirm_pwd, "246811");
        click(set, R.id.btn_set_trader_pwd_save);
        // Mismatched passwords are caught on the screen itself.
        assertEquals("两次输入的密码不一致", text(set, R.id.tv_set_trader_pwd_msg));

        type(set, R.id.edit_set_trader_confirm_pwd, "246810");
        click(set, R.id.btn_set_trader_pwd_save);
        // With matching passwords the request is sent and the server refuses the code; the screen
        // stays open, and neither the user's password nor the cached flag changes.
        AppRun.await(() -> text(set, R.id.tv_set_trader_pwd_msg).equals("短信验证码错误或已过期"));
        assertFalse(set.isFinishing());
        assertEquals("", user.payPassword);
        assertFalse(prefs().getBoolean("hasSetPayPwd", false));
    }

    /** A user of the stand-in server signed in on the app, its phone and pay-password flag cached. */
    private static StubState.User signInNewUser(String phone, String payPassword) {
        // The callback edits the server user; a non-empty password also gets the verified name and
        // ID that the reset test's identity check compares against.
        StubState.User user = AppRun.signInNewUser(phone, u -> {
            u.payPassword = payPassword;
            if (!payPassword.isEmpty()) {
                u.realName = "李四";
                u.realIdCard = ID;
            }
        });
        // The check screen displays the cached phone, so the phone is stored as well as signed in.
        AppRun.store("phone", phone);
        // The cached flag is kept in step with the server user's password.
        prefs().edit().putBoolean("hasSetPayPwd", !payPassword.isEmpty()).commit();
        return user;
    }

    /** Taps "get code", checks the countdown, and returns the code the server sent to the phone. */
    private String requestCode(Activity check, String phone) {
        click(check, R.id.tv_check_trader_pwd_code);
        TextView get = check.findViewById(R.id.tv_check_trader_pwd_code);
        // Each poll triggers the scheduler's due actions until the button shows its 60-second
        // countdown text.
        AppRun.await(() -> {
            clock.triggerActions();
            return get.getText().toString().equals("重新获取（60s）");
        });
        assertFalse(get.isEnabled());
        // Advancing a full minute ends the countdown, which re-enables the button with its plain
        // label.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        AppRun.await(get::isEnabled);
        assertEquals("重新获取", get.getText().toString());
        // The code returned is the one the server recorded as sent to this phone.
        return AppRun.server.lastSmsCode(phone);
    }

    /** Taps "next" and waits for the set-password screen to be started. */
    private IntentForResult next(Activity check) {
        click(check, R.id.btn_check_trader_pwd_next);
        // The one-element array lets the lambda hand out the intent it found.
        IntentForResult[] started = new IntentForResult[1];
        // Each poll takes the next started-for-result intent, and the first non-null one is kept.
        AppRun.await(() -> (started[0] = shadowOf(check).getNextStartedActivityForResult()) != null);
        assertEquals(SetTraderPwdActivity.class.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    /** Taps an enabled view, then lets its one-second click throttle pass. */
    private void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A disabled view would ignore the click, so the test fails here instead of later.
        assertTrue(view.isEnabled());
        view.performClick();
        // Runs the main-thread work the click queued before time moves.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One second lets the click throttle lapse, so the next click on the same view is taken.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }
}
