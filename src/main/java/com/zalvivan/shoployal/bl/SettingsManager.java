package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.ui.interfaces.PreparedDataCallback;
import com.zalvivan.shoployal.util.SimpleBaseTask;

/**
 * The auto Wi-Fi setting: sent to the server by setAutoWifiState, kept locally by
 * saveAutoWifiState.
 */
public class SettingsManager {

    private static final String PREFERENCE_AUTO_WIFI_STATE = "com.zalvivan.shoployal.AUTO_WIFI_STATE";

    private static SettingsManager ourInstance = new SettingsManager();

    public static SettingsManager getInstance() {
        return ourInstance;
    }

    private SettingsManager() {
    }

    /**
     * false until a state has been saved.
     */
    public boolean getAutoWifiState() {
        return SharedPreferencesConnector.getInstance().getBoolean(PREFERENCE_AUTO_WIFI_STATE, false);
    }

    public void saveAutoWifiState(boolean state) {
        SharedPreferencesConnector.getInstance().saveBoolean(PREFERENCE_AUTO_WIFI_STATE, state);
    }

    /**
     * Hands the server's status to the callback; nothing is stored here, the caller saves the
     * state when the status is true.
     */
    public void setAutoWifiState(final PreparedDataCallback<Boolean> callback, final boolean state) {
        callback.onPreExecute();

        new SimpleBaseTask() {
            private JsonStatusResponse response;

            @Override
            public void doInBackGround() throws Exception {
                response = JsonConnector.getInstance().setAutoWifiState(state);
            }

            @Override
            public void onResult() {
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
