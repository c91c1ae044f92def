/*
 * Sends an accept or decline answer in a background task through JsonConnector. When the answer
 * comes back with a true status, it moves the offer id between two JSON lists in shared
 * preferences. Each list is stored under its own key as a Gson-encoded ArrayList of Integer, and
 * it is read, changed and written back whole. The callback gets onSuccess only after the ids are
 * stored, and gets onFailed on a false status or from onError. The isThisOffer checks read the
 * stored list again on each call.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Sends the user's answer to an offer and keeps the ids of the accepted and the declined offers in
 * shared preferences, so the offer lists can be filtered by them.
 */
public class OffersManager {

    private static final String PREFERENCE_ACCEPTED_OFFERS = "com.zalvivan.shoployal.ACCEPTED_OFFERS";
    private static final String PREFERENCE_DECLINED_OFFERS = "com.zalvivan.shoployal.DECLINED_OFFERS";

    private static OffersManager ourInstance = new OffersManager();

    public static OffersManager getInstance() {
        return ourInstance;
    }

    private OffersManager() {
    }

    public boolean isThisOfferAccepted(int offerId) {
        return getOfferIds(PREFERENCE_ACCEPTED_OFFERS).contains(offerId);
    }

    public boolean isThisOfferDeclined(int offerId) {
        return getOfferIds(PREFERENCE_DECLINED_OFFERS).contains(offerId);
    }

    /**
     * The id is stored as accepted only when the server returns status true; an offer is either
     * accepted or declined, so it leaves the declined ids then.
     */
    public void acceptOffer(int offerId, ResultCallback callback) {
        sendAnswer(offerId, true, callback);
    }

    /**
     * Same as acceptOffer, for the declined ids.
     */
    public void declineOffer(int offerId, ResultCallback callback) {
        sendAnswer(offerId, false, callback);
    }

    /**
     * The accepted flag picks both the server call and the key that gains the id, so accept and
     * decline share one path.
     */
    private void sendAnswer(final int offerId, final boolean accepted, final ResultCallback callback) {
        new SimpleBaseTask() {
            private JsonStatusResponse response;

            @Override
            public void doInBackGround() throws Exception {
                String id = Integer.toString(offerId);
                response = accepted ? JsonConnector.getInstance().onOfferAccepted(id)
                        : JsonConnector.getInstance().onOfferDecilined(id);
            }

            @Override
            public void onResult() {
                if (response.status) {
                    if (accepted) {
                        storeOfferId(PREFERENCE_ACCEPTED_OFFERS, PREFERENCE_DECLINED_OFFERS, offerId);
                    } else {
                        storeOfferId(PREFERENCE_DECLINED_OFFERS, PREFERENCE_ACCEPTED_OFFERS, offerId);
                    }
                    callback.onSuccess();
                } else {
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

    /**
     * offerId is an Integer so that remove(Object) drops the value; an int would pick remove(int)
     * and drop by index, so for stored [7, 3] and id 3 it would ask for index 3 of a two-item list
     * and throw.
     */
    private void storeOfferId(String addToKey, String removeFromKey, Integer offerId) {
        ArrayList<Integer> ids = getOfferIds(addToKey);
        // Accepting the same offer again keeps a single copy of the id and skips the write.
        if (!ids.contains(offerId)) {
            ids.add(offerId);
            saveOfferIds(addToKey, ids);
        }

        ids = getOfferIds(removeFromKey);
        // remove returns false when the id was not in the list, and nothing is written then.
        if (ids.remove(offerId)) {
            saveOfferIds(removeFromKey, ids);
        }
    }

    private void saveOfferIds(String key, ArrayList<Integer> ids) {
        SharedPreferencesConnector.getInstance().saveString(key, new Gson().toJson(ids));
    }

    private ArrayList<Integer> getOfferIds(String key) {
        // A key that was never saved reads as "[]", so a fresh install gives an empty list rather
        // than null.
        String idsJson = SharedPreferencesConnector.getInstance().getString(key, "[]");
        Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();

        return new Gson().fromJson(idsJson, listType);
    }
}
