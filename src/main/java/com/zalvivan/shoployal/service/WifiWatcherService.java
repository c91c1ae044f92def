package com.zalvivan.shoployal.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.SettingsManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.NotificationHelper;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.zalvivan.shoployal.util.logs.logging.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiWatcherService extends Service {
	private WifiManager wifiManager;
	private SimpleBaseTask wifiWatcherTask;
	private List<ScanResult> scanResults;
	private BroadcastReceiver wifiScanResultReceiver;
	/**
	 * indicate the user has the wifi on in the beginning
	 */
	private boolean wifiAtStartState;
	/**
	 * Limits this service to enabling wifi once, and tells onDestroy to switch it off again;
	 * onDestroy then resets it.
	 */
	private boolean wifiAlreadySwitched;
	BroadcastReceiver wifiStateChangeReceiver;

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Start wifi watcher service");
		if (!isRunning()) {
			startWifiWatcher();
		}

		return START_STICKY;
	}

	private void startWifiWatcher() {
		wifiWatcherTask = new SimpleBaseTask() {
			@Override protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread, so the Toast and receiver registration happen on a
				// looper thread. A later start command only scans again.
				if (wifiManager == null) {
					setupWifiListener();
				}
				setupShopMacAddresses();
			}

			@Override
			public void doInBackGround() throws Exception {
			/*
			 * just wait some seconds
			 */
				SystemClock.sleep(Config.WIFI_SCAN_INTERVAL_IN_MS);
				publishProgress();
			}

			@Override protected void onProgressUpdate(Void... values) {
				wifiManager.startScan();
				super.onProgressUpdate(values);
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

		wifiWatcherTask.executeTask();
	}

	private void setupShopMacAddresses() {
		ShopManager.getInstance().getShops();
	}

	private void setupWifiListener() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Must be read before handleWifiStateChange, which may turn wifi on; reading it afterwards
		// would treat service-enabled wifi as the user's.
		wifiAtStartState = isWifiEnabled();

		// Checks right away; later calls come from the state receiver, and wifiAlreadySwitched
		// stops them enabling wifi again.
		handleWifiStateChange();

		registerWifiScanBroadcast();
		registerWifiStateWatcher();
	}

	private void registerWifiScanBroadcast() {
		wifiScanResultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				scanResults = wifiManager.getScanResults();
				Log.d("available wifis: " + scanResults);
				processScanResults();
			}
		};
		registerReceiver(wifiScanResultReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Override public void onDestroy() {
		super.onDestroy();

		if (wifiScanResultReceiver != null) {
			// Receivers are removed before wifi is switched off below, so that change does not
			// reach handleWifiStateChange.
			unregisterReceiver(wifiScanResultReceiver);
		}

		if (wifiStateChangeReceiver != null) {
			unregisterReceiver(wifiStateChangeReceiver);
		}

		turnWifiOffIfNeccessary();
		wifiAlreadySwitched = false;
	}

	/**
	 * The service turned on the wifi so it should turn it off
	 */
	private void turnWifiOffIfNeccessary() {
		// Wifi is switched off only if this service switched it on; wifi the user turned on stays
		// on.
		if (wifiAlreadySwitched) {
			wifiManager.setWifiEnabled(false);
			NotificationHelper.getInstance().hideWeStartedWifi(this);
		}
	}

	private void registerWifiStateWatcher() {
		wifiStateChangeReceiver = new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent intent) {
				handleWifiStateChange();
			}
		};

		registerReceiver(wifiStateChangeReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	private void handleWifiStateChange() {
		if (canWeTurnTheWifiOn()) {
			Toast.makeText(getApplicationContext(), R.string.wifi_disabled_making_it_enabled, Toast.LENGTH_LONG).show();
			wifiManager.setWifiEnabled(true);

			wifiAlreadySwitched = true;
			NotificationHelper.getInstance().showWeStartedWifi(this);
		} else {
			// A no-wifi notification is shown only when wifi is off and the service may not turn
			// it on; it is hidden once wifi is on.
			if (!isWifiEnabled()) {
				NotificationHelper.getInstance().showNoWifiNotification(this);
			} else {
				NotificationHelper.getInstance().hideNoWifiNotification(this);
			}
		}
	}

	private boolean canWeTurnTheWifiOn() {
		// Wifi is off now, auto-wifi is enabled in settings, this service has not switched it yet,
		// and it was off at start.
		return !wifiManager.isWifiEnabled() && SettingsManager.getInstance().getAutoWifiState() && !wifiAlreadySwitched
				&& !wifiAtStartState;
	}

	private boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	private void processScanResults() {
		if (scanResults != null) {
			List<String> macAddresses = new ArrayList<String>();
			for (ScanResult result : scanResults) {
				macAddresses.add(result.BSSID);
			}

			// The lookup narrows the shops; the inner loop pairs each shop with its scan result to
			// read the signal level.
			List<SimpleShop> shops = ShopManager.getInstance().getSimpleShopsByMacAddresses(macAddresses);

			for (SimpleShop shop : shops) {
				for (ScanResult scanResult : scanResults) {
					if (shop.wifi_mac != null && shop.wifi_mac.equals(scanResult.BSSID)) {
						// level is in dBm and negative: with wifi_strength -70, a level of -60
						// counts and -80 does not.
						if (shop.wifi_strength <= scanResult.level) {
							NotificationHelper.getInstance()
									.showUniqueDebugNotification(this, "near shop wifi(" + scanResult.level + "): " + scanResult.SSID);
							TransitionManager.getInstance().wifiTransition(shop.shop_id, scanResult.level);
						}
					}
				}
			}
		}
	}

	private boolean isRunning() {
		return wifiWatcherTask != null && wifiWatcherTask.getStatus() == AsyncTask.Status.RUNNING;
	}
}
