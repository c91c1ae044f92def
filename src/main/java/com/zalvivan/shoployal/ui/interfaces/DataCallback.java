/*
 * Async callback receiving loaded data, or the exception when loading fails.
 */
package com.zalvivan.shoployal.ui.interfaces;

public interface DataCallback<T> {
	void onDataArrived(T data);
	void onError(Exception e);
}
