/*
 * Stand-in for zxinglibrary's QR-code CaptureActivity (not served by Maven Central; scanning needs
 * a camera): opens and at once finishes with RESULT_CANCELED, so no code is returned.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
