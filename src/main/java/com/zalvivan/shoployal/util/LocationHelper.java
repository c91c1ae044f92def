/*
 * Static location utilities. It picks the best cached fix across the enabled providers and
 * computes great-circle distances in metres. It also starts and stops the background location,
 * displacement and power services by explicit intent, and schedules a repeating broadcast that
 * checks on those services. Status messages go through NotificationHelper's debug method, which
 * only writes to the log.
 */
package com.zalvivan.shoployal.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.service.CoarseLocationService;
import com.zalvivan.shoployal.service.DisplacementListenerService;
import com.zalvivan.shoployal.service.PowerManagerService;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LocationHelper {
	
	/**
	 * Walks every enabled provider and keeps the fix with the smallest accuracy radius, meaning
	 * the most precise one. It returns null when no provider has a cached fix. It reads the static
	 * application context, so it must not run before that context is set.
	 */
	public static Location getLastKnownLocation() {
		Location res = null;

		LocationManager mLocationManager = (LocationManager) ApplicationObject.applicationContext
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);

		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (res == null || l.getAccuracy() < res.getAccuracy()) {
				res = l;
			}
		}
		return res;
	}

	public static LatLng getIrelandLocation() {
		return Config.MAP_DEFAULT_LOCATION;
	}

	/**
	 * Haversine formula on a 6371 km sphere, giving metres. For example, points 0.01 degrees of
	 * latitude apart give about 1112 m. el1 and el2 are both 0, so the height term adds nothing
	 * and the square root returns the haversine distance unchanged.
	 */
	public static double getDistance(LatLng firstLocation,
			LatLng secondLocation) {
		double firstLatitude = firstLocation.latitude;
		double secondLatitude = secondLocation.latitude;
		double firstLongitude = firstLocation.longitude;
		double secondLongitude = secondLocation.longitude;

		double el1 = 0;
		double el2 = 0;

		final int R = 6371; // Radius of the earth

		Double latDistance = Math.toRadians(secondLatitude
				- firstLatitude);
		Double lonDistance = Math.toRadians(secondLongitude
				- firstLongitude);
		Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(firstLatitude))
				* Math.cos(Math.toRadians(secondLatitude))
				* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double distance = R * c * 1000; // convert to meters

		double height = el1 - el2;

		distance = Math.pow(distance, 2) + Math.pow(height, 2);

		return Math.sqrt(distance);
	}

	/**
	 * Each start/stop pair builds the same explicit intent, so a stop matches the service its
	 * start launched.
	 */
	public static void startDisplacementListenerService(Context c) {
		Intent display = new Intent(c, DisplacementListenerService.class);
		c.startService(display);
	}

	public static void stopDisplacementListenerService(Context c) {
		Intent display = new Intent(c, DisplacementListenerService.class);
		c.stopService(display);
	}

	public static void startCoarseLocationService(Context c) {
		c.startService(new Intent(c, CoarseLocationService.class));
	}

	public static void stopCoarseLocationService(Context c) {
		c.stopService(new Intent(c, CoarseLocationService.class));
	}

	public static void startPowerManagentService(Context c) {
		Intent power = new Intent(c, PowerManagerService.class);
		c.startService(power);
	}

	public static void stopPowerManagentService(Context c) {
		Intent power = new Intent(c, PowerManagerService.class);
		c.stopService(power);
	}

	/**
	 * The alarm first fires now and then every ten minutes
	 * (Config.HOW_OFTER_CHECK_RUNNING_SERVICES), waking the device. It sends a broadcast with the
	 * action "ServiceCheckerReceiver". The action and request code 0 are fixed, so calling this
	 * again replaces the existing alarm rather than adding a second one.
	 */
	public static void startServiceCheckerAlarm(Context c) {
		NotificationHelper.getInstance().showUniqueDebugNotification( c, "set service checker alarm" );
		
		Intent intent = new Intent( "ServiceCheckerReceiver" );  
		PendingIntent pintent = PendingIntent.getBroadcast( c, 0, intent, 0 );   
		AlarmManager alarm = (AlarmManager)c.getSystemService( Context.ALARM_SERVICE);  
		alarm.setRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Config.HOW_OFTER_CHECK_RUNNING_SERVICES, pintent );
	}
	
	/**
	 * The answer comes from CoarseLocationService's static flag, not from the system's list of
	 * running services. The result is also written to the log.
	 */
	public static boolean isCoarseServiceRunning( Context c ) {
		boolean res = false;

		if( CoarseLocationService.isServiceRunning ) {
			res = true;
			NotificationHelper.getInstance().showUniqueDebugNotification( c, "service alert: run" );
		} else {
			NotificationHelper.getInstance().showUniqueDebugNotification( c, "service alert: not running" );
		}
		
		return res;
	}
}
