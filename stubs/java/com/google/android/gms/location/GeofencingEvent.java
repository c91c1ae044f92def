/*
 * A stand-in for Google Play services' GeofencingEvent
 * (com.google.android.gms:play-services-location), whose client API needs the Play services host
 * app that these machines lack.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads back the transition and the triggering fences' request ids that GeofencingApi put into
 * the intent it sent.
 */
public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_request_ids";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        List<Geofence> geofences = new ArrayList<Geofence>();
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                geofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    /**
     * An intent that was not sent by GeofencingApi carries no transition.
     */
    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /**
     * The fences that fired, carrying their request ids.
     */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
