/*
 * Records whether the app has run before, using one boolean flag in shared preferences.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.SharedPreferencesConnector;

public class FirstRunManager {

    public static final String FIRST_RUN_PREFERENCES = "first_run_preference";
    private static FirstRunManager ourInstance = new FirstRunManager();

    public static FirstRunManager getInstance() {
        return ourInstance;
    }

    private FirstRunManager() {
    }

    /**
     * Reads true while the flag has never been written, so a fresh install counts as a first run.
     */
    public boolean isFirstRun(){
        return SharedPreferencesConnector.getInstance().getBoolean(FIRST_RUN_PREFERENCES, true);
    }

    /**
     * Writes false, so every later isFirstRun call returns false.
     */
    public void setFirstRun(){
        SharedPreferencesConnector.getInstance().saveBoolean(FIRST_RUN_PREFERENCES, false);
    }
}
