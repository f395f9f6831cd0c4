/*
 * Robolectric tests of WebActivity and the JsPresenter it registers on its page under the name
 * "android". Each test builds the activity from an intent of extras (url, isShowTitle, titleText,
 * isBack) and reaches the shadow of the system WebView inside the X5 view through web(). It then
 * either reads what the page loaded and evaluated, or calls bridge methods and checks what
 * follows. Those checks cover the activities started, the results handled, the tab switched to,
 * and the photos uploaded to AppRun.server and handed back to the page through collect().
 */
package com.brisalio.glvo.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brisalio.glvo.AppRun;
import com.brisalio.glvo.R;
import com.brisalio.glvo.presenter.JsPresenter;
import com.brisalio.glvo.ui.certification.UserDateActivity;
import com.brisalio.glvo.ui.main.MainActivity;
import com.brisalio.glvo.ui.setting.pwd.CheckTraderPwdActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;


/** Job 18: web pages and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void frames() {
        // the Home tab's bubbles float for ever: frames only as AppRun.await moves the clock on
        ShadowChoreographer.setPaused(true);
    }

    /** The system WebView the X5 view falls back to, inside the OrdinaryWebView with this id. */
    public static ShadowWebView web(View root, int ordinaryId) {
        // The inner webView_ordinary id is looked up only within the given container, so the right
        // page is found when a screen holds several containers. The cast holds only while getView
        // gives the system WebView; otherwise it throws ClassCastException.
        com.tencent.smtt.sdk.WebView x5 = root.findViewById(ordinaryId).findViewById(R.id.webView_ordinary);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    private static WebActivity open(Intent extras) {
        // The extras intent has no component until setClass points it at WebActivity.
        extras.setClass(RuntimeEnvironment.getApplication(), WebActivity.class);
        // setup takes the activity through create, start, resume and visible, so its page is
        // loaded before the test reads it.
        return Robolectric.buildActivity(WebActivity.class, extras).setup().get();
    }

    @Test
    public void opensTheUrlWithTitleAndBridge() {
        WebActivity web = open(new Intent().putExtra("url", "https://h5.webapp.example/mine/#/richInfo")
                .putExtra("isShowTitle", true).putExtra("titleText", "关于我们"));
        ShadowWebView page = web(web.getWindow().getDecorView(), R.id.webView);
        // The url extra is loaded exactly as given, fragment included.
        assertEquals("https://h5.webapp.example/mine/#/richInfo", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("android") instanceof JsPresenter);
        assertEquals("关于我们", ((TextView) web.findViewById(R.id.tv_title_mid)).getText().toString());
        // isShowTitle set to true makes the title bar visible; without it the bar is GONE, as the
        // next test checks.
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_web).getVisibility());
    }

    @Test
    public void backGoesToThePageAndResultsReloadOrOpenSettings() {
        AppRun.signIn();
        WebActivity web = open(new Intent().putExtra("url", "https://h5.webapp.example/#/exam").putExtra("isBack", true));
        ShadowWebView page = web(web.getWindow().getDecorView(), R.id.webView);
        assertEquals(View.GONE, web.findViewById(R.id.title_web).getVisibility());
        // With isBack set, back is handed to the page as goBack("") instead of closing the screen,
        // so the activity stays open.
        web.onBackPressed();
        AppRun.await(() -> "javascript:goBack(\"\")".equals(page.getLastEvaluatedJavascript()));
        assertFalse(web.isFinishing());

        // authentication and updatePayPwd come back with 4099 (reload) and 4102 (account settings)
        JsPresenter android = (JsPresenter) page.getJavascriptInterface("android");
        ShadowActivity shadow = shadowOf(web);
        android.authentication();
        // peek leaves the intent queued and the get that follows removes it, so the second request
        // is later read on its own.
        AppRun.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult certification = shadow.getNextStartedActivityForResult();
        assertEquals(UserDateActivity.class.getName(), certification.intent.getComponent().getClassName());
        // receiveResult delivers 4099 as the result code, not the request code, and the activity
        // answers by reloading the page exactly once.
        shadow.receiveResult(certification.intent, 4099, null);
        assertEquals(1, page.getReloadInvocations());
        android.updatePayPwd();
        AppRun.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payPwd = shadow.getNextStartedActivityForResult();
        assertEquals(CheckTraderPwdActivity.class.getName(), payPwd.intent.getComponent().getClassName());
        // Result code 4102 makes the activity start a new WebActivity; it is read here without
        // waiting, so that start happens within receiveResult.
        shadow.receiveResult(payPwd.intent, 4102, null);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), settings.getComponent().getClassName());
        // The signed-in user's token and userType go into the query, placed before the
        // #/settingAccount fragment.
        assertTrue(settings.getStringExtra("url").endsWith("?token=token-13800138000&userType=NORMAL#/settingAccount"));
    }

    @Test
    public void bridgeOpensAPageWithTheToken() {
        AppRun.signIn();
        WebActivity web = open(new Intent().putExtra("url", "https://h5.webapp.example/"));
        JsPresenter android = (JsPresenter) web(web.getWindow().getDecorView(), R.id.webView).getJavascriptInterface("android");
        ShadowActivity shadow = shadowOf(web);
        // enterExam starts a new WebActivity whose url puts index.html and the query before the
        // #/exam fragment, with isBack set and a bar colour.
        android.enterExam();
        AppRun.await(() -> shadow.peekNextStartedActivity() != null);
        Intent exam = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("https://h5.webapp.example/index.html?token=token-13800138000&userType=NORMAL#/exam", exam.getStringExtra("url"));
        assertTrue(exam.getBooleanExtra("isBack", false));
        assertEquals("#4863FE", exam.getStringExtra("barColor"));
    }

    @Test
    public void aNumberFromThePageOpensTheDialerAndPlacesNoCall() {
        // CALL_PHONE is granted, yet the bridge starts ACTION_DIAL, which only opens the dialer
        // and places no call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        WebActivity web = open(new Intent().putExtra("url", "https://h5.webapp.example/"));
        JsPresenter android = (JsPresenter) web(web.getWindow().getDecorView(), R.id.webView).getJavascriptInterface("android");
        android.callPhone("4001234567");
        AppRun.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number 4001234567 reaches the intent as tel:+4001234567, with a plus added in front.
        assertEquals("tel:+4001234567", dial.getDataString());
    }

    @Test
    public void goTransactionSwitchesToTheOtcTabAndClosesTheRest() {
        AppRun.signIn();
        // goTransaction acts on a running MainActivity, so one is built and its tabs are laid out
        // before the web screen opens over it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.await(() -> main.findViewById(R.id.webView_deal) != null); // the tabs' first layout
        WebActivity web = open(new Intent().putExtra("url", "https://h5.webapp.example/"));
        JsPresenter android = (JsPresenter) web(web.getWindow().getDecorView(), R.id.webView).getJavascriptInterface("android");
        ViewPager pager = main.findViewById(R.id.scrollViewPager_main);
        // The pager starts on item 0; the bridge call moves it to item 1 and finishes the web
        // screen, while the main screen stays open.
        assertEquals(0, pager.getCurrentItem());
        android.goTransaction();
        AppRun.await(() -> pager.getCurrentItem() == 1);
        assertTrue(web.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void albumAndCameraPhotosAreUploadedAndHandedToThePage() throws Exception {
        AppRun.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WebActivity web = open(new Intent().putExtra("url", "https://h5.webapp.example/"));
        ShadowWebView page = web(web.getWindow().getDecorView(), R.id.webView);
        JsPresenter android = (JsPresenter) page.getJavascriptInterface("android");
        android.callAlbum();
        // This is read without waiting, so callAlbum starts the pick intent at once, with request
        // code 4097.
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(4097, pick.requestCode);
        // A real 40 by 30 PNG in the cache dir gives the upload a file to read through the
        // returned Uri.
        File photo = new File(web.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertUploadedAndHanded(page, null);

        // the camera writes its photo through the FileProvider Uri it is handed
        String albumJs = page.getLastEvaluatedJavascript();
        android.callAndroid();
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's tv_dialog_pic_from_photo entry starts ACTION_IMAGE_CAPTURE with request
        // code 4096.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pic_from_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(4096, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString(), output.toString().startsWith("content://provider.example/camera_photos/"));
        // The test plays the camera's part, writing a PNG to the output Uri through the content
        // resolver.
        try (OutputStream out = web.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data intent, so the photo can only come from the output Uri handed
        // out earlier.
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertUploadedAndHanded(page, albumJs);
    }

    /** The page's collect(prefix,url) call after previousJs, for a JPEG the server stored. */
    private static void assertUploadedAndHanded(ShadowWebView page, String previousJs) throws Exception {
        // Waits until the page has evaluated a script other than previousJs; a null previousJs, as
        // for the album, lets any script through.
        AppRun.await(() -> page.getLastEvaluatedJavascript() != null && !page.getLastEvaluatedJavascript().equals(previousJs));
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:collect(") && js.endsWith(")"));
        // "javascript:collect(" is 19 characters, so substring(19, length - 1) leaves the argument
        // list. Wrapped in brackets, it parses as a JSON array. Its first string, for example
        // "base,path", splits at the comma into the prefix and the stored file's url.
        String[] value = new JSONArray("[" + js.substring(19, js.length() - 1) + "]").getString(0).split(",");
        // The prefix must be the mock server's base url.
        assertEquals(AppRun.server.baseUrl(), value[0]);
        String url = value[1];
        synchronized (AppRun.server.state()) {
            // The uploaded bytes are looked up by the url the page was handed, read while holding
            // the state object's lock.
            byte[] uploaded = AppRun.server.state().files.get(url);
            // The photos were written as PNG, so a JPEG start of FF D8 shows the app re-encoded
            // them before sending.
            assertEquals((byte) 0xFF, uploaded[0]); // compressed to JPEG before the upload
            assertEquals((byte) 0xD8, uploaded[1]);
        }
    }
}
