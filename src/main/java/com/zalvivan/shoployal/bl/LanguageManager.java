/*
 * Stores and reads one string setting in shared preferences under LANGUAGE_PREF.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.SharedPreferencesConnector;

public class LanguageManager {

    private static final String LANGUAGE_PREF = "language_pref";

    private static LanguageManager ourInstance = new LanguageManager();

    public static LanguageManager getInstance(){
        return ourInstance;
    }

    private LanguageManager(){

    }

    /**
     * Overwrites any earlier value; the string is not checked.
     */
    public void setServer(String language){
        SharedPreferencesConnector.getInstance().saveString(LANGUAGE_PREF, language);
    }

    /**
     * Returns the literal "ie" until setServer has stored a value.
     */
    public String getServer(){
        return SharedPreferencesConnector.getInstance().getString(LANGUAGE_PREF,"ie");

    }

}
