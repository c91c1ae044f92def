/*
 * Intent service that reads a shopId extra, then collects distinct last-known coordinates over
 * TransitionManager's maximum try count. It then reports an exit transition for that shop with
 * those coordinates. A HashSet holds the coordinates, so duplicates collapse as defined by
 * Coordinate's equals and hashCode.
 */
package com.zalvivan.shoployal.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.bo.Coordinate;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.SimpleBaseTask;
import com.zalvivan.shoployal.util.logs.logging.Log;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Service to ping the location service during the exit from a shop.
 */
public class LocationPingService extends IntentService {
    public LocationPingService() {
        super("LocationPingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("location ping service started");
        // shopId arrives as a string. It is passed unchanged to getMaxTryNumber, and
        // Integer.valueOf parses it for the exit, which throws NumberFormatException if it is null
        // or not numeric.
        final String shopId = intent.getStringExtra("shopId");

        new SimpleBaseTask() {

            // Built in doInBackGround and read in onResult; if it is still null there, the exit
            // call is skipped.
            HashSet<Coordinate> coordinates;

            @Override
            public void doInBackGround() throws Exception {
                Log.d("getting max try number");
                int maxTryNumber = TransitionManager.getInstance().getMaxTryNumber(shopId);
                coordinates = new HashSet<>();

                // Makes maxTryNumber attempts, sleeping one second per attempt. Null fixes add
                // nothing, so without a location the exit is sent with fewer coordinates.
                for (int tryNumber = 0; tryNumber < maxTryNumber; tryNumber++) {
                    Location lastKnowLocation = LocationHelper.getLastKnownLocation();
                    if (lastKnowLocation != null) {
                        coordinates.add(new Coordinate(lastKnowLocation));
                        Log.d("coordinate added: " + lastKnowLocation + ", " +
                                "current size:" + coordinates.size());
                    }
                    // Sleeps after every attempt, including the last one.
                    SystemClock.sleep(1000);
                }
            }

            @Override
            public void onError(Exception exc) {

            }

            @Override
            public void onResult() {
                if(coordinates != null) {
                    Log.d("calling exit transition");
                    // The set is copied into a list, so the order follows HashSet iteration rather
                    // than the order of collection.
                    TransitionManager.getInstance().exitTransition(
                            Integer.valueOf(shopId),
                            new ArrayList<>(coordinates));
                }
            }

            @Override
            public void onAfterAll() {

            }

        }.executeTask();
    }
}
