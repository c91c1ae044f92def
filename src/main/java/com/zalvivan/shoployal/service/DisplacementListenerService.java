/*
 * Sticky service that listens for GPS updates, requested only when location permission is granted,
 * with a minimum distance of Config.REFRESH_SHOP_LIST_DISTANCE. Each fix tells ShopManager to
 * re-check shops and refreshes the no-GPS notification. A status other than AVAILABLE reports a
 * GPS drop to TransitionManager. Disabling the provider reports GPS switched off to
 * TransitionManager and shows the notification.
 */
package com.zalvivan.shoployal.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.bl.PermissionManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.NotificationHelper;

/**
 * Service to listen changes based on GPS.
 */
public class DisplacementListenerService extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The permission check uses the application context held in ApplicationObject, not this
        // service.
        if (PermissionManager.getInstance().isLocationPermissionGranted(ApplicationObject.applicationContext)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, Config.REFRESH_SHOP_LIST_DISTANCE, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PermissionManager.getInstance().isLocationPermissionGranted(ApplicationObject.applicationContext)) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // hell yeah, i am sticky service
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The Location itself is not forwarded; only notifyShopChange is called.
        ShopManager.getInstance().notifyShopChange();
        notifyGpsServiceMissingIfNeccessary();
    }

    @Override
    public void onStatusChanged(String s, int gpsState, Bundle bundle) {
        // Both OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE reach the default branch and count as a
        // drop.
        switch (gpsState) {
            case LocationProvider.AVAILABLE:
                break;
            default:
                TransitionManager.getInstance().gpsDropped();
                break;
        }
    }

    @Override
    public void onProviderEnabled(String s) {
        // Once the provider is on, the check below hides the no-GPS notification.
        notifyGpsServiceMissingIfNeccessary();
    }

    @Override
    public void onProviderDisabled(String s) {
        TransitionManager.getInstance().gpsSwitchedOff();
        notifyGpsServiceMissingIfNeccessary();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Notify the user if gps service is missing.
     */
    private void notifyGpsServiceMissingIfNeccessary() {
        // Reads the provider's current state, so the result is the same whichever callback
        // triggered the check.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            NotificationHelper.getInstance().showNoGpsNotification(this);
        } else {
            NotificationHelper.getInstance().hideNoGpsNotification(this);
        }
    }
}
