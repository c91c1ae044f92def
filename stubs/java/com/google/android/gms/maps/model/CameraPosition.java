/*
 * A stand-in for Google Maps' CameraPosition (com.google.android.gms:play-services-maps), whose
 * map needs the Play services host app that these machines lack.
 */
package com.google.android.gms.maps.model;

/**
 * The point the camera looks at and its zoom; the stand-in's plain map draws no tilt or bearing.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
