/*
 * A shopping-list entry whose equality compares the name text alone and ignores completed.
 */
package com.zalvivan.shoployal.bo;

public class ShoplistItem {

    public String name;
    public boolean completed;

    @Override
    public boolean equals(Object object)
    {
        ShoplistItem item = (ShoplistItem) object;
        return name.equals(item.name);
    }
}
