/*
 * Tests the feedback screen, which uploads each picked image to the server as soon as it is chosen
 * and sends the typed text with the uploaded names on submit. pickImage answers the album pick
 * with a small PNG it writes itself, then finds the new upload by comparing the server's file keys
 * before and after. submit reads back the suggestion the server stored. item measures and lays out
 * the image grid by hand so its rows exist to be tapped, and the "(n/3)" counter text shows how
 * many images are held.
 */
package com.brisalio.glvo.ui.setting.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Job 15: feedback with images. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity feedback;

    @Before
    public void open() {
        AppRun.signIn();
        // Storage permissions are granted on the application before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) feedback.findViewById(id)).getText().toString();
    }

    private View item(int position, int id) {
        RecyclerView list = feedback.findViewById(R.id.ry_feedback);
        // Each call measures and lays out the grid at 1080 by 400 pixels, so rows added since the
        // last call also exist before one is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps the add slot, picks the album and answers the pick with a PNG the test made. */
    private String pickImage(int slot) throws IOException {
        Set<String> before;
        synchronized (AppRun.server.state()) {
            // A copy of the file keys is taken under the state lock before the pick, to compare
            // against afterwards.
            before = new HashSet<>(AppRun.server.state().files.keySet());
        }
        File png = new File(feedback.getCacheDir(), "pic" + slot + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 30 by 20 bitmap written as PNG gives the picker result a real image file to point
            // at.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        item(slot, R.id.ib_item_feedback_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pic_from_album).performClick();
        // The album choice starts an activity for a result, and receiveResult answers it with the
        // file's Uri as if a picture had been chosen.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The counter shows slot + 1 once the upload is done: slot 0 waits for "（1/3张图片）".
        String count = "（" + (slot + 1) + "/3张图片）";
        AppRun.await(() -> count.equals(text(R.id.tv_feedback_image_size)));
        synchronized (AppRun.server.state()) {
            Set<String> added = new HashSet<>(AppRun.server.state().files.keySet());
            added.removeAll(before);
            // The one key present now but not before is the uploaded image's name; if no key were
            // new, next() would throw NoSuchElementException.
            return added.iterator().next();
        }
    }

    private Map<String, String> submit(String suggestion) {
        List<Map<String, String>> stored = AppRun.server.state().suggestions;
        int before;
        synchronized (AppRun.server.state()) {
            before = stored.size();
        }
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(suggestion);
        feedback.findViewById(R.id.btn_feedback).performClick();
        // The screen finishes only after the server has stored the suggestion, so the size check
        // below can run right away.
        AppRun.await(feedback::isFinishing);
        synchronized (AppRun.server.state()) {
            assertEquals(before + 1, stored.size());
            // The new entry sits at the old size because the server appends each suggestion.
            return stored.get(before);
        }
    }

    @Test
    public void aSuggestionWithOneImageReachesTheServer() throws IOException {
        assertEquals("（0/3张图片）", text(R.id.tv_feedback_image_size));
        String url = pickImage(0);
        Map<String, String> sent = submit("页面加载太慢");
        // The phone comes from the AppRun.signIn session, not from anything typed on the screen.
        assertEquals("13800138000", sent.get("phone"));
        assertEquals("页面加载太慢", sent.get("suggestion"));
        // Every picture name is followed by a comma, so a single image gives "name,".
        assertEquals(url + ",", sent.get("pics"));
        AppRun.await(() -> "您的宝贵意见提交成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void submitNeedsNonBlankTextAndTheCounterTurnsRedAt400() {
        EditText input = feedback.findViewById(R.id.et_feedback);
        View submit = feedback.findViewById(R.id.btn_feedback);
        TextView counter = feedback.findViewById(R.id.tv_feedback);
        input.setText("   ");
        // Blank text disables submit, yet the counter still counts every character including
        // spaces, so three spaces show 3/400.
        assertFalse(submit.isEnabled());
        assertEquals("3/400", counter.getText().toString());
        input.setText(" a ");
        assertTrue(submit.isEnabled());

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 399; i++) text.append('x');
        input.setText(text);
        // At 399 characters the counter keeps color_7c7eaa, and reaching the 400 limit switches it
        // to color_ec3d52.
        assertEquals(feedback.getResources().getColor(R.color.color_7c7eaa), counter.getCurrentTextColor());
        input.setText(text.append('x'));
        assertEquals("400/400", counter.getText().toString());
        assertEquals(feedback.getResources().getColor(R.color.color_ec3d52), counter.getCurrentTextColor());
    }

    @Test
    public void threeImagesFillTheSlotsAndDeletingOneBringsTheAddSlotBack() throws IOException {
        String first = pickImage(0);
        pickImage(1);
        String third = pickImage(2);
        RecyclerView list = feedback.findViewById(R.id.ry_feedback);
        // Three images fill all three slots, so no add slot remains and the last item shows a
        // delete icon.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(2, R.id.iv_item_feedback_delete).getVisibility());

        item(1, R.id.iv_item_feedback_delete).performClick();
        assertEquals("（2/3张图片）", text(R.id.tv_feedback_image_size));
        // Deleting one image leaves two images plus the restored add slot, so the count stays 3
        // and slot 2 has no delete icon.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, item(2, R.id.iv_item_feedback_delete).getVisibility());

        // Only the kept images are sent, first then third, each followed by a comma.
        assertEquals(first + "," + third + ",", submit("两张图").get("pics"));
    }
}
