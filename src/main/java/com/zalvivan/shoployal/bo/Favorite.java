/*
 * A favorited shop. The SimpleShop constructor copies the shop's id, name and loyalty and sets
 * dateAdded from DateTimeHelper.getSecTimeStamp. equals and hashCode both use id alone, so two
 * favorites of the same shop count as duplicates in hash-based collections.
 */
package com.zalvivan.shoployal.bo;

import com.zalvivan.shoployal.util.DateTimeHelper;

public class Favorite {
    public int id;
    public String name;
    public long dateAdded;
    public int loyalty;

    public Favorite () {

    }

    public Favorite (SimpleShop shop) {
        this.id = shop.shop_id;
        this.name = shop.name;
        dateAdded = DateTimeHelper.getSecTimeStamp();
        loyalty = shop.loyalty;
    }

    @Override
    public boolean equals(Object object)
    {
        Favorite favorite = (Favorite) object;
        return id == favorite.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
