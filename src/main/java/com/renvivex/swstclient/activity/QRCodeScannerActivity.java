/*
 * Shows a full-screen QrScanView whose delegate is this activity. The camera and spotting start in
 * onStart and the camera stops in onStop, so scanning runs only while the screen is visible;
 * onDestroy then releases the view. A decoded text ends the activity with the result, while a
 * camera error shows a toast and finishes without setting one.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renvivex.swstclient.R;
import com.renvivex.swstclient.view.QrScanView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Scans a QR code with the camera and returns its text (result code 2, extra "scanner_result").
 */
public class QRCodeScannerActivity extends Activity implements QRCodeView.Delegate {
    private QrScanView scanView;

    /**
     * Callers receive the text in onActivityResult under the request code they pass here,
     * alongside result code 2.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QRCodeScannerActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanView = new QrScanView(this, null);
        scanView.setDelegate(this);
        setContentView(scanView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanView.startCamera();
        scanView.startSpot();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // A null decode is ignored and the activity stays open.
        if (result == null) {
            return;
        }
        setResult(2, new Intent().putExtra("scanner_result", result));
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        finish();
    }
}
