/*
 * Both methods have empty bodies, so calling either one has no effect.
 */
package com.zalvivan.shoployal.util;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

public class AnalyticsUtil {

	public static void initTracker( Activity thisActivity, String activityName ) {
	}
	
	private static void setupExceptionHandler( Tracker t, Activity thisActivity ) {
	}
}
