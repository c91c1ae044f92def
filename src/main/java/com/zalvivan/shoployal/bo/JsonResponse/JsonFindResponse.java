/*
 * Holds the results of a find response. Each SearchResult can become a SimpleShop, or a watchlist
 * entry that is a SimpleShop or an Item depending on its category.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import com.zalvivan.shoployal.bo.FindResultType;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.WatchlistItem;

import java.util.List;

public class JsonFindResponse {
    public List<SearchResult> searchResult;

    public static class SearchResult {
        public int id;
        public FindResultType category;
        public String description;
        public String name;
        public int loyalty;
        public String shop_name;
        public String price;
        public String currency;
        public String quantity;
        public int shop_id;
        public int req_loyalty;

        /**
         * Returns null unless category is SHOP. Here the shop name is taken from shop_name, while
         * getWatchlistItem takes it from name.
         */
        public SimpleShop getSimpleShopItem() {
            SimpleShop simpleShop = null;
            if (category != null && category.equals(FindResultType.SHOP)) {
                simpleShop = new SimpleShop();
                simpleShop.shop_id = id;
                simpleShop.name = shop_name;
            }
            return simpleShop;
        }

        /**
         * SimpleShop and Item are both assigned to a WatchlistItem, so both must be subtypes of
         * it.
         */
        public WatchlistItem getWatchlistItem() {
            WatchlistItem findItem = null;
            if (category!=null) {
                // A null category, or one other than SHOP and ITEM, leaves the result null.
                switch (category) {
                    case SHOP:
                        SimpleShop simpleShop = new SimpleShop();
                        simpleShop.shop_id = id;
                        simpleShop.name = name;
                        findItem = simpleShop;
                        break;
                    case ITEM:
                        // Only id, name and shopName are filled in; price, quantity and loyalty
                        // fields are not copied to the Item.
                        Item item = new Item();
                        item.id = id;
                        item.name = name;
                        item.shopName = shop_name;
                        findItem = item;
                        break;
                }
            }
            return findItem;
        }
    }
}
