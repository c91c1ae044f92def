/*
 * A stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps), whose
 * map needs the Play services host app that these machines lack.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
