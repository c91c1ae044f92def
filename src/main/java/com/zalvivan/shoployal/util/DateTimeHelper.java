package com.zalvivan.shoployal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Seconds since the epoch.
	 */
	public static long getSecTimeStamp() {
		return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Formats a time given in seconds since the epoch, e.g. "2016-03-01 14:05".
	 */
	public static String getDateTimeString( long seconds ) {
		return new SimpleDateFormat( DATE_TIME_FORMAT, Locale.getDefault() ).format( new Date( seconds * 1000L ) );
	}

	/**
	 * The current time to the second, e.g. "2016-03-01 14:05:09".
	 */
	public static String getCurrentTimeStamp() {
		return new SimpleDateFormat( TIME_STAMP_FORMAT, Locale.getDefault() ).format( new Date() );
	}
}
