/*
 * A stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps), whose
 * map needs the Play services host app that these machines lack.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon: a drawable resource of the app, decoded by the map that draws it.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
