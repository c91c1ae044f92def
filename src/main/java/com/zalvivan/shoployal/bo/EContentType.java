/*
 * Kinds of content in the app. DrawerMenuItem pairs each menu entry with one of these.
 */
package com.zalvivan.shoployal.bo;

public enum  EContentType {
    SETTINGS,
    MAP,
    OFFER,
    WATCH_LIST,
    FAVORITE_LIST,
    LOYALTY,
    FIND,
    PREFERED_CATEGORIES,
    SHOPPING_LIST,
    PREFERED_SHOPS,
    BARCODE_SCANNER,
    DEBUG,
    LOYALTY_WALLET
}
