/*
 * Installs multidex support when the base context attaches, then on creation caches the
 * application context, package name and the language string resource in static fields for app-wide
 * access. It also registers an error reporter that discards reported exceptions, turns off verbose
 * and debug logging, and supplies the "ShopLoyal" log tag.
 */
package com.zalvivan.shoployal;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.zalvivan.shoployal.util.logs.logging.ErrorReporingProvider;
import com.zalvivan.shoployal.util.logs.logging.IErrorReporter;

public class ApplicationObject extends MultiDexApplication {

    public static String packageName;
    public static String language;
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // These statics are assigned here, so they hold null until onCreate has run.
        applicationContext = getApplicationContext();
        packageName = getPackageName();
        language = applicationContext.getString(R.string.language);
        initLogging();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by onCreate.
        MultiDex.install(this);
    }

    private void initLogging(){
        ErrorReporingProvider.registerReporter(new IErrorReporter() {
            @Override
            public void reportException(Throwable t) {

            }

            @Override
            public boolean isLogVEnabled(){
                return false;
            }

            @Override
            public boolean isLogDEnabled() {
                return false;
            }

            @Override
            public String getLogTag() {
                return "ShopLoyal";
            }
        });
    }

}
