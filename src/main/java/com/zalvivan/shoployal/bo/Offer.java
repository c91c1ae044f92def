/*
 * An offer linked to a shop only through shopId. getShop looks that id up through the ShopManager
 * singleton on every call instead of keeping a reference, so it returns whatever ShopManager holds
 * for the id at that moment.
 */
package com.zalvivan.shoployal.bo;

import com.zalvivan.shoployal.bl.ShopManager;

import java.io.Serializable;
import java.util.List;

public class Offer implements Serializable
{
    public int id;
    public int shopId;
    public int requiredLoyalityLevel;
    public int contentId;
    public OfferType offerType;
    public List<String> shopCategory;
    public String image;
    public String name;
    public String description;
    public String date;
    public String expirationTime;
    public String coupon;
    public int couponType;
    public int discount;
    public String isActive;

    public SimpleShop getShop(){
        return ShopManager.getInstance().getShopById(shopId);
    }
}
