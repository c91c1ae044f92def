package com.zalvivan.shoployal.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.TestBackend;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.FavoritesManager;
import com.zalvivan.shoployal.bl.TutorialManager;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.DrawerMenuItem;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.service.BasicDataSyncService;
import com.zalvivan.shoployal.ui.FirstRunActivity;
import com.zalvivan.shoployal.ui.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's side for the main screen tests: a user registered on the first-run screen against
 * the backend stand-in, the base data sync run as the system would run the started service, and
 * MainActivity opened with the intent the app starts it with.
 */
abstract class MainScreenBase {

    BackendServer backend;
    MainActivity main;

    /**
     * Robolectric gives each test a new app, but these singletons keep what an earlier test's app
     * loaded; a new process would build them anew.
     */
    @Before
    public void freshProcess() throws Exception {
        backend = TestBackend.get(); // first: JsonConnector reads the backend's URL when it loads
        field(DbManager.class, "instance").set(null, null);
        field(JsonConnector.class, "mInstance").set(null, null);
        Constructor<FavoritesManager> favorites = FavoritesManager.class.getDeclaredConstructor();
        favorites.setAccessible(true);
        field(FavoritesManager.class, "ourInstance").set(null, favorites.newInstance());
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object read(Object owner, String name) throws ReflectiveOperationException {
        return field(owner.getClass(), name).get(owner);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers on the first-run screen and runs the base data sync; returns the intent of MainActivity. */
    Intent register() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TutorialManager.getInstance().setPermissionWatched();
        TutorialManager.getInstance().setTutorialWatched();
        FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        first.findViewById(R.id.btn_restore).performClick();
        first.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        waitUntil("base data sync", () -> (next[0] = shadowOf(app()).getNextStartedService()) != null);
        Robolectric.buildService(BasicDataSyncService.class, next[0]).create().startCommand(0, 1);
        waitUntil("MainActivity", () -> {
            next[0] = shadowOf(app()).getNextStartedActivity();
            return next[0] != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName());
        });
        return next[0];
    }

    MainActivity open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** The intent the system starts MainActivity with when the toolbar's search is submitted. */
    static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).setClass(app(), MainActivity.class).putExtra(SearchManager.QUERY, query);
    }

    MainActivity registerAndOpen() throws Exception {
        return open(register());
    }

    BackendServer.User user() {
        return backend.getUser(UserManager.getInstance().getSLID());
    }

    /** The backend counts a geofence enter as a visit: the user's loyalty at the shop rises by one. */
    static void visit(int shopId, long timeStamp) throws Exception {
        TransitionSync enter = new TransitionSync();
        enter.shopId = shopId;
        enter.timeStamp = timeStamp;
        JsonConnector.getInstance().geofenceTransitionEnter(enter);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content_fragment_container);
    }

    String title() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** The drawer's list; the fragment tag gives the fragment's root view its own id. */
    ListView menu() {
        return (ListView) main.findViewById(R.id.fr_main_menu);
    }

    /** Taps the drawer menu entry of this screen. */
    void drawer(EContentType type) {
        ListView menu = menu();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((DrawerMenuItem) menu.getItemAtPosition(i)).contentType == type) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        idle();
    }

    /** The visible texts under the view, each followed by "|". */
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
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A row of the list as the adapter binds it. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of each row, one line a row. */
    static String rows(AdapterView<?> list) {
        StringBuilder rows = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.append(texts(row(list, i))).append('\n');
        }
        return rows.toString();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** A finger down at (x, y), moved to (toX, y) and lifted. */
    static void drag(View view, float x, float y, float toX) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }
}
