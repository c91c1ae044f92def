/*
 * A stand-in for Google Play services' LocationServices
 * (com.google.android.gms:play-services-location), whose client API needs the Play services host
 * app that these machines lack.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
