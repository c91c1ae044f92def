package com.zalvivan.shoployal.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;

/**
 * Pages of the offers: all, accepted and declined, each an OffersFragment with the matching
 * "offer_filter_type". Optional arguments: "offer_id_extra" is handed to every page, and
 * "offer_filter_type" selects the page shown first.
 */
public class OfferPagerFragment extends ShopLoyalBaseFragment implements IContentFragment {

    /**
     * Page titles; the position of a page is its offer_filter_type (0 = all, 1 = accepted, 2 =
     * declined).
     */
    private static final int[] PAGE_TITLES = {
            R.string.offer_pager_title_all,
            R.string.offer_pager_title_accepted,
            R.string.offer_pager_title_declined};

    private ViewPager vpOffers;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_offer_pager;
    }

    @Override
    protected void acquireReferences() {
        vpOffers = (ViewPager) rootView.findViewById(R.id.vp_offer_pager);
    }

    @Override
    protected void onFragmentLoadFinished() {
        // The pages are nested fragments, so they live in the child fragment manager. The adapter
        // calls setMenuVisibility(true) on the page shown, which loads that page's offers.
        vpOffers.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putInt("offer_filter_type", position);
                if (getArguments() != null) {
                    args.putSerializable("offer_id_extra", getArguments().getSerializable("offer_id_extra"));
                }
                OffersFragment offersFragment = new OffersFragment();
                offersFragment.setArguments(args);
                return offersFragment;
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });

        if (getArguments() != null) {
            vpOffers.setCurrentItem(getArguments().getInt("offer_filter_type", 0));
        }
    }

    @Override
    public EContentType getContentType() {
        return EContentType.OFFER;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.offers_fragment_title);
    }
}
