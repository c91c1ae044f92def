/*
 * Rounds a numeric string to at most two decimals. For example, "12.345" becomes 1234.5, rounds to
 * 1235 and gives "12.35". "2.5" gives "2.5", with no padding. Text that does not parse gives "0".
 */
package com.zalvivan.shoployal.util;

public class PriceHelper {
	public static String roundTo2Decimal( String nr ) {
		String res = "0";
		
		double number = 0;
		try {
			number = Double.valueOf( nr );
			res = String.valueOf( Math.round(number * 100) / 100.0 );
		} catch( NumberFormatException e ) {
		}		
		
		return res;
	}
}
