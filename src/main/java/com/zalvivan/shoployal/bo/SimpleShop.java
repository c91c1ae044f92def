/*
 * Core shop data that also serves as a watch-list entry of type SHOP. getShop returns the shop's
 * own name, getId returns shop_id, and the remaining WatchlistItem getters return empty strings.
 * equals and hashCode both use shop_id, so two instances with the same id are interchangeable in
 * hash-based collections. Shop extends this class with offer and item lists.
 */
package com.zalvivan.shoployal.bo;

import java.util.List;

public class SimpleShop implements WatchlistItem{

    /**
     * The field is public and mutable, and getType returns whatever it currently holds.
     */
    public WatchlistItemType type = WatchlistItemType.SHOP;
    public boolean isSelected;

    public String name;
    public int shop_id;
    public double longitude;
    public double latitude;
    public boolean isChecked;
    public int loyalty;
    public float radius;
    public long timeInRange;
    public List<String> categories;
    public String streat;
    public String country;
    public String zip;
    public String wifi_mac;
    public float wifi_strength;
    public String description;
    public int pinType;

    @Override
    public WatchlistItemType getType() {
        return type;
    }

    @Override
    public int getId() {
        return shop_id;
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
        return name;
    }

    @Override
    public String getExpiryDate() {
        return "";
    }

    @Override
    public boolean equals(Object object)
    {

        // Accepts any SimpleShop, a Shop included, so a Shop and a SimpleShop with the same id are
        // equal.
        return object instanceof SimpleShop && shop_id == ((SimpleShop)object).shop_id;
    }

    @Override
    public int hashCode() {
        return shop_id;
    }
}
