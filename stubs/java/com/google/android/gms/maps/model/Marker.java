/*
 * A stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps), whose map needs
 * the Play services host app that these machines lack.
 */
package com.google.android.gms.maps.model;

/**
 * A marker GoogleMap.addMarker put on the map. Markers compare by identity, as the map hands the
 * same instance to its click listener.
 */
public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /**
     * The stand-in hides no marker: every marker on the map is drawn.
     */
    public boolean isVisible() {
        return true;
    }
}
