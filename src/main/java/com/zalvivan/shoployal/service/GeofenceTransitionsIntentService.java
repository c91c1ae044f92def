/*
 * Handles geofencing event intents. For enter and exit transitions it parses each triggering
 * geofence's request id as a shop id, looks up the SimpleShop and reports the enter or exit to
 * TransitionManager. A static count of entered geofences decides which services run. Above zero,
 * the Wi-Fi search runs and the power-management service is stopped; at zero, the reverse. Events
 * with an error are only logged.
 */
package com.zalvivan.shoployal.service;

import android.app.IntentService;
import android.content.Intent;

import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.NotificationHelper;
import com.zalvivan.shoployal.util.WifiServiceHelper;
import com.zalvivan.shoployal.util.logs.logging.Log;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Geofence transitions intent service responds when geofence enter or exit happens.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    private static Set<Integer> notificationIds = new HashSet<>();
    /**
     * Static count of geofences currently entered; it lasts only as long as the process and never
     * goes below zero.
     */
    private static int geofenceCount;

    public GeofenceTransitionsIntentService() {
        super("SHOPLOYAL_GEOFENCE");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            Log.d("GEOFENCE FAILED");
        } else {
            int transition = event.getGeofenceTransition();
            switch (transition) {
                // Enter and exit share one loop; the transition value is passed on to choose the
                // handling.
                case Geofence.GEOFENCE_TRANSITION_ENTER:
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    final List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
                    for (Geofence geofence : triggeringGeofences) {
                        // Request ids must be numeric strings; a non-numeric id throws
                        // NumberFormatException.
                        int shopId = Integer.parseInt(geofence.getRequestId());
                        SimpleShop shop = ShopManager.getInstance().getSimpleShopById(shopId);
                        // Geofences whose shop id ShopManager does not know are skipped.
                        if (shop != null) {
                            handleGeofenceTrainsition(shop, transition);
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Handle geofence enter and exit event
     *
     * @param shopItem Simple shop item which has provided in server side geofence.
     */
    private void handleGeofenceTrainsition(SimpleShop shopItem, int transition) {
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            TransitionManager.getInstance().enterTransition(shopItem.shop_id);
            Log.d("GEOFENCE ENTER");
            // Example: two enters then one exit leave 1, so the Wi-Fi search keeps running; a
            // further exit brings it to 0 and stops the search.
            geofenceCount++;
            NotificationHelper.getInstance().showUniqueDebugNotification(this, "Geofence entered: " +
                    ShopManager.getInstance().getShopById(shopItem.shop_id).name);
            checkWifiService();
        }
        if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Exit is reported with null coordinates, while LocationPingService passes the
            // coordinates it collected.
            TransitionManager.getInstance().exitTransition(shopItem.shop_id, null);
            Log.d("GEOFENCE EXIT");
            // Clamped at zero, so an exit with no matching enter, such as one after a process
            // restart resets the static count, cannot make it negative.
            geofenceCount = geofenceCount > 0 ? geofenceCount - 1 : 0;
            NotificationHelper.getInstance().showUniqueDebugNotification(this, "Geofence exit: " +
                    ShopManager.getInstance().getShopById(shopItem.shop_id).name);
            checkWifiService();
        }
    }

    /**
     * Checks and start/stop the wifi service if it is neccessary.
     */
    private void checkWifiService() {
        // Called after every enter and exit, so the services always reflect the current count.
        if (geofenceCount > 0) {
            WifiServiceHelper.startSearch(this);
            LocationHelper.stopPowerManagentService(this);
        } else {
            WifiServiceHelper.stopSearch(this);
            LocationHelper.startPowerManagentService(this);
        }
    }
}
