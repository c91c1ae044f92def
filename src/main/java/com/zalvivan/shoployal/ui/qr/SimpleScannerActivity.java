package com.zalvivan.shoployal.ui.qr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;
import com.zalvivan.shoployal.ui.fragments.AddCardFragment;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera scanner. The first decoded code is returned with RESULT_OK: its text in
 * AddCardFragment.BARCODE_EXTRA_TEXT and its BarcodeFormat in AddCardFragment.BARCODE_EXTRA_FORMAT.
 */
public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private static final int REQUEST_CAMERA_PERMISSION = 104;

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);

        // Nothing else asks for the camera. After the answer the activity resumes again and
        // onResume starts the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent data = new Intent();
        data.putExtra(AddCardFragment.BARCODE_EXTRA_TEXT, result.getText());
        data.putExtra(AddCardFragment.BARCODE_EXTRA_FORMAT, result.getBarcodeFormat());
        setResult(RESULT_OK, data);
        finish();
    }
}
