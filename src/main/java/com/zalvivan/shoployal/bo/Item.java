/*
 * A watch-list item whose type is fixed to ITEM. It reports its id and shopName through
 * WatchlistItem, and returns empty strings for discount, offer and expiry date.
 */
package com.zalvivan.shoployal.bo;

public class Item implements WatchlistItem{

    public WatchlistItemType type = WatchlistItemType.ITEM;

    public int id;
    public String name;
    public String details;
    public String unit;
    public String shopName;
    public double price;
    public double priceWithTax;

    public int offer_itemId;
    public int isActive;

    @Override
    public WatchlistItemType getType() {
        return type;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDiscount() {
        return "";
    }

    @Override
    public String getOffer() {
        return "";
    }

    @Override
    public String getShop() {
        return shopName;
    }

    @Override
    public String getExpiryDate() {
        return "";
    }

    /**
     * True only for another Item with the same id. Null or any other type gives false.
     */
    @Override
    public boolean equals(Object object)
    {

        return object instanceof Item && id == ((Item) object).id;
    }
}
