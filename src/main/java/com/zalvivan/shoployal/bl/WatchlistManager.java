/*
 * Keeps the user's watchlist of items and shops in memory and mirrors it to shared preferences as
 * a JSON string. The single instance is built when the class loads, and its constructor rebuilds
 * the list from the stored JSON. Adding and removing first call the server in a background task.
 * Only when the server reports success does onResult change the in-memory list and write it back,
 * so local and stored copies stay in step after each confirmed change.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.zalvivan.shoployal.util.logs.logging.Log;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WatchlistManager {

    /**
     * Created eagerly, so preferences are read the first time the class is touched.
     */
    private static WatchlistManager ourInstance = new WatchlistManager();
    private static final String PREFERENCE_WATCHLIST = "com.zalvivan.shoployal.WATCHLIST";
    /**
     * Shared by every caller; replaced wholesale by setWatchlist and by reloads from preferences.
     */
    private ArrayList<WatchlistItem> mWatchlist;

    public static WatchlistManager getInstance() {
        return ourInstance;
    }

    private WatchlistManager() {
        createWatchlistFromPreferences();
    }

    private void createWatchlistFromPreferences() {
        mWatchlist = getWatchlistFromPreferences();
    }

    /**
     * Takes the caller's list as the live list and saves it at once.
     */
    public void setWatchlist(ArrayList<WatchlistItem> watchlist) {
        mWatchlist = watchlist;
        saveWatchlistToPreferences();
    }

    public void addToWatchlist(final WatchlistItem item, final ResultCallback resultCallback) {
        new SimpleBaseTask() {
            private JsonStatusResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().addToWatchlist(Integer.toString(item.getId()), item.getType());
            }

            @Override
            public void onResult() {
                // An item already present (same id and type) is not added twice, yet the caller
                // still gets onSuccess.
                if (response.status) {
                    if (!isWatchlistItemAlreadyInList(item)) {
                        mWatchlist.add(item);
                        saveWatchlistToPreferences();
                    }
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                resultCallback.onFailed();
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();

    }

    /**
     * Matches on id plus type, so an item and a shop with equal ids count as different entries.
     */
    private boolean isWatchlistItemAlreadyInList(WatchlistItem item) {
        ArrayList<WatchlistItem> allElement = getWatchlist();
        boolean retVal = false;
        for (WatchlistItem i : allElement) {
            if (item.getId() == i.getId() && item.getType().equals(i.getType())) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    public void removeFromWatchlist(final WatchlistItem item, final ResultCallback resultCallback) {

        new SimpleBaseTask() {
            private JsonStatusResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().deleteFromWatchlist(Integer.toString(item.getId()), item.getType());
            }

            @Override
            public void onResult() {
                // Removal relies on the list's remove, which finds the entry through the element's
                // equals.
                if (response.status) {
                    mWatchlist.remove(item);
                    saveWatchlistToPreferences();
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                resultCallback.onFailed();
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();

    }

    private void saveWatchlistToPreferences() {
        String jsonList = new Gson().toJson(mWatchlist);
        SharedPreferencesConnector.getInstance().saveString(PREFERENCE_WATCHLIST, jsonList);
    }

    private ArrayList<WatchlistItem> getWatchlistFromPreferences() {
        // Defaults to an empty JSON array, so a first run yields an empty list rather than null.
        String jsonList = SharedPreferencesConnector.getInstance().getString(PREFERENCE_WATCHLIST, "[]");
        // Parsed as generic objects because the stored JSON mixes items and shops; each entry
        // comes back as a map.
        Type type = new TypeToken<ArrayList<Object>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<LinkedTreeMap> result = gson.fromJson(jsonList, type);
        Log.d("result: " + result);
        // Sets mWatchlist as a side effect; the return value is that same field.
        processWatchlistResult(result);
        return mWatchlist;
    }

    private void processWatchlistResult(ArrayList<LinkedTreeMap> result) {
        // When parsing yields null, mWatchlist is left as it was.
        if (result != null) {
            mWatchlist = new ArrayList<WatchlistItem>();
            for (LinkedTreeMap element : result) {
                // The stored type field picks the concrete class; entries of any other type are
                // dropped.
                if (element.get("type").equals("ITEM")) {
                    Item item = new Item();
                    // A stored id of 5 is read back as 5.0 and rounded to 5 before the int cast.
                    item.id = (int) Math.round(((Double) element.get("id")).doubleValue());
                    item.details = (String) element.get("details");
                    item.unit = (String) element.get("unit");
                    item.name = (String) element.get("name");
                    mWatchlist.add(item);
                } else if (element.get("type").equals("SHOP")) {
                    SimpleShop shop = new SimpleShop();
                    shop.name = (String) element.get("name");
                    // Gson reads untyped JSON numbers as Double
                    shop.shop_id = (int) Math.round(((Double) element.get("shop_id")).doubleValue());
                    mWatchlist.add(shop);
                }
            }

        }

    }

    public boolean isThisItemOnTheWatchlist(WatchlistItem data) {
        boolean exists = false;
        // A null argument always gives false.
        if (data != null) {
            for (WatchlistItem i : mWatchlist) {
                if (i.getType().equals(data.getType()) && i.getId() == data.getId()) {
                    exists = true;
                    Log.d("SEARCH_TRUE");
                    break;
                }

            }
            if (!exists)
                Log.d("SEARCH_FALSE");
        }
        return exists;
    }

    public ArrayList<WatchlistItem> getWatchlist() {
        return mWatchlist;
    }
}
