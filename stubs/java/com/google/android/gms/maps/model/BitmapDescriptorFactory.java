/*
 * A stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms:play-services-maps),
 * whose map needs the Play services host app that these machines lack.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
