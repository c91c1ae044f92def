package com.zalvivan.shoployal.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.zalvivan.shoployal.bl.GeofenceManager;
import com.zalvivan.shoployal.bl.GoogleApiClientHelper;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.Coordinate;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.service.GeofenceTransitionsIntentService;
import com.zalvivan.shoployal.service.LocationPingService;
import com.zalvivan.shoployal.service.PowerManagerService;
import com.zalvivan.shoployal.service.TransitionSyncService;
import com.zalvivan.shoployal.service.WifiWatcherService;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.util.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Geofences, transitions and their sync, the location ping. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest extends AppHost {

    /**
     * A point kilometres from every shop used here, so moving there exits any fence that was
     * entered.
     */
    private static final double[] FAR_AWAY = {53.3600, -6.2600};

    @Test
    public void enteringAndLeavingAShopReachTheBackend() throws Exception {
        registerAndOpen();
        int sent = backend.getTransitions().size();

        // The market stall has radius 0 (defective): standing on it fires no fence.
        moveTo(53.3555, -6.2350);
        moveTo(53.3481, -6.2150); // inside Dock Bakery (shop 1, radius 60)
        runNext(GeofenceTransitionsIntentService.class);
        // The ping service must only have been started here, while runNext on the next line
        // actually runs the sync.
        awaitService(LocationPingService.class);
        runNext(TransitionSyncService.class);
        waitUntil("ENTER at the backend", () -> backend.getTransitions().size() > sent);
        JsonNode enter = backend.getTransitions().get(sent);
        // ENTER reaches the backend as geofenceTransitionEnterV2 and EXIT as
        // geofenceTransitionExit, as the two method checks show.
        assertEquals("geofenceTransitionEnterV2", enter.get("method").asText());
        assertEquals(1, enter.get("params").get("shopId").asInt());

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        waitUntil("offers notification", () -> shadowOf(manager).size() > 0);
        Notification offers = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content intent opens MainActivity with the ids of the shop's offers,
        // here offer 1 alone.
        Intent open = shadowOf(offers.contentIntent).getSavedIntent();
        assertEquals(MainActivity.ACTION_OFFER_ARRIVED, open.getAction());
        assertEquals(Arrays.asList(1), open.getSerializableExtra(NotificationHelper.EXTRA_OFFER_IDS));

        moveTo(FAR_AWAY[0], FAR_AWAY[1]);
        runNext(GeofenceTransitionsIntentService.class);
        runNext(TransitionSyncService.class);
        waitUntil("EXIT at the backend", () -> backend.getTransitions().size() > sent + 1);
        List<JsonNode> all = backend.getTransitions();
        assertEquals(sent + 2, all.size());
        assertEquals("geofenceTransitionExit", all.get(sent + 1).get("method").asText());
        assertEquals(1, all.get(sent + 1).get("params").get("shopId").asInt());
        // Both rows were confirmed and deleted, so the queue is empty again.
        assertTrue(DbManager.getInstance().getAllTransition().isEmpty());
    }

    @Test
    public void locationPingQueuesAnExitWithTheCollectedPositions() throws Exception {
        registerAndOpen();
        moveTo(53.3460, -6.2200); // inside Quay Grocer (shop 2), max-try number 4 at the backend
        runNext(GeofenceTransitionsIntentService.class);
        runNext(LocationPingService.class);
        waitUntil("EXIT from the ping", () -> !queued(ETransitionType.EXIT).isEmpty());
        TransitionSync exit = queued(ETransitionType.EXIT).get(0);
        assertEquals(2, exit.shopId);
        Coordinate[] positions = new Gson().fromJson(exit.extra, Coordinate[].class);
        // Four positions, one for each of the four tries, and the last one collected is the
        // position set above.
        assertEquals(4, positions.length);
        assertEquals(53.3460, positions[3].latitude, 1e-9);
        assertEquals(-6.2200, positions[3].longitude, 1e-9);
        leave();
    }

    /** No position is known (location off): the ping still queues the exit, with no coordinates. */
    @Test
    public void locationPingWithoutAPositionStillQueuesTheExit() throws Exception {
        signUp();
        run(LocationPingService.class, new Intent(app(), LocationPingService.class).putExtra("shopId", "2"));
        waitUntil("EXIT from the ping", () -> !queued(ETransitionType.EXIT).isEmpty());
        // With no position, extra still holds a JSON array, only an empty one.
        assertEquals(0, new Gson().fromJson(queued(ETransitionType.EXIT).get(0).extra, Coordinate[].class).length);
    }

    /** The fence count: Wi-Fi search runs while any shop fence is entered, power management after the last exit. */
    @Test
    public void wifiSearchRunsUntilTheLastFenceIsLeft() throws Exception {
        // The two 60 m fences overlap: 53.3483 is about 0.0002° of latitude, roughly 22 m, from
        // each shop.
        shopsNearby(shop(1, 53.3481), shop(2, 53.3485));
        GoogleApiClientHelper.getInstance().start();
        moveTo(53.3483, -6.2150); // inside both fences
        runNext(GeofenceTransitionsIntentService.class);
        assertEquals(2, queued(ETransitionType.ENTER).size());
        awaitService(WifiWatcherService.class);
        // Entering the first fence stopped the power manager service.
        assertTrue(stopped(PowerManagerService.class));

        // 53.3489 is about 89 m from shop 1 and 44 m from shop 2, so only the 60 m fence of shop 1
        // is left.
        moveTo(53.3489, -6.2150); // left shop 1 only
        runNext(GeofenceTransitionsIntentService.class);
        assertEquals(1, queued(ETransitionType.EXIT).get(0).shopId);
        // One fence is still entered, so Wi-Fi search keeps running.
        assertFalse(stopped(WifiWatcherService.class));

        leave();
        assertEquals(2, queued(ETransitionType.EXIT).get(1).shopId);
        assertTrue(stopped(WifiWatcherService.class));
        awaitService(PowerManagerService.class);
    }

    @Test
    public void fencesFollowTheNearestShopsWhenTheyChange() throws Exception {
        shopsNearby(shop(1, 53.3481));
        GoogleApiClientHelper.getInstance().start();
        idle();
        // Replacing the stored shops and notifying the change must drop the fence of shop 1 and
        // add one for shop 2.
        DbManager.getInstance().wipeShopTable();
        DbManager.getInstance().saveShops(Collections.singletonList(shop(2, 53.3530)));
        ShopManager.getInstance().notifyShopChange(); // as the GPS service does on a new fix
        moveTo(53.3481, -6.2150);
        assertNull("shop 1's old fence fired", shadowOf(app()).getNextStartedService());
        moveTo(53.3530, -6.2150);
        runNext(GeofenceTransitionsIntentService.class);
        assertEquals(2, queued(ETransitionType.ENTER).get(0).shopId);
        leave();
    }

    /** At most 98 shops get a fence: the nearest to the user, here the last one stored. */
    @Test
    public void fencesGoToTheShopsNearestToTheUser() throws Exception {
        List<SimpleShop> shops = new ArrayList<>();
        for (int id = 1; id <= 98; id++) {
            // Each 0.001° of latitude is about 111 m, so shops 1 to 98 lie from about 5.5 km to 16
            // km north of the user, all farther than shop 99.
            shops.add(shop(id, 53.40 + id * 0.001)); // kilometres north
        }
        shops.add(shop(99, 53.3530));
        shopsNearby(shops.toArray(new SimpleShop[0]));
        // The position is set before the client starts, so the choice of the nearest shops can use
        // it. Shop 99, stored last, must get a fence ahead of farther shops.
        moveTo(53.3510, -6.2150); // 200 m from shop 99
        GoogleApiClientHelper.getInstance().start();
        idle();
        moveTo(53.3530, -6.2150);
        runNext(GeofenceTransitionsIntentService.class);
        assertEquals(99, queued(ETransitionType.ENTER).get(0).shopId);
        leave();
    }

    @Test
    public void fencesOfUnknownShopsAndOtherIntentsAreIgnored() throws Exception {
        shopsNearby(shop(1, 53.3481));
        ShopManager.getInstance().notifyShopChange();
        // A fence left from a shop the database no longer holds.
        GeofenceManager.getInstance().startGeofenceMonitoring(new ArrayList<>(Collections.singletonList(new Shop(shop(99, 53.3530)))));
        moveTo(53.3530, -6.2150);
        runNext(GeofenceTransitionsIntentService.class);
        // An intent with no geofence event is the second input that must queue nothing.
        run(GeofenceTransitionsIntentService.class, new Intent(app(), GeofenceTransitionsIntentService.class));
        assertTrue(DbManager.getInstance().getAllTransition().isEmpty());
    }

    @Test
    public void syncDeletesConfirmedRowsAndKeepsFailedOnes() throws Exception {
        signUp();
        int sent = backend.getTransitions().size();
        // An exit with no positions and a Wi-Fi level are sent in the same run as the ENTER.
        TransitionManager.getInstance().exitTransition(1, null);
        TransitionManager.getInstance().enterTransition(999); // no such shop at the backend
        TransitionManager.getInstance().wifiTransition(2, -60);
        runNext(TransitionSyncService.class);
        waitUntil("confirmed rows deleted", () -> DbManager.getInstance().getAllTransition().size() == 1);
        TransitionSync kept = DbManager.getInstance().getAllTransition().get(0);
        assertEquals(ETransitionType.ENTER, kept.transitionType);
        assertEquals(999, kept.shopId);
        // Two of the three rows reached the backend and were deleted. The rejected ENTER stays
        // queued for a later run.
        assertEquals(sent + 2, backend.getTransitions().size());
    }

    /** The user allowed the location, the database holds these shops and the Google API client is set up. */
    private static void shopsNearby(SimpleShop... shops) {
        // Only init is called here: each test calls start itself, after setting any position it
        // needs first.
        grantLocation();
        DbManager.getInstance().saveShops(Arrays.asList(shops));
        GoogleApiClientHelper.getInstance().init();
    }

    private static void leave() throws InterruptedException {
        moveTo(FAR_AWAY[0], FAR_AWAY[1]);
        runNext(GeofenceTransitionsIntentService.class);
    }

    /**
     * All shops share one longitude and a 60 m radius, so tests place them by latitude alone;
     * 0.001° of latitude is about 111 m.
     */
    private static SimpleShop shop(int id, double latitude) {
        SimpleShop shop = new SimpleShop();
        shop.shop_id = id;
        shop.name = "Shop " + id;
        shop.latitude = latitude;
        shop.longitude = -6.2150;
        shop.radius = 60;
        return shop;
    }
}
