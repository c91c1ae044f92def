/*
 * Singleton that gives the distance from the device's last known position to a shop. It uses
 * LocationHelper both for the fix and for the distance formula.
 */
package com.zalvivan.shoployal.util;

import android.location.Location;

import com.zalvivan.shoployal.bo.SimpleShop;
import com.google.android.gms.maps.model.LatLng;

public class DistanceHelper {
	private static DistanceHelper ourInstance = new DistanceHelper();

	public static DistanceHelper getInstance() {
		return ourInstance;
	}

	private DistanceHelper() {

	}

	/**
	 * Returns 0 when there is no fix or no shop, so a caller cannot tell "unknown" from "standing
	 * at the shop".
	 */
	public Double getDistance(SimpleShop shop) {
		Location lastLoc = LocationHelper.getLastKnownLocation();
		if (lastLoc == null || shop == null)
			return (double) 0;

		return LocationHelper.getDistance(new LatLng(lastLoc.getLatitude(),
				lastLoc.getLongitude()), new LatLng(shop.latitude,
				shop.longitude));
	}

	/**
	 * Distances over 2000 m are shown in whole kilometres, e.g. 2600 gives 2.6, which rounds to "3
	 * km". Exactly 2000 stays "2000 m".
	 */
	public String getDistanceWithUnit(SimpleShop shop) {
		double dist = getDistance(shop);
		if (dist > 2000)
			return Math.round(dist / 1000) + " km";
		else
			return Math.round(dist) + " m";
	}
}
