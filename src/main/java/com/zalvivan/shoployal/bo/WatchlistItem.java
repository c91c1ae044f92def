/*
 * The common view of watch-list entries. Item and SimpleShop implement it and return empty strings
 * where a value does not apply.
 */
package com.zalvivan.shoployal.bo;

public interface WatchlistItem {
    String getDiscount();
    String getOffer();
    String getShop();
    String getExpiryDate();
    WatchlistItemType getType();
    int getId();
}
