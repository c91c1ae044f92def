/*
 * Third tutorial page: only inflates fragment_tutorial3; both setup hooks are left empty, so
 * nothing is wired.
 */
package com.zalvivan.shoployal.ui.tutorial;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;

public class Page3Fragment extends ShopLoyalBaseFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial3;
    }

    @Override
    protected void acquireReferences() {
    }

    @Override
    protected void onFragmentLoadFinished() {
    }
}
