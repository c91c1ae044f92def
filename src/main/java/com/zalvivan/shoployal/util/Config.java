/*
 * Holds the app-wide constants: web service endpoints, location and distance thresholds, timing
 * intervals, database naming and versioning, feature switches and the default map position. Each
 * module endpoint is written out in full rather than built from WS_URL, so changing the server
 * means editing every one of them.
 */
package com.zalvivan.shoployal.util;

import com.google.android.gms.maps.model.LatLng;

public class Config {

    public static final boolean DEVELOPER_MODE = false;

    public static final String WS_URL = "http://retail-api.example/api/";

    public static final String WS_CATEGORIES_MODULE = "http://retail-api.example/api/categories";
    public static final String WS_SHOPS_MODULE = "http://retail-api.example/api/shops";
    public static final String WS_OFFERS_MODULE = "http://retail-api.example/api/offers";
    public static final String WS_WATCHLIST_MODULE = "http://retail-api.example/api/watchlist";
    public static final String WS_FAVORITES_MODULE = "http://retail-api.example/api/favorites";
    public static final String WS_USERS_MODULE = "http://retail-api.example/api/users";
    public static final String WS_GEOFENCE_MODULE = "http://retail-api.example/api/geofence";

    public static final int SL_ID_LEN = 5; // ID length
    public static final int DEVICE_TYPE = 1; // 1 = Android

    public static final int LOCATION_PING_COUNT = 5;

    public static final int REFRESH_COARSE_DISTANCE = 20;

    public static final int DISTANCE_TO_GET_FINE_LOCATION = 400;

    public static final int MINIMAL_DISPLACEMENT_TO_KEEP_GPS_ALIVE = 5;

    public static final int REFRESH_SHOP_LIST_DISTANCE = 5000;

    public static final int QR_CODE_WIDTH_HEIGHT = 400;

    public static final String DATABASE_NAME = "shoployal.db";
    public static final int DATABASE_VERSION = 7;

    public static final boolean OFFER_TEST = false;

    /**
     * 1000 * 5 gives 5000 ms, or five seconds.
     */
    public static final long WIFI_SCAN_INTERVAL_IN_MS = 1000 * 5;

    public static final boolean SHOW_SHOP_AREA_ENABLED = false;

    public static final String DEBUG_FILE_NAME = "slDebug.log";
    
    /**
     * 10 * 60 * 1000 gives 600000 ms, or ten minutes. LocationHelper.startServiceCheckerAlarm uses
     * it as the repeat interval of its alarm.
     */
    public static final long HOW_OFTER_CHECK_RUNNING_SERVICES = 10 * 60 * 1000L; // 60 * 1000 is 1 min

    /**
     * 1 * 60 * 1000 gives 60000 ms, or one minute.
     */
    public static final int CHECK_LOCATION_INTERVAL_IN_MS = 1 * 60 * 1000;

    /**
     * LocationHelper.getIrelandLocation returns this point.
     */
    public static final LatLng MAP_DEFAULT_LOCATION = new LatLng( 53.3474, -6.2165 );
}
