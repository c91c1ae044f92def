/*
 * A stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps), whose map
 * needs the Play services host app that these machines lack.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move to a given position.
 */
public final class CameraUpdate {

    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
