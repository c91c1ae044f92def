/*
 * A stand-in for Google Maps' LatLng (com.google.android.gms:play-services-maps), whose map needs
 * the Play services host app that these machines lack.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
