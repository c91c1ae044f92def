/*
 * Fetches shops, categories, offers, favorites, loyalties and the watchlist from the JSON-RPC
 * server, and stores most of them locally. Each public callback method wraps one fetch in an
 * anonymous SimpleBaseTask or ProgressBaseTask. In that task, doInBackGround stores the response
 * in a task field, onResult hands the relevant list to the callback, and onError forwards the
 * exception. The "OnMainThread" methods below do the actual work synchronously and block the
 * calling thread for the whole round trip; the wrappers call them from doInBackGround. Local
 * tables are wiped and refilled as a whole, so a successful sync replaces earlier data rather than
 * merging with it.
 */
package com.zalvivan.shoployal.bl;

import android.app.Activity;
import android.location.Location;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.Category;
import com.zalvivan.shoployal.bo.Coordinate;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.JsonResponse.JsonCategoriesResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonFavoritesListResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonIsSyncNeededResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonMyLoyaltiesResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonOffersListResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonSimpleShopResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonWatchlistResponse;
import com.zalvivan.shoployal.bo.Loyalty;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.PreparedDataCallback;
import com.zalvivan.shoployal.util.JsonResponseHelper;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.ProgressBaseTask;
import com.zalvivan.shoployal.util.SimpleBaseTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jsonrpc.JsonRpcException;

import org.json.JSONException;

public class SyncManager {

    /**
     * Created eagerly and shared by everyone; the class keeps no per-call state, because each
     * request lives in its own task object.
     */
    private static SyncManager ourInstance = new SyncManager();

    public static SyncManager getInstance() {
        return ourInstance;
    }

    private SyncManager() {

    }

    /**
     * Delivers the server's list, not a reread of the database. The callback may be null, in which
     * case the fetch still runs and only the local table is refreshed.
     */
    public void syncShops(final DataCallback<List<SimpleShop>> callback) {

        new SimpleBaseTask() {
            private JsonSimpleShopResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = syncShopsOnMainThread();
            }

            @Override
            public void onResult() {
                if (callback != null) {
                    // response was set in doInBackGround before onResult runs. If it failed
                    // validation, the shop table was left untouched, but its shops list is still
                    // passed on as is.
                    callback.onDataArrived(response.shops);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }

    /**
     * Same pattern as syncShops, for categories fetched in the app's current language.
     */
    public void getCategories(final DataCallback<List<Category>> callback) {

        new SimpleBaseTask() {
            private JsonCategoriesResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = syncCategoriesOnMainThread();
            }

            @Override
            public void onResult() {
                if (callback != null) {
                    callback.onDataArrived(response.categories);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }

    /**
     * Goes through ProgressBaseTask, which is given the activity and the please_wait string
     * resource; the other fetches use the plain SimpleBaseTask.
     */
    public void getMyOffers(final Activity context, final DataCallback<List<Offer>> callback) {
        new ProgressBaseTask(context, R.string.please_wait) {
            private JsonOffersListResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = syncMyOffersOnMainThread();
            }

            @Override
            public void onResult() {
                if (callback != null) {
                    callback.onDataArrived(response.offers);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onAfterAll() {
                //Nothing to do
            }
        }.executeTask();
    }

    /**
     * Loyalties come straight from JsonConnector and are not stored locally. Unlike the other
     * wrappers, this one uses the callback without a null check, so a non-null callback is
     * required.
     */
    public void getMyLoyalties(final DataCallback<List<Loyalty>> callback) {
        new SimpleBaseTask() {
            private JsonMyLoyaltiesResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().getMyLoyalties();
            }

            @Override
            public void onResult() {
                callback.onDataArrived(response.myLoyalties);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {
                //NOP
            }
        }.executeTask();
    }


    /**
     * Takes a PreparedDataCallback so the caller's onPreExecute hook runs before the request
     * starts; the rest follows the usual null-tolerant pattern.
     */
    public void getFavoritesList(final PreparedDataCallback<List<Favorite>> callback) {
        new SimpleBaseTask() {

            private JsonFavoritesListResponse response;

            @Override
            protected void onPreExecute() {
                // super runs first so the base task's own pre-execute step still happens before
                // the caller's hook.
                super.onPreExecute();

                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void doInBackGround() throws Exception {
                response = syncMyFavoritesListOnMainThread();
            }

            @Override
            public void onResult() {
                if (callback != null) {
                    callback.onDataArrived(response.favorites);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }

    /**
     * Delivers the merged list built by syncWatchlistOnMainThread, which has already stored it in
     * WatchlistManager by the time onResult runs.
     */
    public void getWatchlist(final DataCallback<ArrayList<WatchlistItem>> callback) {

        new SimpleBaseTask() {

            private ArrayList<WatchlistItem> watchlist;

            @Override
            public void doInBackGround() throws Exception {
                watchlist = syncWatchlistOnMainThread();
            }

            @Override
            public void onResult() {
                if (callback != null) {
                    callback.onDataArrived(watchlist);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }


    // **********************************
    // *** METHODS WITHOUT NEW THREAD ***
    // **********************************

    public JsonSimpleShopResponse syncShopsOnMainThread() throws IOException, JsonRpcException, JSONException {
        // Shops are replaced only when the helper accepts the response. A rejected response leaves
        // the cached shops intact and is still returned to the caller.
        JsonSimpleShopResponse response = JsonConnector.getInstance().getShops("");

        if (JsonResponseHelper.isShopResponseValid(response)) {
            // Wiping before saving makes shops that the server no longer lists disappear locally
            // instead of lingering beside the new rows.
            DbManager.getInstance().wipeShopTable();
            DbManager.getInstance().saveShops(response.shops);
        }

        return response;
    }

    public JsonCategoriesResponse syncCategoriesOnMainThread() throws IOException, JsonRpcException, JSONException {
        // Categories are requested in ApplicationObject.language, so the stored rows match
        // whatever language was set at sync time.
        JsonCategoriesResponse response = JsonConnector.getInstance().getCategories(ApplicationObject.language);

        if (JsonResponseHelper.isCategoriesResponseValid(response)) {
            DbManager.getInstance().wipeCategoriesTable();
            DbManager.getInstance().saveCategories(response.categories);
        }

        return response;
    }

    public JsonOffersListResponse syncMyOffersOnMainThread() throws IOException, JsonRpcException, JSONException {
        // The offer request carries the last known location, wrapped in a Coordinate and sent as
        // its toJson form.
        Location lastKnownLocation = LocationHelper.getLastKnownLocation();
        Coordinate coordinate = new Coordinate(lastKnownLocation);

        JsonOffersListResponse response = JsonConnector.getInstance().getMyOffers(ApplicationObject.language, coordinate.toJson());

        // Unlike shops and categories, offers are wiped and reinserted without a validity check,
        // so any response the connector returns replaces the cached offers.
        DbManager.getInstance().wipeOffersTable();
        DbManager.getInstance().insertOffers(response.offers);

        return response;
    }

    public JsonFavoritesListResponse syncMyFavoritesListOnMainThread() throws IOException, JsonRpcException, JSONException {
        JsonFavoritesListResponse response = JsonConnector.getInstance().getFavoritesList();

        // Favorites follow the same unconditional wipe-then-insert as offers.
        DbManager.getInstance().wipeFavoritesTable();
        DbManager.getInstance().insertFavorites(response.favorites);

        return response;
    }

    public ArrayList<WatchlistItem> syncWatchlistOnMainThread() throws IOException, JsonRpcException, JSONException {
        JsonWatchlistResponse response = JsonConnector.getInstance().getWatchlist();
        // A fresh list is built so the response's own items list is not modified. Plain items come
        // first and resolved shops are appended after them.
        ArrayList<WatchlistItem> watchlist = new ArrayList<WatchlistItem>();

        watchlist.addAll(response.items);

        // response.shops holds only ids, and each is resolved through ShopManager. Ids it returns
        // null for are skipped; for example, ids [3, 7] with only shop 3 known add one SimpleShop.
        // SimpleShop fits in this list because it is a WatchlistItem.
        for (Integer shopId : response.shops) {
            SimpleShop shop = ShopManager.getInstance().getSimpleShopById(shopId);
            if (shop != null) {
                watchlist.add(shop);
            }
        }

        // The merged list is stored in WatchlistManager before being returned, so later reads
        // there match what the callback receives.
        WatchlistManager.getInstance().setWatchlist(watchlist);
        return watchlist;
    }

    /**
     * Does not contact the server: it always returns status true with time 0.
     */
    public JsonIsSyncNeededResponse isSyncNeeded() {
        JsonIsSyncNeededResponse jsonIsSyncNeededResponse = new JsonIsSyncNeededResponse();
        jsonIsSyncNeededResponse.status = true;
        jsonIsSyncNeededResponse.time = 0L;
        return jsonIsSyncNeededResponse;
    }
}
