/*
 * Holds the custom push-messaging permission name as a string constant.
 */
package com.zalvivan.shoployal;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE = "com.shoployalhu.permission.C2D_MESSAGE";
	}
}
