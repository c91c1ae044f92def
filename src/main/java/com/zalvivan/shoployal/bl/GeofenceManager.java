/*
 * Registers geofences around the nearest shops with Google Play location services, so that
 * entering or leaving a shop's area starts GeofenceTransitionsIntentService. After init subscribes
 * it to ShopManager, each nearest-shops update removes the previous geofences and adds one for
 * each usable shop in the new list. Removal and adding both go through the same PendingIntent,
 * which lets the removal find the geofences added earlier.
 */
package com.zalvivan.shoployal.bl;

import android.app.PendingIntent;
import android.content.Intent;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.service.GeofenceTransitionsIntentService;
import com.zalvivan.shoployal.util.logs.logging.Log;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager implements ShopManager.NearestShopsListener {

    public final static int GEOFENCE_MAXIMUM_GEOFENCE_POINT = 99;
    private static final int GEOFENCE_PENDING_INTENT_REQ_CODE = 50001;
    private static GeofenceManager ourInstance = new GeofenceManager();

    public static GeofenceManager getInstance() {
        return ourInstance;
    }

    private GeofenceManager() {
    }

    /**
     * Must be called before nearest-shops updates can reach this class.
     */
    public void init(){
        ShopManager.getInstance().setShopChangeListener(this);
    }

    /**
     * Shops where isDefected is true are skipped. Each other shop gives a circle at its
     * coordinates and radius that fires on enter and exit, never expires, and carries the shop id
     * as its request id, e.g. shop 12 gives "12".
     */
    private ArrayList<Geofence> getGeofenceObjects(List<Shop> shops){
        ArrayList<Geofence> geofences = new ArrayList<Geofence>();
        for(Shop shop:shops){
            if(!shop.isDefected()){
                Geofence geofence = new Geofence.Builder()
                        .setCircularRegion(shop.latitude, shop.longitude, shop.radius)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setRequestId(Integer.toString(shop.shop_id))
                        .build();
                geofences.add(geofence);
            }
        }
        return geofences;
    }

    /**
     * The initial enter trigger means a device that is already inside a shop's area gets an enter
     * event as soon as the geofence is added.
     */
    public GeofencingRequest getGeofencingRequest(List<Shop> shops){

        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(getGeofenceObjects(shops)).build();
    }

    public PendingIntent getGeofencePendingIntent(){

        Intent intent = new Intent(ApplicationObject.applicationContext,GeofenceTransitionsIntentService.class);
        // The same request code, the same intent and FLAG_UPDATE_CURRENT give back the same
        // PendingIntent on each call rather than a new one.
        return PendingIntent.getService(ApplicationObject.applicationContext, GEOFENCE_PENDING_INTENT_REQ_CODE,
                intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void stopGeofenceMonitoring(){
        // Any exception is swallowed, so the add step in onNearestShopsChanged still runs after a
        // failed removal.
        try{
            GoogleApiClient gac = GoogleApiClientHelper.getInstance().getGoogleApiClient();
            LocationServices.GeofencingApi.removeGeofences(gac, getGeofencePendingIntent());
        }
        catch (Exception ex){}

    }

    public void startGeofenceMonitoring(ArrayList<Shop> shops){
        // The logged count is the list size before defected shops are filtered out.
        Log.d(shops.size()+" geofence added");
        if(PermissionManager.getInstance().isLocationPermissionGranted(ApplicationObject.applicationContext)){
            // Without location permission, or with an empty list, nothing is added; when called
            // from onNearestShopsChanged, this leaves no geofences because the old ones were
            // already removed.
            if(shops.size()>0){
                GoogleApiClient gac = GoogleApiClientHelper.getInstance().getGoogleApiClient();
                LocationServices.GeofencingApi.addGeofences(gac,getGeofencingRequest(shops),getGeofencePendingIntent());
            }
        }

    }

    @Override
    public void onNearestShopsChanged(ArrayList<Shop> shops) {
        stopGeofenceMonitoring();
        startGeofenceMonitoring(shops);
    }


}
