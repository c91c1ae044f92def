package com.zalvivan.shoployal.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the application's activities.
 */
public class ShoployalBaseActivity extends AppCompatActivity {

    /**
     * Request code of the location permission request; FirstRunActivity.onRequestPermissionsResult
     * waits for it.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 103;

    /**
     * Asks for fine and coarse location together. The answer arrives in onRequestPermissionsResult
     * with REQUEST_LOCATION_PERMISSION.
     */
    protected void askLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }
}
