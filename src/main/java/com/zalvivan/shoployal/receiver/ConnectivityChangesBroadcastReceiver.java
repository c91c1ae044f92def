/*
 * Starts a sync through TransitionServiceHelper when a received broadcast finds the device online;
 * broadcasts that arrive while offline do nothing.
 */
package com.zalvivan.shoployal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvivan.shoployal.util.NetworkHelper;
import com.zalvivan.shoployal.util.TransitionServiceHelper;

public class ConnectivityChangesBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkHelper.isOnline(context)) {
            TransitionServiceHelper.startSync(context);
        }
    }
}
