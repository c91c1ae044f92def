/*
 * Converts milliseconds to whole Unix seconds by integer division, so 1999 ms gives 1.
 */
package com.zalvivan.shoployal.util;

public class TimeStampHelper {
	public static long getCurrentTimeStamp() {
		return System.currentTimeMillis() / 1000L;
	}
	
	public static long getTimeStamp( long msecondTime ) {
		return msecondTime / 1000;
	}
}
