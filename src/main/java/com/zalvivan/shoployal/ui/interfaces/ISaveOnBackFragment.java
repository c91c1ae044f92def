/*
 * Single-method contract for fragments that can persist their state through save().
 */
package com.zalvivan.shoployal.ui.interfaces;

public interface ISaveOnBackFragment {
	void save();
}
