/*
 * Payload-free callback reporting whether an operation succeeded or failed.
 */
package com.zalvivan.shoployal.ui.interfaces;

public interface ResultCallback {
	public void onSuccess();
	public void onFailed();
}
