package com.zalvivan.shoployal.util;

public class StringHelper {
	/**
	 * Whitespace-only text such as " " does not count as empty.
	 */
	public static boolean isEmpty( String text ) {
		return text==null || text.length()==0;
	}
}
