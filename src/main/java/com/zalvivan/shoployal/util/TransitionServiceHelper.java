/*
 * Starts TransitionSyncService when a sync is needed and keeps the last sync time in shared
 * preferences. isSyncNeeded returns true, so every startSync call launches the service.
 */
package com.zalvivan.shoployal.util;

import android.content.Context;
import android.content.Intent;

import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.service.TransitionSyncService;

public class TransitionServiceHelper {
	public static void startSync( Context c ) {
		if( isSyncNeeded() ) {
			Intent msgIntent = new Intent( c, TransitionSyncService.class );
			c.startService( msgIntent );
		}
	}
	
	/**
	 * The time is saved in milliseconds under TransitionManager's preference key.
	 */
	public static void saveLastSyncTime() {
		SharedPreferencesConnector.getInstance().saveLong( TransitionManager.PREFERENCE_LAST_SYNC_TIME, System.currentTimeMillis() );
	}
	
	/**
	 * Returns 0 when no sync time has ever been saved.
	 */
	public static long getLastSyncTime() {
		return SharedPreferencesConnector.getInstance().getLong( TransitionManager.PREFERENCE_LAST_SYNC_TIME, 0L );
	}
	
	public static boolean isSyncNeeded() {
		return true;
	}
}
