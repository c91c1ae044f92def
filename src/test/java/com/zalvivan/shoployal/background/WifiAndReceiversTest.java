/*
 * Robolectric tests drive the background layer through broadcasts, shadowed system services and
 * services run by hand, all from the shared AppHost base. The first test moves the device into a
 * fence and lets the geofence service start the Wi-Fi watcher. It then checks which scanned access
 * points become WIFI transitions. Next it leaves the fence and checks that the watcher stops,
 * restores Wi-Fi and leaves no receiver behind. A second pass with auto-Wi-Fi off checks the
 * ask-for-Wi-Fi notification. Other tests cover the boot broadcast, the service checker alarm and
 * the connectivity receiver, and confirm that receivers do nothing before the first run or without
 * a network.
 */
package com.zalvivan.shoployal.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.FirstRunManager;
import com.zalvivan.shoployal.bl.SettingsManager;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.service.CoarseLocationService;
import com.zalvivan.shoployal.service.GeofenceTransitionsIntentService;
import com.zalvivan.shoployal.service.TransitionSyncService;
import com.zalvivan.shoployal.service.WifiWatcherService;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Wi-Fi watcher inside a fence, the boot, service-checker and connectivity receivers. */
@RunWith(RobolectricTestRunner.class)
public class WifiAndReceiversTest extends AppHost {

    @Test
    public void wifiWatcherInsideAFenceQueuesTheShopsItHears() throws Exception {
        registerAndOpen();
        // Auto-Wi-Fi on lets the watcher switch Wi-Fi on by itself. Wi-Fi starts off, so the
        // asserts show both that the watcher enabled it and that stopping turns it back off.
        SettingsManager.getInstance().saveAutoWifiState(true);
        WifiManager wifi = app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        // Dock Bakery's -60 is above its -70 threshold, so it should be queued. Quay Grocer's -90
        // is below its -75 threshold, and the third MAC is expected to give nothing, so exactly
        // one transition, for shop 1 at level -60, is asserted.
        shadowOf(wifi).setScanResults(Arrays.asList(
                accessPoint("00:1a:2b:3c:4d:01", -60), // Dock Bakery's, stronger than its -70
                accessPoint("00:1a:2b:3c:4d:02", -90), // Quay Grocer's, weaker than its -75
                accessPoint("00:99:99:99:99:99", -40)));
        moveTo(53.3481, -6.2150); // inside Dock Bakery
        // The watcher is only expected among the started services after the geofence service has
        // handled the enter, so these two runs keep this order.
        runNext(GeofenceTransitionsIntentService.class);
        ServiceController<WifiWatcherService> watcher = runNext(WifiWatcherService.class);
        assertTrue(wifi.isWifiEnabled());
        // The transition is queued asynchronously, so the test polls for it instead of reading the
        // queue at once.
        waitUntil("WIFI transition", () -> !queued(ETransitionType.WIFI).isEmpty());
        List<TransitionSync> heard = queued(ETransitionType.WIFI);
        assertEquals(1, heard.size());
        assertEquals(1, heard.get(0).shopId);
        assertEquals(-60, heard.get(0).level);
        settle();
        watcher.startCommand(0, 2); // another start after the task ended: only a new scan

        // This point lies outside the fence, so the exit handled next should stop the watcher.
        moveTo(53.3600, -6.2600);
        runNext(GeofenceTransitionsIntentService.class);
        assertTrue(stopped(WifiWatcherService.class));
        stop(watcher);
        assertFalse(wifi.isWifiEnabled());
        // Inner and anonymous classes have names that begin with their outer class's name, so this
        // prefix check catches any receiver the watcher left registered.
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver().getClass().getName().startsWith(WifiWatcherService.class.getName()));
        }

        // With auto-Wi-Fi off the watcher asks for Wi-Fi until the user turns it on.
        SettingsManager.getInstance().saveAutoWifiState(false);
        // This re-enters the same fence, this time with auto-Wi-Fi off.
        moveTo(53.3481, -6.2150);
        runNext(GeofenceTransitionsIntentService.class);
        watcher = runNext(WifiWatcherService.class);
        assertTrue(notificationTitles().contains(app().getString(R.string.please_turn_wifi_on)));
        wifi.setWifiEnabled(true);
        // The state broadcast is sent by hand to reach the watcher's receiver, which should then
        // withdraw the notification.
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertFalse(notificationTitles().contains(app().getString(R.string.please_turn_wifi_on)));
        stop(watcher);
        assertTrue(wifi.isWifiEnabled()); // the user's
    }

    /**
     * Wi-Fi that was already on before the watcher started belongs to the user, so stopping the
     * watcher must leave it on.
     */
    @Test
    public void wifiTheUserHadOnStaysOnWhenTheWatcherStops() throws Exception {
        SettingsManager.getInstance().saveAutoWifiState(true);
        WifiManager wifi = app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        stop(run(WifiWatcherService.class, null));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bootAlarmAndConnectivityRestartTheBackgroundWork() throws Exception {
        FirstRunManager.getInstance().setFirstRun(); // the first run is over
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // After the first run, boot is expected to start coarse location and schedule a repeating
        // alarm for the service checker.
        awaitService(CoarseLocationService.class);
        ShadowAlarmManager.ScheduledAlarm checker = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(Config.HOW_OFTER_CHECK_RUNNING_SERVICES, checker.interval);

        // Creating the service counts as running, so the first firing of the checker should start
        // nothing. Once the service is stopped, the same alarm must start it again.
        ServiceController<CoarseLocationService> coarse = create(CoarseLocationService.class, null);
        // Clearing the started services beforehand means the null check below sees only starts
        // caused by the alarm.
        shadowOf(app()).clearStartedServices();
        checker.operation.send();
        idle();
        assertNull(shadowOf(app()).getNextStartedService()); // still running: nothing to restart
        stop(coarse);
        checker.operation.send();
        awaitService(CoarseLocationService.class);

        // A connectivity change with a network present is expected to start the transition sync.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitService(TransitionSyncService.class);
    }

    /**
     * Without setFirstRun the boot broadcast must start no service and set no alarm. With no
     * active network the connectivity broadcast must start nothing either.
     */
    @Test
    public void receiversWaitForTheFirstRunAndForANetwork() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    /**
     * Gathers the content title of every posted notification, so a test can check by title that a
     * notification is shown or gone.
     */
    private static List<CharSequence> notificationTitles() {
        List<CharSequence> titles = new ArrayList<>();
        for (Notification notification : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(shadowOf(notification).getContentTitle());
        }
        return titles;
    }

    /**
     * Only the MAC and the signal level vary, because those are what the watcher is expected to
     * match against each shop and its threshold.
     */
    private static ScanResult accessPoint(String mac, int level) {
        return ShadowScanResult.newInstance("shop", mac, "", level, 2412);
    }
}
