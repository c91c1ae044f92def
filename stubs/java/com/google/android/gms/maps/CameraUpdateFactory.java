/*
 * A stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps), whose
 * map needs the Play services host app that these machines lack.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
