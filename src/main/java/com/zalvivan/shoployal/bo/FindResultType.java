/*
 * Kinds of search hit. Shop.getSearchResult tags its result with SHOP.
 */
package com.zalvivan.shoployal.bo;

public enum FindResultType
{
    OFFER,
    SHOP,
    ITEM
}
