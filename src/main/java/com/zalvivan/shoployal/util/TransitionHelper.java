package com.zalvivan.shoployal.util;

import com.zalvivan.shoployal.bo.ETransitionType;

public class TransitionHelper {
	/**
	 * The match is exact and case-sensitive. Unknown names throw IllegalArgumentException and null
	 * throws NullPointerException.
	 */
	public static ETransitionType parseTransitionType( String string ) {
		return ETransitionType.valueOf(string);
	}
}
