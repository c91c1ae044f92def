/*
 * Offer categories, parsed from text by getOfferTypeByString.
 */
package com.zalvivan.shoployal.bo;

public enum OfferType
{
    SHOP,
    ITEM,
    OTHER;

    /**
     * Null maps to OTHER, exactly "SHOP" maps to SHOP, and every other string maps to ITEM. For
     * example, "shop" and even "OTHER" both give ITEM.
     */
    public static OfferType getOfferTypeByString(String type){
        if (type == null){
            return OTHER;
        }else {
            return type.equals(SHOP.toString()) ? SHOP : ITEM;
        }
    }
}
