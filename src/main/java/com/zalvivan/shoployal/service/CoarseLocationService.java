/*
 * Sticky service that listens for network-provider location updates. For each fix it asks
 * ShopManager how far the nearest shop is. At or within Config.DISTANCE_TO_GET_FINE_LOCATION it
 * starts the displacement listener service; otherwise it stops it. Creating the service also
 * starts the power-management service. The static isServiceRunning flag is set in onCreate and
 * cleared in onDestroy.
 */
package com.zalvivan.shoployal.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.zalvivan.shoployal.bl.PermissionManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.NotificationHelper;

/**
 * Service to listen the location based on mobile network or wi-fi.
 */
public class CoarseLocationService extends Service implements LocationListener {
    /**
     * Static flag that lives only as long as the process; it is true between onCreate and
     * onDestroy.
     */
    public static boolean isServiceRunning = false;

    private LocationManager locationManager;



    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.getInstance().showUniqueDebugNotification(this, "coarse location service oncreate");
        isServiceRunning = true;
        LocationHelper.startPowerManagentService(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (PermissionManager.getInstance().isLocationPermissionGranted(this)) {
            // Uses a minimum time of 0 ms and a minimum distance of
            // Config.REFRESH_COARSE_DISTANCE. Without the permission no updates are requested, and
            // the service stays up without receiving fixes.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, Config.REFRESH_COARSE_DISTANCE, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isServiceRunning = false;
        if (PermissionManager.getInstance().isLocationPermissionGranted(this)) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hell yeah, i am sticky service
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The distance is treated as metres, both in the debug text and in the threshold
        // comparison.
        double nearestShop = ShopManager.getInstance().getNearestShopDistance(location);
        NotificationHelper.getInstance().showUniqueDebugNotification(this, "Nearest shop: " + nearestShop + " m");

        if (shouldStartGpsService(nearestShop)) {
            NotificationHelper.getInstance().showUniqueDebugNotification(this, "Start using gps");
            LocationHelper.startDisplacementListenerService(this);
        } else {
            NotificationHelper.getInstance().showUniqueDebugNotification(this, "No need gps, stopping service...");
            LocationHelper.stopDisplacementListenerService(this);
        }
    }

    private boolean shouldStartGpsService(double nearestShopInMeter) {
        // Equality counts as near: a distance exactly equal to the threshold starts GPS.
        return nearestShopInMeter <= Config.DISTANCE_TO_GET_FINE_LOCATION;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
