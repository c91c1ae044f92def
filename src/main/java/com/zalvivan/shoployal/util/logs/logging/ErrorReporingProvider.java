/*
 * Holds one process-wide IErrorReporter; registering again replaces it, and getReporter returns
 * null until one is registered.
 */
package com.zalvivan.shoployal.util.logs.logging;

public class ErrorReporingProvider {

	private static IErrorReporter mReporter = null;

	public static void registerReporter(IErrorReporter reporter) {
		mReporter = reporter;
	}
	
	public static IErrorReporter getReporter() {
		return mReporter;
	}
    
    
}
