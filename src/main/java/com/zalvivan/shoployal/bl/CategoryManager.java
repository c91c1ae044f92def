/*
 * Keeps the user's preferred category ids in step between the server and local storage, and turns
 * category ids into names using the categories held in the local database. Saving posts the ids to
 * the server first and writes them to shared preferences as a JSON array only when the server
 * reports success, so the local copy never records a save the server rejected. Reading is split:
 * getPreferedCategories always asks the server, while getPreferedCategoriesIds reads only the
 * local JSON.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.JsonResponse.JsonPreferedCategoriesResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.bo.db.DbCategory;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CategoryManager {

    private static final String PREFERENCE_PREFERED_CATEGORIES = "com.zalvivan.shoployal.PREFERED_CATEGORIES";
    /**
     * Created eagerly in the static block, so getInstance never returns null and needs no locking.
     */
    private static CategoryManager mInstance;

    private CategoryManager(){}

    static{
        mInstance = new CategoryManager();
    }

    public static CategoryManager getInstance(){
        return mInstance;
    }

    /**
     * Linear scan that returns the first category whose id matches, or null when none does or the
     * list is empty; a null list throws NullPointerException.
     */
    public DbCategory findCategoryById(int id, List<DbCategory> categories){
        for(DbCategory category: categories){
            if(category.id==id){
                return category;
            }
        }
        return null;
    }

    public void savePreferedCategories(final ArrayList<Integer> idList, final ResultCallback callback){
        new SimpleBaseTask() {

            // Holds what doInBackGround fetched so that onResult can read it afterwards.
            private JsonStatusResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().setPreferedCategories(idList);
            }

            @Override
            public void onResult() {
                // Local storage is updated only on a true status; a false status or an exception
                // reaches onFailed and leaves the saved ids as they were.
                if(response.status) {
                    savePreferedCategoriesIds(idList);
                    callback.onSuccess();
                }
                else{
                    callback.onFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFailed();
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();
    }

    public void getPreferedCategories(final DataCallback<List<Integer>> callback){
        new SimpleBaseTask() {

            private JsonPreferedCategoriesResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().getPreferedCategories();
            }

            @Override
            public void onResult() {
                callback.onDataArrived(response.categories);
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

    /**
     * Stores the ids as one JSON array string, e.g. the list 3, 7 becomes "[3,7]", replacing any
     * earlier list.
     */
    private void savePreferedCategoriesIds(ArrayList<Integer> idList) {
        Gson gson = new Gson();
        String listJson = gson.toJson(idList);
        SharedPreferencesConnector.getInstance().saveString(PREFERENCE_PREFERED_CATEGORIES, listJson);
    }

    public ArrayList<Integer> getPreferedCategoriesIds(){
        // The "[]" fallback makes a list that was never saved come back as an empty ArrayList
        // rather than null.
        String listJson = SharedPreferencesConnector.getInstance().getString(PREFERENCE_PREFERED_CATEGORIES, "[]");
        // The TypeToken keeps the element type, so Gson builds an ArrayList of Integer instead of
        // its default number type.
        Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(listJson, listType);
    }

    /**
     * Unknown ids are dropped silently: for ids 3 and 7 where only 3 is in the database, the
     * result holds one name. Output order follows the input ids, and all categories are loaded
     * from the database once per call.
     */
    public List<String> getShopCategoriesAsStringList(List<Integer> categories){
        List<DbCategory> categoryList = DbManager.getInstance().getAllCategories();
        List<String> categoriesAsString = new ArrayList<String>();
        for(Integer id: categories){
            DbCategory category = findCategoryById(id, categoryList);
            if(category!=null){
                categoriesAsString.add(category.name);
            }

        }
        return categoriesAsString;
    }

}
