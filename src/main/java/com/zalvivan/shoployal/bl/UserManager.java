/*
 * Manages the device's account on the server: registering with a generated device number,
 * restoring from a known number, changing or deleting user data, and switching server. Each call
 * runs in an anonymous SimpleBaseTask, whose doInBackGround stores the response and whose onResult
 * updates shared preferences before handing the result to the callback. The auth token and device
 * number live only in shared preferences. They are written by restore and registerNewUser and
 * removed by a confirmed deleteUser. Every async method uses its callback without a null check, so
 * a non-null callback is required.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bc.SharedPreferencesConnector;
import com.zalvivan.shoployal.bo.EServerType;
import com.zalvivan.shoployal.bo.JsonResponse.JsonAuthTokenResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.RandomTextGenerator;
import com.zalvivan.shoployal.util.SimpleBaseTask;

import jsonrpc.JsonRpcException;

public class UserManager {

    /**
     * Preference keys for the device number and auth token, read back by getSLID and getAuthToken.
     */
    private static final String PREFERENCE_DEVICE_NUMBER = "com.zalvivan.shoployal.PREFERENCE_DEVICE_NUMBER";
    private static final String PREFERENCE_AUTH_TOKEN = "com.zalvivan.shoployal.PREFERENCE_AUTH_TOKEN";

    private static UserManager ourInstance = new UserManager();

    public static UserManager getInstance() {
        return ourInstance;
    }

    private UserManager() {
    }

    /**
     * Restores an account from a known device number. On success the returned token and the given
     * number are both stored, replacing any earlier pair.
     */
    public void restore(final String device_number, final DataCallback<String> callback) {

        new SimpleBaseTask() {

            private JsonAuthTokenResponse jsonAuthTokenResponse;

            @Override
            public void doInBackGround() throws Exception {
                jsonAuthTokenResponse = JsonConnector.getInstance().restore(device_number);
            }

            @Override
            public void onResult() {
                // Preferences are written before the callback, so code reacting to the token can
                // already read it through getAuthToken.
                saveAuthToken(jsonAuthTokenResponse.authToken);
                SharedPreferencesConnector.getInstance().saveString(PREFERENCE_DEVICE_NUMBER, device_number);
                callback.onDataArrived(jsonAuthTokenResponse.authToken);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }

    public void registerNewUser(final String age, final String gender, final EServerType serverType, final DataCallback<String> callback) {
        new SimpleBaseTask() {
            private JsonAuthTokenResponse jsonAuthTokenResponse;
            private String deviceNumber;
            private String server;

            @Override
            public void doInBackGround() throws Exception {
                // A new random number is generated on every attempt, including the retries started
                // from onError.
                deviceNumber = generateSLID();
                // A null serverType falls back to the literal "ire"; otherwise the enum's toString
                // value is sent.
                server = serverType != null ? serverType.toString() : "ire";
                jsonAuthTokenResponse = JsonConnector.getInstance().registerNewUser(deviceNumber, age, gender, server);
            }

            @Override
            public void onResult() {
                saveAuthToken(jsonAuthTokenResponse.authToken);
                SharedPreferencesConnector.getInstance().saveString(PREFERENCE_DEVICE_NUMBER, deviceNumber);
                callback.onDataArrived(jsonAuthTokenResponse.authToken);

            }

            @Override
            public void onError(Exception e) {
                // Only a JsonRpcException whose code maps to ERR_DEVICE_ALREADY_REGISTERED leads
                // to a retry; every other error goes to the callback.
                if (e instanceof JsonRpcException) {
                    JsonRpcException jsonRpcException = (JsonRpcException) e;
                    // The generated number is already taken, so a new attempt is started, which
                    // generates a fresh number; the callback gets that attempt's result instead.
                    if (ErrorCodeHelper.getInstance().getErrorByCode(jsonRpcException.getErrorCode()).equals(ErrorCodeHelper.ERR_DEVICE_ALREADY_REGISTERED)){
                        registerNewUser(age, gender, serverType, callback);
                        return;
                    }
                }

                callback.onError(e);
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }

    /**
     * Sends the new age and gender. The server's status flag is passed through and nothing is
     * stored locally.
     */
    public void changeUserData(final String age, final String gender, final DataCallback<Boolean> callback) {

        new SimpleBaseTask() {

            private JsonStatusResponse statusResponse;

            @Override
            public void doInBackGround() throws Exception {
                statusResponse = JsonConnector.getInstance().changeUserData(age, gender);
            }

            @Override
            public void onResult() {
                callback.onDataArrived(statusResponse.status);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }

    public void deleteUser(final String device_number, final DataCallback<Boolean> callback) {
        new SimpleBaseTask() {

            private JsonStatusResponse statusResponse;

            @Override
            public void doInBackGround() throws Exception {
                statusResponse = JsonConnector.getInstance().deleteUser(device_number);
            }

            @Override
            public void onResult() {
                // Local credentials are cleared only when the server confirms deletion. On false
                // or on error, the stored number and token stay readable through getSLID and
                // getAuthToken.
                if (statusResponse.status) {
                    SharedPreferencesConnector.getInstance().removeValue(PREFERENCE_DEVICE_NUMBER);
                    SharedPreferencesConnector.getInstance().removeValue(PREFERENCE_AUTH_TOKEN);
                }

                callback.onDataArrived(statusResponse.status);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }

    /**
     * Returns null when no token has been saved, for example before registration or after a
     * confirmed delete.
     */
    public String getAuthToken() {
        return SharedPreferencesConnector.getInstance().getString(PREFERENCE_AUTH_TOKEN, null);
    }

    public String getSLID() {
        return SharedPreferencesConnector.getInstance().getString(PREFERENCE_DEVICE_NUMBER, null);
    }

    private void saveAuthToken(String authToken) {
        SharedPreferencesConnector.getInstance().saveString(PREFERENCE_AUTH_TOKEN, authToken);
    }

    /**
     * The length comes from Config.SL_ID_LEN. A clash with an existing number is reported by the
     * server and handled in registerNewUser by retrying.
     */
    private String generateSLID() {
        return new RandomTextGenerator(Config.SL_ID_LEN).getRandomText();
    }

    /**
     * Sends the chosen server as the enum's toString value. The callback receives the returned
     * status, and no local state changes here.
     */
    public void setServer(final EServerType server, final DataCallback<Boolean> callback) {

        new SimpleBaseTask() {

            private JsonStatusResponse statusResponse;

            @Override
            public void doInBackGround() throws Exception {
                statusResponse = JsonConnector.getInstance().setServer(server.toString());
            }

            @Override
            public void onResult() {
                if (statusResponse.status) {
                }
                callback.onDataArrived(statusResponse.status);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {
                // nothing to do
            }
        }.executeTask();
    }
}
