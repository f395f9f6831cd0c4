/*
 * Drives real-name certification from end to end. UserDateActivity starts
 * IdCardCertificationActivity for a result. The form sends the name and ID number to the server,
 * finishes with a result code, and the data screen shows the certified name and number once it
 * receives that result. A second test checks that a too-short number is rejected on the device and
 * that a number the server refuses leaves the form open. Clicks pass through a one-second throttle
 * on the Rx computation scheduler, which the tests replace with a hand-driven TestScheduler.
 */
package com.brisalio.glvo.ui.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.api.StubState;

/** Job 17: real-name certification (UserDateActivity, then IdCardCertificationActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserDateActivityTest {

    /** Click throttles run on the computation scheduler: drive it by hand. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Every computation-scheduler request now gets the one TestScheduler, so throttle windows
        // pass only when click() advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // The handler is cleared after each test so the shared Rx plugin state does not leak into
        // other test classes.
        RxJavaPlugins.reset();
    }

    @Test
    public void certifiesThroughBothScreensAndShowsTheData() {
        StubState.User user = signInUncertifiedUser("13900000171");
        // Before certification the data screen shows its "not certified" message and hides the
        // name row.
        Activity data = Robolectric.buildActivity(UserDateActivity.class).setup().get();
        assertEquals(View.VISIBLE, data.findViewById(R.id.tv_user_data_no_certification_msg).getVisibility());
        assertEquals(View.GONE, data.findViewById(R.id.tv_user_data_name).getVisibility());

        click(data, R.id.layout_user_data_idCard_certification);
        // Tapping the certification row must start the form for a result. The captured intent is
        // reused below to build the form and to deliver its result back.
        IntentForResult started = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(IdCardCertificationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4099, started.requestCode);

        Activity form = Robolectric.buildActivity(IdCardCertificationActivity.class, started.intent).setup().get();
        // The submit button stays disabled until both fields are filled. click() asserts it is
        // enabled after the two type() calls.
        assertFalse(form.findViewById(R.id.btn_idCard_certification).isEnabled());
        type(form, R.id.edit_idCard_certification_name, "王五");
        type(form, R.id.edit_idCard_certification_idCard, "110105200001010024");
        click(form, R.id.btn_idCard_certification);
        // Submission goes to the server, so the test waits until the form finishes. It then checks
        // the result code, the toast and the user record on the server.
        AppRun.await(form::isFinishing);
        assertEquals(4099, shadowOf(form).getResultCode());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王五", user.realName);
        assertEquals("110105200001010024", user.realIdCard);

        // Hands the form's result code to the data screen. The screen then sets the same code as
        // its own result and redraws in its certified state.
        shadowOf(data).receiveResult(started.intent, 4099, null);
        assertEquals(4099, shadowOf(data).getResultCode());
        assertEquals(View.GONE, data.findViewById(R.id.tv_user_data_no_certification_msg).getVisibility());
        assertEquals("已认证", text(data, R.id.tv_user_data_idCard_certification));
        assertEquals("真实姓名：王五", text(data, R.id.tv_user_data_name));
        assertEquals("身份证号码：110105200001010024", text(data, R.id.tv_user_data_idCard));
        Spanned name = (Spanned) ((TextView) data.findViewById(R.id.tv_user_data_name)).getText();
        // The coloured span must start right after the label prefix, so only the name itself is
        // coloured. For example, a five-character prefix gives a span start of 5.
        assertEquals("真实姓名：".length(), name.getSpanStart(name.getSpans(0, name.length(), ForegroundColorSpan.class)[0]));

        click(data, R.id.layout_user_data_idCard_certification);
        // Once the user is certified, tapping the row starts nothing.
        assertEquals(null, shadowOf(data).getNextStartedActivityForResult());
    }

    @Test
    public void aShortNumberAndTheServersRefusalAreShown() {
        StubState.User user = signInUncertifiedUser("13900000172");
        Activity form = Robolectric.buildActivity(IdCardCertificationActivity.class).setup().get();
        type(form, R.id.edit_idCard_certification_name, "王五");
        // Fourteen digits fail the on-device format check, so the message appears right after the
        // click without a server round trip.
        type(form, R.id.edit_idCard_certification_idCard, "11010520000101");
        click(form, R.id.btn_idCard_certification);
        assertEquals("身份证号码格式不正确", text(form, R.id.tv_idCard_certification_msg));

        // Sixteen digits pass the local check and reach the server, which refuses them. The test
        // therefore waits for the server's message instead of asserting at once.
        type(form, R.id.edit_idCard_certification_idCard, "1101052000010100");
        click(form, R.id.btn_idCard_certification);
        AppRun.await(() -> text(form, R.id.tv_idCard_certification_msg).equals("身份证号码格式错误"));
        // After a refusal the button is enabled again, the form stays open and the server record
        // keeps its real name unchanged.
        assertTrue(form.findViewById(R.id.btn_idCard_certification).isEnabled());
        assertFalse(form.isFinishing());
        assertEquals("", user.realName);
    }

    /** A new user of the stand-in server, signed in on the app with no real name cached. */
    private static StubState.User signInUncertifiedUser(String phone) {
        // The empty setup callback leaves the new user exactly as signInNewUser creates them.
        return AppRun.signInNewUser(phone, user -> { });
    }

    /** Taps an enabled view, then lets its one-second click throttle pass. */
    private void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Failing here, rather than silently clicking a disabled view, shows when a form rule is
        // still blocking submission.
        assertTrue(view.isEnabled());
        view.performClick();
        // Runs the work the click posted to the main looper before the throttle window is moved
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        // Moves past the one-second throttle so the next click on the same view is not swallowed.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
