package com.zalvivan.shoployal.bl;

import android.location.Location;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.JsonResponse.JsonPreferedShopResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.DistanceHelper;
import com.zalvivan.shoployal.util.ListHelper;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shop manager class which manages shop data
 */
public class ShopManager {
    // Static fields
    private static final String PREFERENCE_PREFERED_SHOPS = "com.zalvivan.shoployal.PREFERED_SHOPS";
    /**
     * Created eagerly when the class loads, so the constructor's database read happens on first
     * access to ShopManager.
     */
    private static ShopManager ourInstance = new ShopManager();

    // Fields
    private ArrayList<Shop> shops;
    private ArrayList<Shop> nearestShops = new ArrayList<Shop>();

    private static NearestShopsListener nearestShopsListener;
    private Comparator<Shop> shopComparator = new Comparator<Shop>() {
        @Override
        public int compare(Shop lhs, Shop rhs) {
            // Nearest to the user's last known location first; without a location all are equal.
            return DistanceHelper.getInstance().getDistance(lhs).compareTo(DistanceHelper.getInstance().getDistance(rhs));
        }
    };

    public static ShopManager getInstance()
    {
        return ourInstance;
    }

    private ShopManager() {
        // Fills nearestShops at startup. nearestShopsListener is still null at this point, so no
        // listener is notified.
        notifyShopChange();
    }

    // Public functions
    public void setShopChangeListener(NearestShopsListener listener) {
        // The listener is static and single. Registering one replaces the previous one, and
        // passing null stops notifications.
        nearestShopsListener = listener;
    }

    /**
     * Notifies that shopdata subscriber, that nearestShops are changed
     * This should be called when shoplist is refreshed.
     */
    public void notifyShopChange() {
        // Reloads from the database before notifying, so listeners get the currently stored shops.
        selectNearestShops();
        if (nearestShopsListener != null) {
            // The same nearestShops list object is passed every time. Its contents are replaced in
            // place, so a listener that keeps the reference sees later refreshes.
            nearestShopsListener.onNearestShopsChanged(nearestShops);
        }
    }

    /**
     * Get all shops used by ShopManager
     * @return all shops
     */
    public ArrayList<Shop> getShops() {
        if (ListHelper.isListFilled(shops)) {
        }
        // Reads the database on every call and replaces the cached list.
        createShopCacheFromDb();
        return shops;
    }

    /**
     * Returns simple shop with matching id
     * @param id shop id
     * @return simple shop matching with id
     */
    public SimpleShop getSimpleShopById(int id) {
        SimpleShop simpleShop = null;

        // Loads only when nothing is cached. Otherwise the cached list is searched without a
        // reload.
        if (this.shops == null) {
            getShops();
        }

        for (Shop shop : this.shops) {
            if (shop.shop_id == id) {
                simpleShop = shop;
                break;
            }
        }

        // Null when no shop has this id. With duplicate ids, the first in list order wins.
        return simpleShop;
    }

    /**
     * Returns simple shops, with matching mac address
     * @param macAddresses list of mac addresses
     * @return simple shops list
     */
    public List<SimpleShop> getSimpleShopsByMacAddresses(List<String> macAddresses) {
        List<SimpleShop> result = new ArrayList<SimpleShop>();

        for (SimpleShop shop : getShops()) {
            // Shops without a Wi-Fi MAC never match. Matching is exact string equality, so MAC
            // format and letter case must agree with the stored values.
            if (shop.wifi_mac != null) {
                if (macAddresses.contains(shop.wifi_mac)) {
                    result.add(shop);
                }
            }
        }

        return result;
    }

    /**
     * Returns shop with specified id
     * @param id shop id
     * @return shop with specified id
     */
    public Shop getShopById(int id) {
        Shop returnShop = null;

        // Reloads shops from the database on each lookup. Returns null when no id matches.
        for (Shop shop : getShops()) {
            if (shop.shop_id == id) {
                returnShop = shop;
                break;
            }
        }

        return returnShop;
    }

    /**
     * Get nearest shop's distance from location
     * @param location location
     * @return Shop's distance
     */
    public double getNearestShopDistance(Location location) {
        // Returns -1 when location is null or there are no shops, so callers must check for it
        // before using the value.
        double distance = -1;

        if (location == null) {
            distance = -1;
        } else {
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

            for (Shop shop : getShops()) {
                LatLng shopLatLng = new LatLng(shop.latitude, shop.longitude);
                double shopDistance = LocationHelper.getDistance(currentLocation, shopLatLng);

                if (distance == -1) {
                    distance = shopDistance;
                } else {
                    if (distance > shopDistance) {
                        distance = shopDistance;
                    }
                }
            }
        }

        return distance;
    }

    /**
     * Gets prefered shop ids from server
     * @param callback Data callback
     */
    public void getPreferedShops(final DataCallback<List<Integer>> callback) {
        new SimpleBaseTask() {
            private JsonPreferedShopResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().getPreferedShop();
            }

            @Override
            public void onResult() {
                // The ids are passed on without being written to preferences. Only
                // savePreferedShops stores ids locally.
                callback.onDataArrived(response.shops);
            }

            @Override
            public void onError(Exception ex) {
                callback.onError(ex);
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();
    }

    /**
     * Saves prefered shop ids
     * @param ids IDs to save
     * @param callback Result callback
     */
    public void savePreferedShops(final ArrayList<Integer> ids, final ResultCallback callback) {
        new SimpleBaseTask() {

            private JsonStatusResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().setPreferedShops(ids);
            }

            @Override
            public void onResult() {
                if (response.status) {
                    // The local copy is written only after the server reports success, so stored
                    // ids are always ones the server accepted.
                    savePreferedShopIds(ids);
                    callback.onSuccess();
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onError(Exception ex) {
                // The exception is dropped, so callers see a network error and a rejected save the
                // same way.
                callback.onFailed();
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();

    }

    /**
     * Saves prefered shop ids into preference
     * @param ids IDs to save
     */
    private void savePreferedShopIds(ArrayList<Integer> ids) {
        Gson gson = new Gson();

        // Stored as a JSON array; for example, ids 3 and 7 become "[3,7]".
        String idsJson = gson.toJson(ids);
        SharedPreferencesConnector.getInstance().saveString(PREFERENCE_PREFERED_SHOPS, idsJson);
    }

    /**
     * Get prefered shop IDs from preferences
     * @return ArrayList of shop IDs
     */
    public ArrayList<Integer> getPreferedShopsIds() {
        Gson gson = new Gson();

        // The "[]" default makes a never-saved value deserialize to an empty list, not null.
        String idsJson = SharedPreferencesConnector.getInstance().getString(PREFERENCE_PREFERED_SHOPS, "[]");
        Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();

        return gson.fromJson(idsJson, listType);
    }

    /**
     * Gets shop data from json api and saves it to database
     * @param shopId Shop ID
     * @param callback Data callback
     */
    public void getShopById(final int shopId, final DataCallback<Shop> callback) {
        new SimpleBaseTask() {

            private Shop response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().getShopById(Integer.toString(shopId), ApplicationObject.language);

                // Each item gets the shop name before saving, so stored items carry it. Saving
                // runs in the background step, so it finishes before onDataArrived is called.
                for (Item item : response.items) {
                    item.shopName = response.name;
                }

                // Save item to database
                DbManager.getInstance().saveItems (response.items);
            }

            @Override
            public void onResult() {
                callback.onDataArrived(response);
            }

            @Override
            public void onError(Exception ex) {
                callback.onError(ex);
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();
    }

    // Private functions
    /**
     * Update shop cache from database
     */
    private void createShopCacheFromDb() {
        shops = DbManager.getInstance().getAllShops();
    }

    /**
     * Selects nearest shops and stores in member variable.
     * Shops are sorted with shopComparator and at most 98 of them are kept.
     */
    private void selectNearestShops() {
        createShopCacheFromDb();
        // Sorts the cached list in place.
        Collections.sort(shops, shopComparator);

        int maxSize = 98;
        // Keeps at most 98 shops. For example, 150 shops keep the first 98, 40 shops keep all 40,
        // and an empty list keeps none.
        if (shops.size() < 99) {
            maxSize = shops.size();
        }

        nearestShops.clear();
        // addAll copies the elements, so nearestShops does not depend on the subList view of
        // shops.
        nearestShops.addAll(shops.subList(0, maxSize));
    }

    // Interfaces
    /**
     * Observer interface for notification for nearest shops
     */
    public interface NearestShopsListener {
        /**
         * Receives the same list instance on every notification.
         */
        void onNearestShopsChanged(ArrayList<Shop> shops);
    }
}
