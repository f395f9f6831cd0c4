/*
 * Drives the Mine tab of MainActivity against the stub server that AppRun holds. Each test signs
 * in its own user through newUser, opens the activity on that tab, and waits with AppRun.await
 * until the tab shows the user's data before it acts. Renames go through done, which types into
 * the nickname field and fires the keyboard's Done action. The test then reads the server's record
 * of the user to see what the app sent. Reads and writes of that record are locked on the state
 * object, which the stub server also uses.
 */
package com.brisalio.glvo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

import stub.api.StubState;

/** Job 13: the Mine tab (page 3 of MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Runs before each test, so every test in this class starts with frames paused.
     */
    @Before
    public void frames() {
        // the Home tab's bubbles float for ever: frames only as AppRun.await moves the clock on
        ShadowChoreographer.setPaused(true);
    }

    /** A user of its own, so renaming leaves the seeded one alone. */
    private static StubState.User newUser(String phone, String nickname) {
        // The returned User is the server-side record, so tests read its fields to see what the
        // app sent. The lambda only sets the starting values.
        return AppRun.signInNewUser(phone, u -> {
            u.nickname = nickname;
            u.balance = BigDecimal.TEN;
            u.power = BigDecimal.ONE;
        });
    }

    /**
     * setup() takes the activity through create, start and resume before the tab click. The tab's
     * data arrives later, so callers must await it before they read the views.
     */
    private static MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_main_mine).performClick();
        return main;
    }

    /**
     * Casts without a check: an id that is not a TextView throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text and then calling onEditorAction with IME_ACTION_DONE follows the same path
     * as the keyboard's Done key. Callers click the shown nickname first so that the edit row is
     * active.
     */
    private static void done(MainActivity main, String nickname) {
        EditText edit = main.findViewById(R.id.edit_mine_nickname);
        edit.setText(nickname);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void showsTheUserRenamesAndUploadsAnAvatar() throws Exception {
        // A different phone number per test gives each test a separate user, so no test sees
        // another's rename.
        StubState.User user = newUser("13900000131", "老名字");
        MainActivity main = openMine();
        // The phone number appearing shows that this user's data has loaded, not some earlier
        // user's.
        AppRun.await(() -> "13900000131".equals(text(main, R.id.tv_mine_phone)));
        assertEquals("老名字", text(main, R.id.tv_mine_nickname));

        main.findViewById(R.id.tv_mine_nickname).performClick();
        done(main, "新名字");
        // Waits on both sides: the server record proves the request went out, and the shown text
        // proves the tab updated afterwards.
        AppRun.await(() -> "新名字".equals(user.nickname) && "新名字".equals(text(main, R.id.tv_mine_nickname)));

        // A 40x30 PNG in the cache directory stands as the image chosen from the album.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granting storage access up front lets the avatar flow go on without stopping for a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_mine_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pic_from_album).performClick();
        // The pick request is captured rather than run, and it is answered with the file's Uri as
        // if the gallery had returned it.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // headImg takes a "files/" key once the upload is stored, and the same key indexes the
        // server's files map.
        AppRun.await(() -> user.headImg.startsWith("files/"));
        byte[] stored;
        synchronized (AppRun.server.state()) {
            stored = AppRun.server.state().files.get(user.headImg);
        }
        assertNotNull(stored);
        assertTrue(stored.length > 0);
        // The rename made earlier must still hold after the avatar upload.
        assertEquals("新名字", user.nickname);
    }

    @Test
    public void editModeEndsOnATouchElsewhereOrAnotherTab() {
        newUser("13900000132", "小橙子");
        MainActivity main = openMine();
        AppRun.await(() -> "13900000132".equals(text(main, R.id.tv_mine_phone)));
        assertEquals("小橙子", text(main, R.id.tv_mine_nickname));
        View nickname = main.findViewById(R.id.tv_mine_nickname);
        View editRow = main.findViewById(R.id.ll_mine_nickname_edit);
        EditText edit = main.findViewById(R.id.edit_mine_nickname);

        // Clicking the name swaps it for the edit row and preloads the current name. The cursor
        // sits at its end, so the selection start is 3 for the three-character name.
        nickname.performClick();
        assertEquals(View.VISIBLE, editRow.getVisibility());
        assertEquals(View.GONE, nickname.getVisibility());
        assertEquals("小橙子", edit.getText().toString());
        assertEquals(3, edit.getSelectionStart());
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1,1) sent to the activity's onTouchEvent counts as a touch outside
        // the field, and it closes edit mode.
        main.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        assertEquals(View.GONE, editRow.getVisibility());
        assertEquals(View.VISIBLE, nickname.getVisibility());

        // emptied with the delete button, then left for another tab: the shown name comes back
        nickname.performClick();
        // The delete button clears only the field; the shown nickname keeps its text.
        main.findViewById(R.id.iv_mine_nickname_delete).performClick();
        assertEquals("", edit.getText().toString());
        // Switching to the Home tab closes edit mode and puts the shown name back into the field,
        // replacing the empty text.
        main.findViewById(R.id.layout_main_home).performClick();
        assertEquals(View.GONE, editRow.getVisibility());
        assertEquals(View.VISIBLE, nickname.getVisibility());
        assertEquals("小橙子", edit.getText().toString());
    }

    @Test
    public void anUnchangedOrEmptyNameSendsNothing() throws Exception {
        StubState.User user = newUser("13900000133", "原名");
        MainActivity main = openMine();
        AppRun.await(() -> "原名".equals(text(main, R.id.tv_mine_nickname)));
        // Changing the server's copy behind the app's back exposes any request: a rename sent with
        // "原名" would overwrite this value.
        synchronized (AppRun.server.state()) {
            user.nickname = "服务器上的名字";
        }
        main.findViewById(R.id.tv_mine_nickname).performClick();
        // Done with the same name as shown should send nothing.
        done(main, "原名");
        main.findViewById(R.id.tv_mine_nickname).performClick();
        // Done with an empty name should also send nothing.
        done(main, "");
        // There is no condition to wait on when nothing should happen, so the test sleeps to give
        // a stray request time to land and then runs pending main-thread work.
        Thread.sleep(500);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("服务器上的名字", user.nickname);
        // The shown name stays as it was, and edit mode has ended in both cases.
        assertEquals("原名", text(main, R.id.tv_mine_nickname));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_mine_nickname).getVisibility());
    }
}
