/*
 * A stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), whose renderer
 * needs the Play services host app that these machines lack. This map keeps its markers and camera
 * and has PlainMapView draw them; it loads no tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {

        /**
         * Returns true when the click is handled; false lets the map centre on the marker.
         */
        boolean onMarkerClick(Marker marker);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final PlainMapView view;
    /**
     * In drawing order: a later marker is drawn over, and tapped before, an earlier one.
     */
    final List<Marker> markers = new ArrayList<Marker>();
    /**
     * The whole world in view until the first camera move.
     */
    CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(PlainMapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /**
     * Moves the camera at once.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * The newest last known fix of the LocationManager's GPS and network providers while the
     * my-location layer is enabled, else null.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) view.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location myLocation = null;
        for (String provider : PROVIDERS) {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null && (myLocation == null || lastKnown.getTime() > myLocation.getTime())) {
                myLocation = lastKnown;
            }
        }
        return myLocation;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * A tap on marker's icon: the listener first, then, unless it handled the click, the camera
     * centres on the marker.
     */
    void onMarkerTapped(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            CameraPosition camera = cameraPosition;
            cameraPosition = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
            view.invalidate();
        }
    }
}
