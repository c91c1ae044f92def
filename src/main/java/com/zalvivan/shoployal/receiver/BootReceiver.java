/*
 * On any received broadcast, restarts location tracking unless FirstRunManager still reports a
 * first run. It shows a debug notification, starts the coarse location service and schedules the
 * service-checker alarm, in that order.
 */
package com.zalvivan.shoployal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvivan.shoployal.bl.FirstRunManager;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.NotificationHelper;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While FirstRunManager reports a first run, nothing is started here.
        if(!FirstRunManager.getInstance().isFirstRun()) {
            NotificationHelper.getInstance().showUniqueDebugNotification(context, "Shoployal boot completed");
            LocationHelper.startCoarseLocationService(context);
            LocationHelper.startServiceCheckerAlarm(context);
        }
    }
}
