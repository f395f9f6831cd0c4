/*
 * Tests phone login on LoginActivity. A new user gets a picture code, asks for an SMS code, types
 * it and ends on MainActivity with the token cached. Separate tests cover the on-device phone and
 * code rules and the server's answer to a wrong picture code. Every test opens the login screen in
 * setUp and records each controller, so tearDown can run them all through pause, stop and destroy.
 * The Rx computation scheduler is swapped for a TestScheduler, so the one-second button throttle
 * and the SMS countdown advance only when a test moves the clock.
 */
package com.brisalio.glvo.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.ui.main.MainActivity;
import com.brisalio.glvo.ui.splash.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.api.StubState;

/** Job 2: log in by phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /** The Rx clock: the buttons' one-second throttle and the SMS countdown move only when a test says. */
    private final TestScheduler clock = new TestScheduler();
    /** Touching the server first points the app at it. */
    private final StubState state = AppRun.server.state();
    /**
     * Every activity a test opens, so tearDown can take each one down in order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private LoginActivity login;

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        login = open(LoginActivity.class);
    }

    @After
    public void tearDown() {
        // Each activity is driven through pause, stop and destroy so its timers and requests end
        // with the test.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void newUserLogsInWithTheSmsCode() {
        String phone = "13912345678";
        synchronized (state) {
            // Removing the phone makes the server treat it as a user it has never seen, which is
            // what brings up the invite fields below.
            state.users.remove(phone);
        }
        // The splash is opened too, so the test can check at the end that a successful login also
        // finishes it.
        SplashActivity splash = open(SplashActivity.class);

        EditText picCode = typePhoneAndAwaitPicCode(phone);
        // The picture code is read back from the server, so the typed value is always the one it
        // issued.
        picCode.setText(AppRun.server.picCode(phone));
        TextView getCode = text(R.id.tv_login_code);
        getCode.performClick();
        // Each round of the wait moves the Rx clock on one second until the button's label ends
        // with the countdown suffix, meaning the SMS was sent and the countdown is running.
        AppRun.await(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return getCode.getText().toString().endsWith("s）");
        });
        assertFalse(getCode.isEnabled());
        // A phone the server does not know also shows the invite field and its tips.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login_invite).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_invite_tips).getVisibility());
        assertFalse(text(R.id.tv_login_invite_tips).getText().toString().isEmpty());

        // The SMS code is taken from the server's record of the last code sent to this phone.
        text(R.id.edit_login_code).setText(AppRun.server.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        AppRun.await(login::isFinishing);

        SharedPreferences cache = login.getSharedPreferences("cache", Context.MODE_PRIVATE);
        synchronized (state) {
            // Read under the state's lock because the server thread may be writing the same user.
            assertEquals(state.user(phone).token, cache.getString("token", ""));
        }
        assertEquals("MEMBER", cache.getString("userType", ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phoneAndCodeRulesShowTheirMessages() {
        tap(R.id.btn_login);
        assertMessage(login.getString(R.string.phone_null));
        // This number is rejected by the on-device phone rule with its own message, distinct from
        // the empty-phone message before it.
        text(R.id.edit_login_phone).setText("12800138000");
        tap(R.id.btn_login);
        assertMessage(login.getString(R.string.phone_error));

        // A valid phone brings up the picture code box, so the code rules after it can be reached.
        typePhoneAndAwaitPicCode("13800138000");
        tap(R.id.btn_login);
        assertMessage(login.getString(R.string.code_null));
        // A three-character code is rejected by the code rule.
        text(R.id.edit_login_code).setText("123");
        tap(R.id.btn_login);
        assertMessage(login.getString(R.string.code_error));
        // Asking for an SMS code with the picture box left empty shows the picture-code message.
        tap(R.id.tv_login_code);
        assertMessage(login.getString(R.string.graphic_code_null));
    }

    @Test
    public void wrongPictureCodeShowsTheServerMessageAndFetchesANewCode() {
        String phone = "13800138000";
        EditText picCode = typePhoneAndAwaitPicCode(phone);
        String issued = AppRun.server.picCode(phone);
        // Picks whichever of the two values differs from the issued code, so the answer is always
        // wrong. For example, an issued "0000" makes the test type "1111".
        picCode.setText("0000".equals(issued) ? "1111" : "0000");
        tap(R.id.tv_login_code);
        // The wait ends only when both the error message is shown and the server has issued a
        // picture code for the phone again.
        AppRun.await(() -> "图形验证码错误".equals(text(R.id.tv_login_msg).getText().toString())
                && AppRun.server.picCode(phone) != null);
        // The replacement code must differ from the one that was refused.
        assertNotEquals(issued, AppRun.server.picCode(phone));
        assertTrue(text(R.id.tv_login_code).isEnabled());
    }

    /** Types the phone and waits for the picture code box the server chose. */
    private EditText typePhoneAndAwaitPicCode(String phone) {
        text(R.id.edit_login_phone).setText(phone);
        // The server decides which of the three picture-code boxes is shown, so all of them are
        // checked.
        int[] inputs = {R.id.et_login_graphic_code_input1, R.id.et_login_graphic_code_input2,
                R.id.et_login_graphic_code_input3};
        // A one-element array, because the lambda below cannot assign to a local variable.
        EditText[] shown = new EditText[1];
        AppRun.await(() -> {
            for (int id : inputs) {
                // If more than one box were visible, the last visible one in the list would win.
                if (login.findViewById(id).getVisibility() == View.VISIBLE) shown[0] = (EditText) login.findViewById(id);
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private <A extends Activity> A open(Class<A> type) {
        // setup() runs the activity through create, start and resume before the test touches its
        // views.
        ActivityController<A> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
        // Passes the one-second click throttle so the next tap is handled.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // A condition that is already true makes await return after letting pending work run once,
        // so the message is updated before it is read.
        AppRun.await(() -> true);
    }

    private void assertMessage(String expected) {
        assertEquals(expected, text(R.id.tv_login_msg).getText().toString());
    }

    /**
     * The return type is inferred from the caller, so the same lookup serves both EditText and
     * TextView.
     */
    private <T extends TextView> T text(int id) {
        return login.findViewById(id);
    }
}
