package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bo.ShoplistItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shoplist manager class responsible for CRUD operations
 */
public class ShoplistManager {
    // Static members
    private static final String PREFERENCE_SHOPPINGLIST = "shoppinglistlist";
    private static ShoplistManager ourInstance = new ShoplistManager();

    public static ShoplistManager getInstance() {
        // Single shared instance. It holds no state; every operation goes through
        // SharedPreferences.
        return ourInstance;
    }

    private ShoplistManager() {
    }

    // Public functions
    /**
     * Get shoplist saved in Sharedpreferences
     */
    public List<ShoplistItem> getShoplist() {

        Gson gson = new Gson();

        // The "[]" default makes a never-saved list deserialize to an empty list, not null.
        String listJson = SharedPreferencesConnector.getInstance().getString(PREFERENCE_SHOPPINGLIST, "[]");
        Type listType = new TypeToken<ArrayList<ShoplistItem>>() {}.getType();

        // Each call returns a new copy, so edits to it are lost unless passed to saveShoplist.
        return gson.fromJson(listJson, listType);
    }

    /**
     * Save shopping list to SharedPreferences
     * @param shoplistItems List to be saved
     */
    public void saveShoplist(List<ShoplistItem> shoplistItems) {
        Gson gson = new Gson();

        String listJson = gson.toJson(shoplistItems);

        SharedPreferencesConnector.getInstance().saveString(PREFERENCE_SHOPPINGLIST, listJson);
    }

    /**
     * Adds Shopping list item to stored list
     * Stored list is fetched from SharedPreferences
     * @param shoplistItem shopping list item
     */
    public void addShoplistItem(ShoplistItem shoplistItem) {
        // Reads, modifies and rewrites the whole stored list in one call.
        List<ShoplistItem> shoplistItems = getShoplist();
        shoplistItems.add(shoplistItem);
        saveShoplist(shoplistItems);
    }

    /**
     * Deletes specified shoplistItem from last stored shoppinglist
     * @param shoplistItem shoplist item to delete
     */
    public void deleteShoplistItem(ShoplistItem shoplistItem) {
        List<ShoplistItem> shoplistItems = getShoplist();
        // The stored list holds freshly deserialized objects, never the caller's instance, so
        // removal depends on ShoplistItem.equals. Only the first match is removed, and the list is
        // rewritten even when nothing matched.
        shoplistItems.remove(shoplistItem);
        saveShoplist(shoplistItems);
    }
}
