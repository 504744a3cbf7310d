package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ZXing camera scanner screen (com.google.zxing.activity.CaptureActivity); the camera is a
 * device that can't be had here. A plain screen: a run plays the camera by finishing it with result 0xA1 and
 * the extras {@code qr_scan_result} (the code) and {@code type_scan_result} (its format); back cancels.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setText("将二维码放入框内，即可自动扫描");
        setContentView(hint);
    }
}
