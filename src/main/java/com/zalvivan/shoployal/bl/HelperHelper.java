/*
 * Shows a help dialog whose text matches the screen identified by a content type.
 */
package com.zalvivan.shoployal.bl;

import android.app.Activity;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.EContentType;

public class HelperHelper {

    public static void showHelperDialogByContentType(EContentType contentType, Activity activity){

        // The app name is the fallback text for any content type that has no case below.
        int resId=R.string.app_name;

        // Each case only picks a string resource, and the dialog is shown once after the switch,
        // e.g. LOYALTY_WALLET picks help_wallet. A null contentType throws NullPointerException
        // here.
        switch (contentType){
            case MAP:
                resId = R.string.help_description_map;
                break;
            case SETTINGS:
                resId = R.string.help_description_settings;
                break;
            case OFFER:
                resId = R.string.help_description_offers;
                break;
            case WATCH_LIST:
                resId = R.string.help_description_watchlist;
                break;
            case FAVORITE_LIST:
                resId = R.string.help_description_favorites;
                break;
            case LOYALTY:
                resId = R.string.help_description_loyalty;
                break;
            case FIND:
                resId = R.string.help_description_find;
                break;
            case PREFERED_CATEGORIES:
                resId = R.string.help_description_prefered_categories;
                break;
            case PREFERED_SHOPS:
                resId = R.string.help_description_prefered_shop;
                break;
            case SHOPPING_LIST:
                resId = R.string.help_shopping_list;
                break;
            case LOYALTY_WALLET:
                resId = R.string.help_wallet;
                break;
            case BARCODE_SCANNER:
                resId = R.string.help_scanner;
                break;
        }

        ShopLoyalDialogHelper.showHelpDialog(activity, resId);
    }
}
