/*
 * Posts a debug ping notification on every broadcast. It starts the coarse location service only
 * when LocationHelper reports that the service is not running, and posts a second notification
 * when it does.
 */
package com.zalvivan.shoployal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.NotificationHelper;

/**
 * Broadcast receiver restarting CoarseLocationService if its not running.
 */
public class ServiceCheckerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.getInstance().showUniqueDebugNotification(context, "Ping: is service running?");
        // The check runs again on each broadcast, so a service stopped in the meantime is started
        // on the next one.
        if (!LocationHelper.isCoarseServiceRunning(context)) {
            NotificationHelper.getInstance().showUniqueDebugNotification(context, "not running, start");

            LocationHelper.startCoarseLocationService(context);
        }
    }
}
