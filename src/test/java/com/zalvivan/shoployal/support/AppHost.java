package com.zalvivan.shoployal.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.SearchManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.TestBackend;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.FavoritesManager;
import com.zalvivan.shoployal.bl.FirstRunManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.TutorialManager;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.DrawerMenuItem;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.service.BasicDataSyncService;
import com.zalvivan.shoployal.service.GeofenceTransitionsIntentService;
import com.zalvivan.shoployal.ui.FirstRunActivity;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * The host's and the user's side for the app's tests: each test starts as a new process would,
 * with the backend stand-in running, and the services it starts are stopped when it ends. Then
 * the main looper and background threads, started services, the phone's location, the first run,
 * the main screen and what the screens show.
 */
public abstract class AppHost {

    private static final List<ServiceController<?>> services = new ArrayList<>();

    protected static BackendServer backend;
    /** The main screen the test opened. */
    protected MainActivity main;

    /**
     * Robolectric gives each test a new app, but these singletons keep what an earlier test's app
     * loaded; a new process would build them anew.
     */
    @Before
    public void freshProcess() throws Exception {
        backend = TestBackend.get(); // first: JsonConnector reads the backend's URL when it loads
        field(DbManager.class, "instance").set(null, null);
        field(JsonConnector.class, "mInstance").set(null, null);
        field(ShopManager.class, "shops").set(ShopManager.getInstance(), null);
        field(GeofenceTransitionsIntentService.class, "geofenceCount").set(null, 0);
        Constructor<FavoritesManager> favorites = FavoritesManager.class.getDeclaredConstructor();
        favorites.setAccessible(true);
        field(FavoritesManager.class, "ourInstance").set(null, favorites.newInstance());
    }

    /**
     * The system stops an app's services with its process. Under Robolectric SystemClock.sleep
     * returns at once, so a service's background loop left running would spin on into the next
     * tests; onDestroy ends it. The test's background tasks are let finish, so that what they
     * post reaches this test's app and not the next one's.
     */
    @After
    public void endProcess() throws InterruptedException {
        List<ServiceController<?>> started = new ArrayList<>(services);
        services.clear();
        for (ServiceController<?> service : started) {
            service.destroy();
        }
        settle();
    }

    protected static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Gives the background tasks time to answer: until none runs or is queued, at most two seconds. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 100; i++) {
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
            idle();
        }
    }

    protected static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static void moveTo(double latitude, double longitude) {
        moveTo(LocationManager.GPS_PROVIDER, latitude, longitude);
    }

    protected static void moveTo(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** Waits until the app starts a service of this type (passing over others) and returns its intent. */
    protected static Intent awaitService(Class<? extends Service> type) throws InterruptedException {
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

    /** Creates the service as the system would; it is destroyed when the test ends, if not before by stop. */
    protected static <T extends Service> ServiceController<T> create(Class<T> type, Intent intent) {
        ServiceController<T> service = Robolectric.buildService(type, intent).create();
        services.add(service);
        return service;
    }

    /** Starts the service; an IntentService is waited for until it has handled the intent. */
    protected static <T extends Service> ServiceController<T> run(Class<T> type, Intent intent) throws InterruptedException {
        ServiceController<T> service = create(type, intent).startCommand(0, 1);
        if (service.get() instanceof IntentService) {
            waitUntil(type.getSimpleName() + " done", () -> shadowOf(service.get()).isStoppedBySelf());
        }
        return service;
    }

    protected static <T extends Service> ServiceController<T> runNext(Class<T> type) throws InterruptedException {
        return run(type, awaitService(type));
    }

    protected static void stop(ServiceController<?> service) {
        services.remove(service);
        service.destroy();
    }

    /** Whether the app stopped a service of this type since the last call. */
    protected static boolean stopped(Class<? extends Service> type) {
        boolean found = false;
        for (Intent i = shadowOf(app()).getNextStoppedService(); i != null; i = shadowOf(app()).getNextStoppedService()) {
            found |= i.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /** The queued transitions of this type. */
    protected static List<TransitionSync> queued(ETransitionType type) {
        List<TransitionSync> rows = new ArrayList<>();
        for (TransitionSync row : DbManager.getInstance().getAllTransition()) {
            if (row.transitionType == type) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The location question and the tutorial are behind the user. */
    protected static FirstRunActivity pastTutorial() {
        TutorialManager.getInstance().setPermissionWatched();
        TutorialManager.getInstance().setTutorialWatched();
        return Robolectric.buildActivity(FirstRunActivity.class).setup().get();
    }

    /** A new user who allowed the location registers on the first-run screen; returns the base data sync the app starts. */
    protected static Intent signUp() throws InterruptedException {
        grantLocation();
        FirstRunActivity first = pastTutorial();
        first.findViewById(R.id.btn_restore).performClick();
        first.findViewById(R.id.btn_login).performClick();
        return awaitService(BasicDataSyncService.class);
    }

    protected static void runBaseDataSync() throws InterruptedException {
        runBaseDataSync(awaitService(BasicDataSyncService.class));
    }

    /** Runs the base data sync the app started until the app starts its next activity. */
    protected static void runBaseDataSync(Intent sync) throws InterruptedException {
        run(BasicDataSyncService.class, sync);
        waitUntil("next activity", () -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /** Registers a new user and syncs; returns the intent the app opens MainActivity with. */
    protected static Intent register() throws InterruptedException {
        runBaseDataSync(signUp());
        return next(MainActivity.class);
    }

    /** A user known to the backend whose token and ID the app stored by restoring it. */
    protected static String restoredUser() throws Exception {
        String slid = "acc" + System.nanoTime();
        JsonConnector.getInstance().registerNewUser(slid, "25", "2", "ie");
        UserManager.getInstance().restore(slid, new DataCallback<String>() {
            @Override
            public void onDataArrived(String data) {
            }

            @Override
            public void onError(Exception e) {
                fail(e.toString());
            }
        });
        waitUntil("restore", () -> UserManager.getInstance().getAuthToken() != null);
        FirstRunManager.getInstance().setFirstRun();
        return slid;
    }

    protected static BackendServer.User user() {
        return backend.getUser(UserManager.getInstance().getSLID());
    }

    /** The next of its own activities the app started, passing over others (the permission screen). */
    protected static Intent nextAppActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /** The app's next activity must be of this type. */
    protected static Intent next(Class<? extends Activity> type) {
        Intent intent = nextAppActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The app's next activity must be of this type; the host builds and shows it. */
    protected static <T extends Activity> T launched(Class<T> type) {
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /** The intent the system starts MainActivity with when the toolbar's search is submitted. */
    protected static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).setClass(app(), MainActivity.class).putExtra(SearchManager.QUERY, query);
    }

    protected MainActivity open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    protected MainActivity registerAndOpen() throws InterruptedException {
        return open(register());
    }

    /** Opens a screen the way the drawer does; returns its view. */
    protected View open(EContentType type) {
        main.setContentFragment(type, null);
        idle();
        return screen().getView();
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content_fragment_container);
    }

    /** Taps the drawer menu entry of this screen. */
    protected void drawer(EContentType type) {
        ListView menu = (ListView) main.findViewById(R.id.fr_main_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((DrawerMenuItem) menu.getItemAtPosition(i)).contentType == type) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        idle();
    }

    /** The visible texts under the view, each followed by "|"; the rows of lists are left out. */
    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A row of the list as the adapter binds it. */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of each row, one line a row. */
    protected static String rows(AdapterView<?> list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.append(texts(row(list, i))).append('\n');
        }
        return rows.toString();
    }

    /** Lays the list out on a 1080 x 1920 screen, so that its rows are its children. */
    protected static ListView layout(ListView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected static void tapRow(ListView list, int position) {
        layout(list).performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A finger down at (x, y), moved to (toX, y) and lifted. */
    protected static void drag(View view, float x, float y, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The first shown view that passes the test. */
    protected static View find(View root, Predicate<View> test) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    protected static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog shown, if one is. */
    protected static String dialogText() {
        Dialog dialog = dialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }
}
