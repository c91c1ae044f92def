package com.zalvivan.shoployal.bl;

import android.os.Bundle;

import com.zalvivan.shoployal.ApplicationObject;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Holds the GoogleApiClient that GeofenceManager registers its fences with.
 */
public class GoogleApiClientHelper implements GoogleApiClient.ConnectionCallbacks {

    private static GoogleApiClientHelper ourInstance = new GoogleApiClientHelper();

    private GoogleApiClient googleApiClient;

    public static GoogleApiClientHelper getInstance() {
        return ourInstance;
    }

    private GoogleApiClientHelper() {
    }

    /**
     * Builds the client for the application context and makes GeofenceManager the listener of
     * shop changes, so each change re-registers the fences.
     */
    public void init() {
        googleApiClient = new GoogleApiClient.Builder(ApplicationObject.applicationContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        GeofenceManager.getInstance().init();
    }

    /**
     * The fences are registered in onConnected, once the client can take them.
     */
    public void start() {
        googleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
        ShopManager.getInstance().notifyShopChange();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
