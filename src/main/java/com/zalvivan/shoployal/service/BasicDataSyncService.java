/*
 * IntentService that runs a sync through SyncManager inside a SimpleBaseTask, then sends the
 * FINISH_BROADCAST_INTENT_FILTER broadcast from the task's onAfterAll. It first asks SyncManager
 * whether a sync is needed. A non-null reply with status false syncs only the shops. Otherwise,
 * whether status is true or there is no reply, it stops the location services and syncs shops,
 * categories, offers, favorites and the watchlist in that order. It then saves the reply's time
 * when a reply exists and restarts the coarse location service. Each step catches its own
 * IOException, JsonRpcException and JSONException, so a failing step does not stop the later ones.
 */
package com.zalvivan.shoployal.service;

import android.app.IntentService;
import android.content.Intent;

import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bl.SyncManager;
import com.zalvivan.shoployal.bo.JsonResponse.JsonIsSyncNeededResponse;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.zalvivan.shoployal.util.logs.logging.Log;

import java.io.IOException;

import jsonrpc.JsonRpcException;

import org.json.JSONException;

public class BasicDataSyncService extends IntentService {
    /**
     * Action string of the broadcast sent from onAfterAll when a run ends.
     */
    public static final String FINISH_BROADCAST_INTENT_FILTER = "com.zalvivan.basedatasync.finish";
    /**
     * SharedPreferences key under which the reply's time is saved as a long.
     */
    public static final String PREFERENCE_LAST_SYNC = "lastSyncTime";

    public BasicDataSyncService() {
        super("BasicDataSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new SimpleBaseTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void doInBackGround() throws Exception {
                Log.d("start syncing");

                JsonIsSyncNeededResponse isSyncNeededResponse = isSyncNeeded();
                // Only an explicit status of false takes the short path; a null reply falls
                // through to the full sync.
                if (isSyncNeededResponse != null && isSyncNeededResponse.status==false) {
                    tryToSyncShops();
                }
                else {
                    // The three location services are stopped before the full sync, but
                    // startServices afterwards restarts only the coarse one.
                    stopServices();
                    tryToSyncShops();
                    tryToSyncCategories();
                    tryToSyncOffers();
                    tryToSyncFavorites();
                    tryToSyncWatchList();
                    Log.d("syncing finished");
                    // Without a reply there is no time to save, so the stored last sync time is
                    // left unchanged.
                    if (isSyncNeededResponse != null) {
                        saveSyncTimestamp(isSyncNeededResponse.time);
                    }
                    startServices();
                }
            }

            // Left empty, so exceptions that escape the tryToSync methods and reach the task are
            // not reported here.
            @Override
            public void onError(Exception exc) {

            }

            @Override
            public void onResult() {

            }

            @Override
            public void onAfterAll() {
                sendBroadcast(new Intent(FINISH_BROADCAST_INTENT_FILTER));
            }
        }.executeTask();
    }

    /**
     * Stops the coarse, displacement and power-management services so that none of them runs
     * during the full sync.
     */
    private void stopServices() {
        LocationHelper.stopCoarseLocationService(this);
        LocationHelper.stopDisplacementListenerService(this);
        LocationHelper.stopPowerManagentService(this);
    }

    private void startServices() {
        LocationHelper.startCoarseLocationService(this);
    }

    private JsonIsSyncNeededResponse isSyncNeeded() {
        return SyncManager.getInstance().isSyncNeeded();
    }

    private void saveSyncTimestamp(long timeInMillis) {
        SharedPreferencesConnector.getInstance().saveLong(PREFERENCE_LAST_SYNC, timeInMillis);
    }

    private void tryToSyncWatchList() {
        try {
            SyncManager.getInstance().syncWatchlistOnMainThread();
        } catch (IOException | JsonRpcException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void tryToSyncFavorites() {
        try {
            SyncManager.getInstance().syncMyFavoritesListOnMainThread();
        } catch (IOException | JsonRpcException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void tryToSyncOffers() {
        try {
            SyncManager.getInstance().syncMyOffersOnMainThread();
        } catch (IOException | JsonRpcException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void tryToSyncCategories() {
        try {
            SyncManager.getInstance().syncCategoriesOnMainThread();
        } catch (IOException | JsonRpcException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tryToSync method wraps one SyncManager call and only prints the stack trace on failure,
     * so the caller goes on to its next step.
     */
    private void tryToSyncShops() {
        try {
            SyncManager.getInstance().syncShopsOnMainThread();
        } catch (IOException | JsonRpcException | JSONException e) {
            e.printStackTrace();
        }
    }
}
