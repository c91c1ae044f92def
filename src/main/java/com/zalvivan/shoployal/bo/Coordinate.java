package com.zalvivan.shoployal.bo;

import android.location.Location;

import com.google.gson.Gson;

/**
 * One position sent to the server, serialised by Gson as {"latitude":..,"longitude":..}.
 *
 * equals and hashCode are deliberately left as identity: LocationPingService collects one
 * Coordinate per attempt in a HashSet, and while the device stands still every attempt yields the
 * same position, so value equality would fold them into one.
 */
public class Coordinate {
    public Double latitude;
    public Double longitude;

    /**
     * A null location (no fix known yet) leaves both values null, which Gson leaves out, so the
     * JSON is then "{}" rather than a made-up position.
     */
    public Coordinate(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
