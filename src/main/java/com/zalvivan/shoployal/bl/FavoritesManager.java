/*
 * Keeps an in-memory list of favorite shops mirrored in the local database, changing both only
 * after the server accepts an add or a delete. The list is loaded from the database when the
 * singleton is created at class load. Add and delete run the server call in a task, then update
 * the list and the database, and pass the server's status to the callback.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.util.SimpleBaseTask;

import java.util.ArrayList;
import java.util.List;

public class FavoritesManager {

    private static FavoritesManager ourInstance = new FavoritesManager();

    public static FavoritesManager getInstance(){
        return ourInstance;
    }

    /**
     * Shared cache returned as-is by getFavoritesCache, so callers see later additions and
     * removals and can also change it themselves.
     */
    private List<Favorite> favorites;

    private FavoritesManager(){
        // This empty list is replaced at once by the database result on the next line.
        this.favorites = new ArrayList<Favorite>();
        createFavoritesCacheFromDb();
    }

    private void createFavoritesCacheFromDb(){
        favorites = DbManager.getInstance().getAllFavorites();
    }

    public List<Favorite> getFavoritesCache() {
        return favorites;
    }

    /**
     * Compares each favorite's id with the shop's shop_id; with an empty cache the answer is
     * false.
     */
    public boolean isFavoritesContainsThisShop(SimpleShop shop){
        for (Favorite favorite:favorites) {
            if(favorite.id==shop.shop_id){
                return true;
            }
        }
        return false;
    }

    public void addToFavorites(final Favorite favorite, final DataCallback<Boolean> callback){
        new SimpleBaseTask() {

            private JsonStatusResponse response;
            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().addToFavorites(Integer.toString(favorite.id));
            }

            @Override
            public void onResult() {
                // A false status still reaches onDataArrived, so callers must check the Boolean;
                // only true changes the cache and the database.
                if(response.status){
                    favorites.add(favorite);
                    DbManager.getInstance().saveAFavorite(favorite);
                }
                callback.onDataArrived(response.status);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();
    }

    public void deleteFromFavorites(final Favorite favorite, final DataCallback<Boolean> callback){
        new SimpleBaseTask() {

            private JsonStatusResponse response;
            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().deleteFromFavorites(Integer.toString(favorite.id));
            }

            @Override
            public void onResult() {
                if(response.status){
                    // List.remove drops the first cached entry equal to the passed Favorite and
                    // leaves the list unchanged if there is none.
                    favorites.remove(favorite);
                    DbManager.getInstance().deleteFavorite(favorite);
                }
                callback.onDataArrived(response.status);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();
    }
}
