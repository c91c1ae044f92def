/*
 * DataCallback that also has onPreExecute, alongside the data and error callbacks.
 */
package com.zalvivan.shoployal.ui.interfaces;

public interface PreparedDataCallback<T> extends DataCallback<T> {
	public void onPreExecute();
}
