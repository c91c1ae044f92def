package com.zalvivan.shoployal.background;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.TestBackend;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.service.BasicDataSyncService;
import com.zalvivan.shoployal.service.CoarseLocationService;
import com.zalvivan.shoployal.service.DisplacementListenerService;
import com.zalvivan.shoployal.service.PowerManagerService;
import com.zalvivan.shoployal.service.TransitionSyncService;
import com.zalvivan.shoployal.service.WifiWatcherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 19: the coarse, GPS and power manager services and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {

    @Before
    public void freshProcess() throws Exception {
        Host.freshDatabase();
    }

    @Test
    public void coarseServiceRunsTheGpsServiceOnlyNearAShop() throws Exception {
        TestBackend.get();
        Host.run(BasicDataSyncService.class, Host.register());
        ServiceController<CoarseLocationService> coarse = Host.runNext(CoarseLocationService.class);
        Host.moveTo(NETWORK_PROVIDER, 53.3481, -6.2180); // about 200 m from Dock Bakery
        Host.awaitService(DisplacementListenerService.class);
        Host.stopped(DisplacementListenerService.class); // the sync had stopped it before
        Host.moveTo(NETWORK_PROVIDER, 53.3700, -6.2600); // kilometres from every shop
        assertTrue(Host.stopped(DisplacementListenerService.class));
        coarse.destroy();
    }

    @Test
    public void gpsSwitchOffAndDropAreQueued() throws Exception {
        Host.grantLocation();
        ServiceController<DisplacementListenerService> gps = Host.run(DisplacementListenerService.class, null);
        shadowOf(Host.app().getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, Host.queued(ETransitionType.GPS_SWITCH_OFF).get(0).shopId);
        Host.awaitService(TransitionSyncService.class);

        gps.get().onStatusChanged(GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        assertTrue(Host.queued(ETransitionType.GPS_DROP).isEmpty());
        gps.get().onStatusChanged(GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertEquals(1, Host.queued(ETransitionType.GPS_DROP).size());
        Host.awaitService(TransitionSyncService.class);
        gps.destroy();
    }

    @Test
    public void noGpsAndNoWifiNotificationsAreShownSideBySide() throws Exception {
        Host.grantLocation();
        NotificationManager notifications = Host.app().getSystemService(NotificationManager.class);
        Host.app().getSystemService(WifiManager.class).setWifiEnabled(false); // auto-Wi-Fi is off
        ServiceController<DisplacementListenerService> gps = Host.run(DisplacementListenerService.class, null);
        shadowOf(Host.app().getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());

        ServiceController<WifiWatcherService> wifi = Host.run(WifiWatcherService.class, null);
        assertEquals(2, shadowOf(notifications).size());

        shadowOf(Host.app().getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(Host.app().getString(R.string.please_turn_wifi_on),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        wifi.destroy();
        gps.destroy();
    }

    @Test
    public void powerManagerStopsTheGpsServiceWhenTheUserStandsStill() throws Exception {
        Host.grantLocation();
        ServiceController<PowerManagerService> power = Robolectric.buildService(PowerManagerService.class).create();
        Host.moveTo(NETWORK_PROVIDER, 53.3481, -6.2180);
        // Its task compares positions a minute apart, but under Robolectric each minute passes at
        // once: the main looper is run one task at a time (the controller would idle it forever).
        power.get().onStartCommand(null, 0, 1);
        boolean stopped = false;
        for (int i = 0; i < 1000 && !stopped; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(1);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            stopped = Host.stopped(DisplacementListenerService.class);
        }
        power.destroy();
        assertTrue(stopped);
    }
}
