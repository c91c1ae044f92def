package com.zalvivan.shoployal.screens;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.TestBackend;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.TutorialManager;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.service.BasicDataSyncService;
import com.zalvivan.shoployal.ui.FirstRunActivity;
import com.zalvivan.shoployal.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The user's and the host's side for the screen tests: a registered user on the main screen, the
 * looper and background threads, swipes and what the screen shows.
 */
final class Phone {

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Gives the background tasks time to answer: until none runs or is queued, at most two
     * seconds (a service's looping task may run on).
     */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 40; i++) {
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    interface Call {
        void run() throws Exception;
    }

    static MainActivity registeredMain() throws Exception {
        return registeredMain(() -> {
        });
    }

    /**
     * A new user registers on the first-run screen; the base data sync runs and MainActivity
     * opens. Calls run before the sync are made with the new user's token.
     */
    static MainActivity registeredMain(Call beforeSync) throws Exception {
        TestBackend.get();
        // These singletons keep an earlier test's database and auth token; a new process would not.
        Field db = DbManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        Field connector = JsonConnector.class.getDeclaredField("mInstance");
        connector.setAccessible(true);
        connector.set(null, null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TutorialManager.getInstance().setPermissionWatched();
        TutorialManager.getInstance().setTutorialWatched();
        FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        first.findViewById(R.id.btn_restore).performClick();
        first.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        waitUntil("base data sync", () -> (next[0] = shadowOf(app()).getNextStartedService()) != null
                && next[0].getComponent().getClassName().equals(BasicDataSyncService.class.getName()));
        beforeSync.run();
        Robolectric.buildService(BasicDataSyncService.class, next[0]).create().startCommand(0, 1);
        waitUntil("MainActivity", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    static BackendServer.User user() throws Exception {
        return TestBackend.get().getUser(UserManager.getInstance().getSLID());
    }

    /** Opens a screen the way the drawer does and lays it out. */
    static View open(MainActivity main, EContentType type) {
        main.setContentFragment(type, null);
        shadowOf(Looper.getMainLooper()).idle();
        return content(main).getView();
    }

    static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content_fragment_container);
    }

    /** The visible texts of a view tree, one a line. */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of the rows a list shows, one row a line with its texts joined by '|'. */
    static String rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(texts(list.getChildAt(i)).trim().replace('\n', '|')).append('\n');
        }
        return rows.toString();
    }

    /** Drags row of the list to the left until its actions show, then taps the action. */
    static void swipeAndTap(ListView list, int position, int actionId) {
        rows(list);
        View row = list.getChildAt(position);
        float y = row.getHeight() / 2f;
        float x = row.getWidth() - 20;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x - step * 60, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x - 600, y, 0));
        View action = row.findViewById(actionId);
        assertTrue("swipe shows the row's actions", action.isShown());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(ListView list, int position) {
        rows(list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view of the type. */
    static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the entry of the latest dialog's list. */
    static void pick(int position) {
        tapRow(find(dialog().getWindow().getDecorView(), ListView.class), position);
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
