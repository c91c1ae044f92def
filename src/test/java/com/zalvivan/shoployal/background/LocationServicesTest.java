/*
 * Runs the location services one at a time with ServiceController and checks their effects through
 * Robolectric shadows: services started or stopped, rows queued for sync, and notifications shown.
 * Providers are switched through the LocationManager shadow. The main looper is stepped with
 * idle() or by hand, so the callbacks a service registered are delivered before the checks.
 */
package com.zalvivan.shoployal.background;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.service.BasicDataSyncService;
import com.zalvivan.shoployal.service.CoarseLocationService;
import com.zalvivan.shoployal.service.DisplacementListenerService;
import com.zalvivan.shoployal.service.PowerManagerService;
import com.zalvivan.shoployal.service.TransitionSyncService;
import com.zalvivan.shoployal.service.WifiWatcherService;
import com.zalvivan.shoployal.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The coarse, GPS and power manager services and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest extends AppHost {

    @Test
    public void coarseServiceRunsTheGpsServiceOnlyNearAShop() throws Exception {
        // The base data sync is run first, and the coarse location service it starts is run next.
        run(BasicDataSyncService.class, signUp());
        runNext(CoarseLocationService.class);
        moveTo(NETWORK_PROVIDER, 53.3481, -6.2180); // about 200 m from Dock Bakery
        awaitService(DisplacementListenerService.class);
        // The result is ignored: this call only clears the earlier stop, so the assertion below
        // sees a new one.
        stopped(DisplacementListenerService.class); // the sync had stopped it before
        moveTo(NETWORK_PROVIDER, 53.3700, -6.2600); // kilometres from every shop
        assertTrue(stopped(DisplacementListenerService.class));
    }

    @Test
    public void gpsSwitchOffAndDropAreQueued() throws Exception {
        grantLocation();
        ServiceController<DisplacementListenerService> gps = run(DisplacementListenerService.class, null);
        // Switching GPS off through the shadow reaches the running service on the next idle().
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, false);
        idle();
        // A GPS switch-off belongs to no shop, so it is queued with shopId -1.
        assertEquals(-1, queued(ETransitionType.GPS_SWITCH_OFF).get(0).shopId);
        awaitService(TransitionSyncService.class);

        gps.get().onStatusChanged(GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        // AVAILABLE queues nothing; only TEMPORARILY_UNAVAILABLE is queued as a drop.
        assertTrue(queued(ETransitionType.GPS_DROP).isEmpty());
        gps.get().onStatusChanged(GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertEquals(1, queued(ETransitionType.GPS_DROP).size());
        awaitService(TransitionSyncService.class);
    }

    @Test
    public void noGpsAndNoWifiNotificationsAreShownSideBySide() throws Exception {
        grantLocation();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        app().getSystemService(WifiManager.class).setWifiEnabled(false); // auto-Wi-Fi is off
        run(DisplacementListenerService.class, null);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, false);
        idle();
        // One notification for GPS being off.
        assertEquals(1, shadowOf(notifications).size());

        run(WifiWatcherService.class, null);
        // The Wi-Fi notification is added next to it and doesn't replace it.
        assertEquals(2, shadowOf(notifications).size());

        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, true);
        idle();
        // Turning GPS back on removes only its own notification, so the one left is the Wi-Fi one.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(app().getString(R.string.please_turn_wifi_on),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    /** The user denied the location: the power task's loop still ends with the service. */
    @Test
    public void powerManagerLoopEndsWithTheServiceWithoutLocationPermission() throws Exception {
        // No grantLocation here, so the service runs without location permission.
        ServiceController<PowerManagerService> power = create(PowerManagerService.class, null);
        power.get().onStartCommand(null, 0, 1);
        power.get().onDestroy();
        // The private flag is read by reflection, and false means the task's loop can end.
        assertFalse(field(PowerManagerService.class, "isServiceRunning").getBoolean(power.get()));
    }

    @Test
    public void powerManagerStopsTheGpsServiceWhenTheUserStandsStill() throws Exception {
        grantLocation();
        ServiceController<PowerManagerService> power = create(PowerManagerService.class, null);
        moveTo(NETWORK_PROVIDER, 53.3481, -6.2180);
        // Its task compares positions a minute apart, but under Robolectric each minute passes at
        // once: the main looper is run one task at a time (the controller would idle it forever).
        power.get().onStartCommand(null, 0, 1);
        boolean stopped = false;
        // At most 1000 steps, each running one main-looper task or waiting 1 ms for work posted
        // from another thread. The test therefore ends even if the stop never comes.
        for (int i = 0; i < 1000 && !stopped; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            stopped = stopped(DisplacementListenerService.class);
        }
        assertTrue(stopped);
    }
}
