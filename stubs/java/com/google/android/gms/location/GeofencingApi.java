/*
 * A stand-in for Google Play services' GeofencingApi
 * (com.google.android.gms:play-services-location), whose client needs the Play services host app
 * that these machines lack. It does the work here: while fences are registered it follows the GPS
 * and network providers of Android's LocationManager, and sends a fence's PendingIntent when the
 * position enters or leaves the fence's circle.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeofencingApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * The fences added with each PendingIntent. PendingIntents of the same request code and
     * intent are equal, so a later removeGeofences finds the fences added earlier.
     */
    private final Map<PendingIntent, Monitor> monitors = new HashMap<PendingIntent, Monitor>();

    GeofencingApi() {
    }

    /**
     * Adds the request's fences to those of pendingIntent (a fence with a request id already
     * there replaces it). When the request asks for INITIAL_TRIGGER_ENTER, the fences that already
     * hold the last known position fire ENTER at once.
     */
    public synchronized void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        Monitor monitor = monitors.get(pendingIntent);
        if (monitor == null) {
            monitor = new Monitor(client.getContext(), pendingIntent);
            monitors.put(pendingIntent, monitor);
            monitor.start();
        }
        monitor.add(request);
    }

    /**
     * Drops every fence added with pendingIntent.
     */
    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Monitor monitor = monitors.remove(pendingIntent);
        if (monitor != null) {
            monitor.stop();
        }
    }

    /**
     * A fence with what is known of the position against it: inside is null until a position has
     * been measured.
     */
    private static final class FenceState {

        final Geofence fence;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        FenceState(Geofence fence, int initialTrigger, long now) {
            this.fence = fence;
            this.initialTrigger = initialTrigger;
            this.expiresAt = fence.expirationDuration == Geofence.NEVER_EXPIRE ? Long.MAX_VALUE : now + fence.expirationDuration;
        }
    }

    /**
     * Follows the location providers for the fences of one PendingIntent.
     */
    private final class Monitor implements LocationListener {

        private final Context context;
        private final PendingIntent pendingIntent;
        private final LocationManager locationManager;
        private final Map<String, FenceState> fences = new LinkedHashMap<String, FenceState>();
        private Location location;

        Monitor(Context context, PendingIntent pendingIntent) {
            this.context = context;
            this.pendingIntent = pendingIntent;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Asks the providers the device has for every position, and starts from the newest last
         * known one.
         */
        void start() {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                        location = lastKnown;
                    }
                }
            }
        }

        void stop() {
            locationManager.removeUpdates(this);
        }

        void add(GeofencingRequest request) {
            long now = SystemClock.elapsedRealtime();
            for (Geofence fence : request.geofences) {
                fences.put(fence.requestId, new FenceState(fence, request.initialTrigger, now));
            }
            if (location != null) {
                check(location);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (GeofencingApi.this) {
                this.location = location;
                check(location);
            }
        }

        /**
         * Measures each fence against location and sends one ENTER with the fences entered and one
         * EXIT with those left. Expired fences are dropped first.
         */
        private void check(Location location) {
            ArrayList<String> entered = new ArrayList<String>();
            ArrayList<String> exited = new ArrayList<String>();
            long now = SystemClock.elapsedRealtime();
            float[] distance = new float[1];
            Iterator<FenceState> iterator = fences.values().iterator();
            while (iterator.hasNext()) {
                FenceState state = iterator.next();
                if (now >= state.expiresAt) {
                    iterator.remove();
                    continue;
                }
                Geofence fence = state.fence;
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude, distance);
                boolean inside = distance[0] <= fence.radius;
                boolean enters = inside && (state.inside == null
                        ? (state.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        : !state.inside);
                boolean exits = !inside && state.inside != null && state.inside;
                if (enters && (fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(fence.requestId);
                }
                if (exits && (fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    exited.add(fence.requestId);
                }
                state.inside = inside;
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        private void send(int transition, ArrayList<String> requestIds) {
            if (requestIds.isEmpty()) {
                return;
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent takes no more transitions, so its fences go.
                monitors.remove(pendingIntent);
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
