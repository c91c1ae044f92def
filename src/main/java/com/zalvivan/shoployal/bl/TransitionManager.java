/*
 * Records geofence, Wi-Fi and GPS events as TransitionSync rows in the local database, and holds
 * the calls that send such rows to the server. The instance methods build a row stamped with the
 * current time and insert it through DbManager. For enter, exit and the two GPS events they then
 * ask TransitionServiceHelper to start a sync; Wi-Fi events are only stored. The nested Json class
 * has one sender per event type, each returning whether the server accepted the row. An enter
 * event also starts LocationPingService for the shop, and getMaxTryNumber returns a per-shop count
 * from the server with a configured fallback.
 */
package com.zalvivan.shoployal.bl;

import android.content.Intent;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.Coordinate;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.bo.JsonResponse.JsonOffersListResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.service.LocationPingService;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.JsonResponseHelper;
import com.zalvivan.shoployal.util.NotificationHelper;
import com.zalvivan.shoployal.util.TimeStampHelper;
import com.zalvivan.shoployal.util.TransitionServiceHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import jsonrpc.JsonRpcException;

import org.json.JSONException;

public class TransitionManager {

    public static final String PREFERENCE_LAST_SYNC_TIME = "last_sync";

    private static TransitionManager ourInstance = new TransitionManager();

    public static TransitionManager getInstance() {
        return ourInstance;
    }

    private TransitionManager() {
    }

    /**
     * The row is inserted before the sync is started, so it is already stored when the sync runs.
     * The ping service receives the shop id as a string extra.
     */
    public void enterTransition(int shopId) {
        DbManager.getInstance().insertTransitionChange(generateTransitionSyncObject(shopId, ETransitionType.ENTER));
        startPingIntentService(String.valueOf(shopId));
        TransitionServiceHelper.startSync(ApplicationObject.applicationContext);
    }

    private void startPingIntentService(String shopId) {
        final Intent intentService = new Intent(ApplicationObject.applicationContext, LocationPingService.class);

        // The extra is a String under the key "shopId", so the reading side must use the same key
        // and type.
        intentService.putExtra("shopId", shopId);

        ApplicationObject.applicationContext.startService(intentService);
    }

    /**
     * coordinates may be null, in which case extra stays unset. Otherwise the list is stored as a
     * Gson JSON array in extra; for example, two points become a two-element array.
     */
    public void exitTransition(int shopId, List<Coordinate> coordinates) {
        TransitionSync transitionSync = generateTransitionSyncObject(shopId, ETransitionType.EXIT);

        if (coordinates != null) {
            transitionSync.extra = new Gson().toJson(coordinates);
        }

        DbManager.getInstance().insertTransitionChange(transitionSync);
        TransitionServiceHelper.startSync(ApplicationObject.applicationContext);
    }

    /**
     * Wi-Fi events are stored with their signal level, but no sync is started here.
     */
    public void wifiTransition(int shopId, int level) {
        DbManager.getInstance().insertTransitionChange(generateTransitionWifiObject(shopId, level));
    }

    private TransitionSync generateTransitionWifiObject(int shopId, int level) {
        TransitionSync transitionSync = new TransitionSync();
        transitionSync.transitionType = ETransitionType.WIFI;
        transitionSync.timeStamp = TimeStampHelper.getCurrentTimeStamp();
        transitionSync.shopId = shopId;
        transitionSync.level = level;

        return transitionSync;
    }

    public void gpsDropped() {
        DbManager.getInstance().insertTransitionChange(generateTransitionStatusObject(ETransitionType.GPS_DROP));
        TransitionServiceHelper.startSync(ApplicationObject.applicationContext);
    }

    public void gpsSwitchedOff() {
        DbManager.getInstance().insertTransitionChange(generateTransitionStatusObject(ETransitionType.GPS_SWITCH_OFF));
        TransitionServiceHelper.startSync(ApplicationObject.applicationContext);
    }

    private TransitionSync generateTransitionSyncObject(int shopId, ETransitionType transitionType) {
        TransitionSync transitionSync = new TransitionSync();
        transitionSync.transitionType = transitionType;
        transitionSync.timeStamp = TimeStampHelper.getCurrentTimeStamp();
        transitionSync.shopId = shopId;

        return transitionSync;
    }

    /**
     * Events not tied to a shop, the GPS drop and switch-off, are stored with -1 as the shop id.
     */
    private TransitionSync generateTransitionStatusObject(ETransitionType transitionType) {
        return generateTransitionSyncObject(-1, transitionType);
    }

    /**
     * Each sender takes one stored TransitionSync and calls the matching JsonConnector method. It
     * returns true only when the helper judges the response successful; a null row returns false
     * without any call.
     */
    public static final class Json {
        public static boolean enterTransition(TransitionSync transitionSync) {
            boolean isSucceed = false;

            if (null != transitionSync) {
                try {
                    JsonOffersListResponse response = JsonConnector.getInstance().geofenceTransitionEnter(transitionSync);
                    // Offers in the enter response are shown as notifications before success is
                    // evaluated, so they appear even if the helper then reports failure.
                    sendOffersNotificationsIfNeeded(response);
                    isSucceed = JsonResponseHelper.isEnterTransitionSucceed(response);
                } catch (IOException e) {
                    NotificationHelper.getInstance().showUniqueDebugNotification(ApplicationObject.applicationContext, e.getMessage());
                } catch (JsonRpcException e) {
                    NotificationHelper.getInstance().showUniqueDebugNotification(ApplicationObject.applicationContext, e.getMessage());
                } catch (JSONException e) {
                    NotificationHelper.getInstance().showUniqueDebugNotification(ApplicationObject.applicationContext, e.getMessage());
                } catch (Exception e) {
                    NotificationHelper.getInstance().showUniqueDebugNotification(ApplicationObject.applicationContext, e.getMessage());
                    isSucceed = true;
                }
            }

            return isSucceed;
        }

        public static boolean exitTransition(TransitionSync transitionSync) {
            boolean isSucceed = false;

            if (null != transitionSync) {
                // IO, RPC and JSON exceptions are swallowed and yield false, with no notification;
                // the senders below do the same. Unchecked exceptions propagate to the caller.
                try {

                    JsonStatusResponse response = JsonConnector.getInstance().geofenceTransitionExit(transitionSync);
                    isSucceed = JsonResponseHelper.isStatusReturnedTrue(response);
                } catch (IOException e) {
                } catch (JsonRpcException e) {
                } catch (JSONException e) {
                }
            }

            return isSucceed;
        }

        public static boolean wifiTransition(TransitionSync transitionSync) {
            boolean isSucceed = false;

            if (null != transitionSync) {
                try {
                    JsonStatusResponse response = JsonConnector.getInstance().onWifiStrengthReached(transitionSync);
                    isSucceed = JsonResponseHelper.isStatusReturnedTrue(response);
                } catch (IOException e) {
                } catch (JsonRpcException e) {
                } catch (JSONException e) {
                }
            }

            return isSucceed;
        }

        public static boolean gpsDroppedTransition(TransitionSync transitionSync) {
            boolean isSucceed = false;

            if (null != transitionSync) {
                try {
                    JsonStatusResponse response = JsonConnector.getInstance().onGpsDropped(transitionSync);
                    isSucceed = JsonResponseHelper.isStatusReturnedTrue(response);
                } catch (IOException e) {
                } catch (JsonRpcException e) {
                } catch (JSONException e) {
                }
            }

            return isSucceed;
        }

        public static boolean gpsSwitchedOff(TransitionSync transitionSync) {
            boolean isSucceed = false;

            if (null != transitionSync) {
                try {
                    JsonStatusResponse response = JsonConnector.getInstance().onGpsSwitchedOff(transitionSync);
                    isSucceed = JsonResponseHelper.isStatusReturnedTrue(response);
                } catch (IOException e) {
                } catch (JsonRpcException e) {
                } catch (JSONException e) {
                }
            }

            return isSucceed;
        }
    }

    /**
     * A null response or a null offers list shows nothing, which covers a failed enter call.
     */
    private static void sendOffersNotificationsIfNeeded(final JsonOffersListResponse response) {
        if (response != null && response.offers != null) {
            NotificationHelper.getInstance().showOffers(response.offers);
        }
    }

    /**
     * Asks the server for the count for this shop. On any exception it shows a debug notification
     * and returns Config.LOCATION_PING_COUNT, so callers always get a number.
     */
    public int getMaxTryNumber(String shopId) {
        int result;

        try {
            result = JsonConnector.getInstance().getMaxTryNumber(shopId);
        } catch (Exception e) {
            NotificationHelper.getInstance().showUniqueDebugNotification(ApplicationObject.applicationContext, e.getMessage());
            result = Config.LOCATION_PING_COUNT;
        }

        return result;
    }
}
