package com.zalvivan.shoployal.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zalvivan.shoployal.TestBackend;
import com.zalvivan.shoployal.bl.FirstRunManager;
import com.zalvivan.shoployal.bl.SettingsManager;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.service.CoarseLocationService;
import com.zalvivan.shoployal.service.GeofenceTransitionsIntentService;
import com.zalvivan.shoployal.service.TransitionSyncService;
import com.zalvivan.shoployal.service.WifiWatcherService;
import com.zalvivan.shoployal.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.List;

/** Jobs 21 and 22: the Wi-Fi watcher inside a fence, the boot, service-checker and connectivity receivers. */
@RunWith(RobolectricTestRunner.class)
public class WifiAndReceiversTest {

    @Before
    public void freshProcess() throws Exception {
        Host.freshDatabase();
    }

    @Test
    public void wifiWatcherInsideAFenceQueuesTheShopsItHears() throws Exception {
        TestBackend.get();
        Host.registerAndOpenMain();
        SettingsManager.getInstance().saveAutoWifiState(true);
        WifiManager wifi = Host.app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Arrays.asList(
                accessPoint("00:1a:2b:3c:4d:01", -60), // Dock Bakery's, stronger than its -70
                accessPoint("00:1a:2b:3c:4d:02", -90), // Quay Grocer's, weaker than its -75
                accessPoint("00:99:99:99:99:99", -40)));
        Host.moveTo(53.3481, -6.2150); // inside Dock Bakery
        Host.runNext(GeofenceTransitionsIntentService.class);
        ServiceController<WifiWatcherService> watcher = Host.runNext(WifiWatcherService.class);
        assertTrue(wifi.isWifiEnabled());
        Host.waitUntil("WIFI transition", () -> !Host.queued(ETransitionType.WIFI).isEmpty());
        List<TransitionSync> heard = Host.queued(ETransitionType.WIFI);
        assertEquals(1, heard.size());
        assertEquals(1, heard.get(0).shopId);
        assertEquals(-60, heard.get(0).level);

        Host.moveTo(53.3600, -6.2600);
        Host.runNext(GeofenceTransitionsIntentService.class);
        assertTrue(Host.stopped(WifiWatcherService.class));
        watcher.destroy();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void wifiTheUserHadOnStaysOnWhenTheWatcherStops() throws Exception {
        SettingsManager.getInstance().saveAutoWifiState(true);
        WifiManager wifi = Host.app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        Host.run(WifiWatcherService.class, null).destroy();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bootAlarmAndConnectivityRestartTheBackgroundWork() throws Exception {
        FirstRunManager.getInstance().setFirstRun(); // the first run is over
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.awaitService(CoarseLocationService.class);
        ShadowAlarmManager.ScheduledAlarm checker = shadowOf(Host.app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(Config.HOW_OFTER_CHECK_RUNNING_SERVICES, checker.interval);

        ServiceController<CoarseLocationService> coarse = Robolectric.buildService(CoarseLocationService.class).create();
        shadowOf(Host.app()).clearStartedServices();
        checker.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).getNextStartedService()); // still running: nothing to restart
        coarse.destroy();
        checker.operation.send();
        Host.awaitService(CoarseLocationService.class);

        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.awaitService(TransitionSyncService.class);
    }

    @Test
    public void receiversWaitForTheFirstRunAndForANetwork() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertTrue(shadowOf(Host.app().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    private static ScanResult accessPoint(String mac, int level) {
        return ShadowScanResult.newInstance("shop", mac, "", level, 2412);
    }
}
