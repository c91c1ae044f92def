/*
 * Drives a chain of screens: each pass builds the activity named by the current intent, lets its
 * work run, grants any permission it asked for, records a screenshot and its texts, then follows
 * the next activity it started, for at most ten passes. The backend's address is set as a system
 * property before the first activity exists.
 */
package com.zalvivan.shoployal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The host's part of starting the app, as a phone would: the backend stand-in on a free loopback
 * port, the manifest's launcher activity, the main looper and the app's background work, a user who
 * allows the location permission, and a screenshot (with Robolectric's native graphics) plus the
 * visible texts of each activity shown.
 * Run by the README's start command; left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 starts the backend on a free port, read back through getUrl().
        BackendServer backend = BackendServer.start(0);
        System.setProperty("shoployal.backend.url", backend.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int shown = 1; intent != null && shown <= 10; shown++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowActivity shadowActivity = shadowOf(activity);
            runBackgroundWork(shadowApp);
            if (shadowActivity.getLastRequestedPermission() != null) {
                ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
                shadowApp.grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as granted.
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                // The grant's result is delivered, then background work runs again before the
                // screen is captured.
                runBackgroundWork(shadowApp);
            }
            // The pass number, zero-padded to two digits, leads the name, so pass 3 gives 03-
            // followed by the class's simple name and the files sort in order.
            String name = String.format("%02d-%s", shown, type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            // Only native graphics mode draws real pixels, so other modes skip the PNG.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen " + name + ": " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            System.out.print(texts);
            // Intents without a component name no class to build, so they are only printed and the
            // next one is taken.
            intent = shadowApp.getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("Outside the app: " + intent);
                intent = shadowApp.getNextStartedActivity();
            }
        }
        backend.stop();
    }

    /** Runs the main looper, the started services and the background threads until all is quiet. */
    private static void runBackgroundWork(ShadowApplication shadowApp) throws Exception {
        // Twenty rounds, each running 500 ms of looper time, creating and starting every service
        // queued since the last round with startId 1, and sleeping 100 ms of real time for
        // background threads: 10 s of looper time in about 2 s.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent service = shadowApp.getNextStartedService();
            while (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                service = shadowApp.getNextStartedService();
            }
            Thread.sleep(100);
        }
        // A last idle runs what the final sleep left due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are listed; empty texts are left out, and
        // each entry is indented two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
