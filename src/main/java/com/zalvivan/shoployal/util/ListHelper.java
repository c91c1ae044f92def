/*
 * Converts id lists between their Integer and String forms and tests whether a list has entries.
 */
package com.zalvivan.shoployal.util;

import java.util.ArrayList;
import java.util.List;

public class ListHelper {
	/**
	 * A null list, or a null element, throws NullPointerException; the element fails when it is
	 * unboxed for toString.
	 */
	public static ArrayList<String> getStringIdList( List<Integer> datas ) {
		ArrayList<String> convertedList = new ArrayList<String>();
		for( Integer i:datas	) {
			convertedList.add( Integer.toString( i ) );
		}
		
		return convertedList;
	}
	
	/**
	 * Entries that do not parse become 0, e.g. ["7", "x"] gives [7, 0]. A null entry also becomes
	 * 0, because parseInt(null) throws NumberFormatException.
	 */
	public static ArrayList<Integer> getIntegerIdList( List<String> datas ) {
		ArrayList<Integer> convertedList = new ArrayList<Integer>();
		for( String i:datas	) {
			convertedList.add( tryToParseInt( i ) );
		}
		return convertedList;
	}
	
	private static int tryToParseInt(String i) {
		int res = 0;
		try {
			res = Integer.parseInt(i);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Null and empty both give false.
	 */
	public static boolean isListFilled( List data ) {
		return data!=null && data.size()>0;
	}
}
