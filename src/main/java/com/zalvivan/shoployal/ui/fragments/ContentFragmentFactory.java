/*
 * Creates a new content fragment for a given EContentType, with one case for each supported type.
 * Only MAP, OFFER and FIND receive the args bundle through setArguments, and every other type
 * ignores it. A type that has no case here throws instead of returning null.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.os.Bundle;

import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;

public class ContentFragmentFactory {
    /**
     * Builds a new instance on each call, with nothing cached, so callers always get a fresh
     * fragment with default state.
     */
    public static IContentFragment getContentFragment(EContentType eContentType, Bundle args) {
        IContentFragment fragment;

        switch (eContentType) {
            case MAP:
                MapFragment mapFragment = new MapFragment();
                // Arguments are attached before the fragment is returned, so they are available
                // when it is created.
                mapFragment.setArguments(args);
                fragment = mapFragment;
                break;
            case OFFER:
                OfferPagerFragment offerPagerFragment = new OfferPagerFragment();
                offerPagerFragment.setArguments(args);
                fragment = offerPagerFragment;
                break;
            case WATCH_LIST:
                fragment = new WatchlistFragment();
                break;
            case FAVORITE_LIST:
                fragment = new FavoritesFragment();
                break;
            case LOYALTY:
                fragment = new MyLoyaltiesFragment();
                break;
            case FIND:
                FindFragment findFragment = new FindFragment();
                findFragment.setArguments(args);
                fragment = findFragment;
                break;
            case PREFERED_CATEGORIES:
                fragment = new PreferedCategoriesFragmentV2();
                break;
            case PREFERED_SHOPS:
                fragment = new PreferedShopsFragment();
                break;
            case SHOPPING_LIST:
                fragment = new ShoplistFragment();
                break;
            case SETTINGS:
                fragment = new SettingsFragment();
                break;
            case LOYALTY_WALLET:
                fragment = new WalletFragment();
                break;
            case BARCODE_SCANNER:
                fragment = new AddCardFragment();
                break;
            case DEBUG:
                fragment = new DebugFragment();
                break;
            default:
                // Reached only for an enum value that has no case above, so any new EContentType
                // needs a case here or selecting it will throw.
                throw new RuntimeException("An ideal world, this never happens!");
        }

        return fragment;
    }
}
