/*
 * Tags a WatchlistItem as an Item or a SimpleShop.
 */
package com.zalvivan.shoployal.bo;

public enum WatchlistItemType {
    ITEM,
    SHOP
}
