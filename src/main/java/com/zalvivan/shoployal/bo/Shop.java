/*
 * A SimpleShop extended with lists of offers and items. It can be built from a SimpleShop and can
 * produce a shop-typed search result for that shop.
 */
package com.zalvivan.shoployal.bo;

import com.zalvivan.shoployal.bo.JsonResponse.JsonFindResponse;

import java.util.List;

public class Shop extends SimpleShop
{
    public List<Offer> offers;
    public List<Item> items;

    public Shop(){

    }

    /**
     * Copies each SimpleShop field except type and isSelected. The categories list is shared with
     * the source, not duplicated, and offers and items stay null.
     */
    public Shop(SimpleShop shop){
        shop_id = shop.shop_id;
        radius = shop.radius;
        longitude = shop.longitude;
        latitude = shop.latitude;
        categories = shop.categories;
        description = shop.description;
        name = shop.name;
        loyalty = shop.loyalty;
        timeInRange = shop.timeInRange;
        wifi_strength = shop.wifi_strength;
        wifi_mac = shop.wifi_mac;
        streat = shop.streat;
        country = shop.country;
        zip = shop.zip;
        isChecked = shop.isChecked;
        pinType = shop.pinType;
    }

    /**
     * Fills only name, id and loyalty and tags the result as SHOP. Other SearchResult fields keep
     * their defaults.
     */
    public JsonFindResponse.SearchResult getSearchResult() {
        JsonFindResponse.SearchResult searchResult = new JsonFindResponse.SearchResult();
        searchResult.name = this.name;
        searchResult.category = FindResultType.SHOP;
        searchResult.id = this.shop_id;
        searchResult.loyalty = this.loyalty;
        return searchResult;
    }

    /**
     * True when radius is 0 or both coordinates are 0. For example, radius 50 with latitude 0 and
     * longitude 12.5 gives false, while any radius of 0 gives true.
     */
    public boolean isDefected() {
        boolean ret = false;
        if ((radius == 0) || (longitude == 0 && latitude ==0)) {
            ret = true;
        }
        return ret;
    }
}
