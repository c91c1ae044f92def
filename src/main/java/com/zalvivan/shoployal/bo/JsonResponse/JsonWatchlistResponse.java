/*
 * Watchlist reply: full Item objects plus the watched shops as integer ids.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

import com.zalvivan.shoployal.bo.Item;

import java.util.List;

public class JsonWatchlistResponse {
    public List<Item> items;
    public List<Integer> shops;
}
