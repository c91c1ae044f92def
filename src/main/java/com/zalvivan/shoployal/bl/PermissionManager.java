/*
 * Answers whether the app may use location for the given context, and keeps no state of its own.
 */
package com.zalvivan.shoployal.bl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    private static PermissionManager ourInstance = new PermissionManager();

    public static PermissionManager getInstance() {
        return ourInstance;
    }

    private PermissionManager() {
    }

    /**
     * True when fine or coarse location is granted; either one is enough for the location calls.
     */
    public boolean isLocationPermissionGranted(Context context) {
        // Fine location is checked first; coarse is checked only when fine is not granted, because
        // of the short-circuit or.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
