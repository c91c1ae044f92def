/*
 * Starts or stops WifiWatcherService with an explicit intent and then writes a log line through
 * NotificationHelper's debug method. Stopping a service that is not running has no effect.
 */
package com.zalvivan.shoployal.util;

import android.content.Context;
import android.content.Intent;

import com.zalvivan.shoployal.service.WifiWatcherService;

public class WifiServiceHelper {
	public static void startSearch( Context c ) {
		Intent intent = new Intent(c, WifiWatcherService.class );
		c.startService( intent );
		NotificationHelper.getInstance().showUniqueDebugNotification( c, "start wifi service" );
	}
	
	public static void stopSearch( Context c ) {
		Intent intent = new Intent(c, WifiWatcherService.class );
		c.stopService( intent );
		NotificationHelper.getInstance().showUniqueDebugNotification( c, "stop wifi service" );
	}
}
