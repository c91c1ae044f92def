/*
 * Builds the navigation drawer entries, each pairing a label string, an icon and the content type
 * that the entry stands for.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.DrawerMenuItem;
import com.zalvivan.shoployal.bo.EContentType;

import java.util.ArrayList;

public class DrawerMenuHelper {

    public static ArrayList<DrawerMenuItem> getMenuItems(){

        // A new list is built on every call, so a caller can change it without affecting other
        // callers; the add order below is the list order.
        ArrayList<DrawerMenuItem> drawerMenuItems = new ArrayList<DrawerMenuItem>();

        drawerMenuItems.add(new DrawerMenuItem(R.string.drawer_menu_settings, R.drawable.menu_settings, EContentType.SETTINGS));
        drawerMenuItems.add(new DrawerMenuItem(R.string.drawer_menu_map, R.drawable.menu_map, EContentType.MAP));
        drawerMenuItems.add(new DrawerMenuItem(R.string.drawer_menu_offer, R.drawable.menu_offer, EContentType.OFFER));
        drawerMenuItems.add(new DrawerMenuItem(R.string.drawer_menu_favourite_list, R.drawable.menu_favorites, EContentType.FAVORITE_LIST));
        drawerMenuItems.add(new DrawerMenuItem(R.string.drawer_menu_loyalty, R.drawable.menu_loyalty, EContentType.LOYALTY));
        drawerMenuItems.add(new DrawerMenuItem(R.string.drawer_menu_shoppinglist, R.drawable.shoping_list_icon, EContentType.SHOPPING_LIST));
        drawerMenuItems.add(new DrawerMenuItem(R.string.drawer_menu_loyalty_wallet, R.drawable.wallet_icon, EContentType.LOYALTY_WALLET));

        return drawerMenuItems;
    }
}
