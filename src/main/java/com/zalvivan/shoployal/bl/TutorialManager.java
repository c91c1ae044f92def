/*
 * Keeps two one-way flags in shared preferences, for the tutorial and for the permission screen.
 * Each reads false until its setter stores true, and nothing here clears them.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.SharedPreferencesConnector;

public class TutorialManager {

    public static final String PREF_TUTORIAL_WATCHED = "prefTutorialWatched";
    public static final String PREF_PERMISSIONS_GOT = "prefPermissions";

    private static TutorialManager ourInstance = new TutorialManager();

    public static TutorialManager getInstance() {
        return ourInstance;
    }

    private TutorialManager() {

    }

    /**
     * Reads false while the key is absent, so the tutorial counts as unwatched until
     * setTutorialWatched has been called once.
     */
    public boolean isTutorialWatched() {
        return SharedPreferencesConnector.getInstance().getBoolean(PREF_TUTORIAL_WATCHED, false);
    }

    public void setTutorialWatched() {
        SharedPreferencesConnector.getInstance().saveBoolean(PREF_TUTORIAL_WATCHED, true);
    }

    public boolean isPermissionWatched() {
        return SharedPreferencesConnector.getInstance().getBoolean(PREF_PERMISSIONS_GOT, false);
    }

    public void setPermissionWatched() {
        SharedPreferencesConnector.getInstance().saveBoolean(PREF_PERMISSIONS_GOT, true);
    }
}
