/*
 * Contract for main content screens: report their content type and toolbar title.
 */
package com.zalvivan.shoployal.ui.interfaces;

import com.zalvivan.shoployal.bo.EContentType;

public interface IContentFragment {
	EContentType getContentType();
    String getToolbarTitle();
}
