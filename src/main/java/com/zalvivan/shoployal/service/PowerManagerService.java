/*
 * Watches the device's network location and stops the displacement listener service when the user
 * has not moved far enough between periodic checks. onCreate registers this service for location
 * updates, and onLocationChanged keeps the latest fix in a shared field. onStartCommand starts a
 * background task unless one is already running. The task sleeps for a fixed interval, then
 * publishes progress, which compares the stored fix with the one seen at the previous check.
 * onDestroy removes the location updates and clears the running flag, which ends the task's loop.
 */
package com.zalvivan.shoployal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.bl.PermissionManager;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.NotificationHelper;
import com.zalvivan.shoployal.util.SimpleBaseTask;

public class PowerManagerService extends Service implements LocationListener {
	/**
	 * Written by the location callback and read by the task's progress step; stays null until the
	 * first fix arrives.
	 */
	private Location currentLocation;
	private SimpleBaseTask powerManagerTask;
	/**
	 * Set when the task starts and cleared in onDestroy; the background loop runs only while it is
	 * true.
	 */
	private boolean isServiceRunning;
	private LocationManager locationManager;

	@Override
	public void onCreate() {
		super.onCreate();

		NotificationHelper.getInstance().showUniqueDebugNotification(this, "Power management service starting...");
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		if (PermissionManager.getInstance().isLocationPermissionGranted(ApplicationObject.applicationContext)) {
			// A minimum time of 0 means an update arrives as soon as the device has moved the
			// configured minimum distance.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, Config.MINIMAL_DISPLACEMENT_TO_KEEP_GPS_ALIVE, this);
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();

		if (PermissionManager.getInstance().isLocationPermissionGranted(ApplicationObject.applicationContext)) {
			locationManager.removeUpdates(this);
		}
		// Clearing the flag lets the background loop finish after its current sleep.
		isServiceRunning = false;
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isRunning()) {
			startPowerService();
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean isRunning() {
		// A task that has finished or was never created counts as not running, so the next start
		// command launches a new one.
		return powerManagerTask != null && powerManagerTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	@Override public void onLocationChanged(Location location) {
		currentLocation = location;
	}

	@Override public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override public void onProviderEnabled(String provider) {

	}

	@Override public void onProviderDisabled(String provider) {

	}

	private void startPowerService() {
		powerManagerTask = new SimpleBaseTask() {
			// Only the progress step reads or writes this field, so it keeps the fix from the
			// previous check.
			private Location previousLocation;

			@Override protected void onPreExecute() {
				super.onPreExecute();

				NotificationHelper.getInstance().showUniqueDebugNotification(PowerManagerService.this, "Power task started");
				isServiceRunning = true;
			}

			@Override
			public void doInBackGround() throws Exception {
				while (isServiceRunning) {
					SystemClock.sleep(Config.CHECK_LOCATION_INTERVAL_IN_MS);
					publishProgress();
				}
			}

			@Override protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				if (currentLocation == null) {
					NotificationHelper.getInstance().showUniqueDebugNotification(PowerManagerService.this,
							"Power task, there is no location stored...");
				} else {
					// The first fix only seeds the comparison, so no stop decision is made on that
					// check.
					if (previousLocation == null) {
						previousLocation = currentLocation;
						NotificationHelper.getInstance().showUniqueDebugNotification(PowerManagerService.this, "Prev location was null");
					} else {
						NotificationHelper.getInstance().showUniqueDebugNotification(PowerManagerService.this,
								"Power task updated, displacement: " + previousLocation.distanceTo(currentLocation));

						// For example, with a threshold of 50 m, a move of 30 m since the last
						// check stops the listener service, and a move of 80 m leaves it running.
						if (previousLocation.distanceTo(currentLocation) < Config.MINIMAL_DISPLACEMENT_TO_KEEP_GPS_ALIVE) {
							LocationHelper.stopDisplacementListenerService(PowerManagerService.this);
							NotificationHelper.getInstance().showUniqueDebugNotification(PowerManagerService.this,
									"User did not move. Stop gps service");
						}
						// Each check compares against the fix from the check just before it, not
						// against the first fix.
						previousLocation = currentLocation;
					}
				}
			}

			@Override
			public void onResult() {

			}

			@Override
			public void onError(Exception e) {

			}

			@Override
			public void onAfterAll() {

			}
		};

		powerManagerTask.executeTask();
	}
}
