/*
 * Each save or remove opens its own editor and commits just that one change with apply, and each
 * get returns the caller's default when the key is absent. A get for a key that was stored with
 * another type throws ClassCastException.
 */
package com.zalvivan.shoployal.bc;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalvivan.shoployal.ApplicationObject;

/**
 * Reads and writes single values in the app's default shared preferences.
 */
public class SharedPreferencesConnector
{
    /**
     * Created when the class loads; with the constructor private, getInstance is the way to reach
     * it.
     */
    private static SharedPreferencesConnector mInstance = new SharedPreferencesConnector();

    public static SharedPreferencesConnector getInstance()
    {
        return mInstance;
    }

    private SharedPreferencesConnector()
    {
    }

    /**
     * Looked up on each call, so the preferences always belong to the current application context.
     */
    private SharedPreferences getPreferences()
    {
        // ApplicationObject.applicationContext must be set before the first read or write.
        return PreferenceManager.getDefaultSharedPreferences( ApplicationObject.applicationContext );
    }

    public void saveString( String key, String value )
    {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a getString right after already sees the new value.
        getPreferences().edit().putString( key, value ).apply();
    }

    public String getString( String key, String defaultValue )
    {
        return getPreferences().getString( key, defaultValue );
    }

    public void saveBoolean( String key, boolean value )
    {
        getPreferences().edit().putBoolean( key, value ).apply();
    }

    public boolean getBoolean( String key, boolean defaultValue )
    {
        return getPreferences().getBoolean( key, defaultValue );
    }

    public void saveLong( String key, long value )
    {
        getPreferences().edit().putLong( key, value ).apply();
    }

    public long getLong( String key, long defaultValue )
    {
        return getPreferences().getLong( key, defaultValue );
    }

    public void removeValue( String key )
    {
        // After this, the getters return their default value for the key.
        getPreferences().edit().remove( key ).apply();
    }
}
