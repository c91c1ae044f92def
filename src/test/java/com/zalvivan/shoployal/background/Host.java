package com.zalvivan.shoployal.background;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.TutorialManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.service.BasicDataSyncService;
import com.zalvivan.shoployal.ui.FirstRunActivity;
import com.zalvivan.shoployal.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's side for the background tests: the main looper, the started services (run when a
 * test asks for them, as the system would start them) and the phone's location.
 */
final class Host {

    private Host() {
    }

    /**
     * Robolectric gives each test a new app, but DbManager's singleton keeps the database it
     * opened for an earlier test; a new process would open the new test's one.
     */
    static void freshDatabase() throws ReflectiveOperationException {
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the app starts a service of this type (passing over others) and returns its intent. */
    static Intent awaitService(Class<? extends Service> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the service; an IntentService is waited for until it has handled the intent. */
    static <T extends Service> ServiceController<T> run(Class<T> type, Intent intent) throws InterruptedException {
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        if (service.get() instanceof IntentService) {
            waitUntil(type.getSimpleName() + " done", () -> shadowOf(service.get()).isStoppedBySelf());
        }
        return service;
    }

    static <T extends Service> ServiceController<T> runNext(Class<T> type) throws InterruptedException {
        return run(type, awaitService(type));
    }

    /** Whether the app stopped a service of this type since the last call. */
    static boolean stopped(Class<? extends Service> type) {
        boolean found = false;
        for (Intent i = shadowOf(app()).getNextStoppedService(); i != null; i = shadowOf(app()).getNextStoppedService()) {
            found |= i.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A user past the tutorial and the permission question registers on the first-run screen;
     * returns the base data sync the app then starts.
     */
    static Intent register() throws InterruptedException {
        grantLocation();
        TutorialManager.getInstance().setPermissionWatched();
        TutorialManager.getInstance().setTutorialWatched();
        FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        first.findViewById(R.id.btn_restore).performClick();
        first.findViewById(R.id.btn_login).performClick();
        return awaitService(BasicDataSyncService.class);
    }

    /** Registers, runs the base data sync that fills the database and opens MainActivity. */
    static MainActivity registerAndOpenMain() throws InterruptedException {
        run(BasicDataSyncService.class, register());
        Intent[] main = new Intent[1];
        waitUntil("MainActivity", () -> (main[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
    }

    static void moveTo(double latitude, double longitude) {
        moveTo(LocationManager.GPS_PROVIDER, latitude, longitude);
    }

    static void moveTo(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The queued transitions of this type. */
    static List<TransitionSync> queued(ETransitionType type) {
        List<TransitionSync> rows = new ArrayList<>();
        for (TransitionSync row : DbManager.getInstance().getAllTransition()) {
            if (row.transitionType == type) {
                rows.add(row);
            }
        }
        return rows;
    }
}
