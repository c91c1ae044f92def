package com.zalvivan.shoployal.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.FirstRunManager;
import com.zalvivan.shoployal.bl.LanguageManager;
import com.zalvivan.shoployal.bl.TutorialManager;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bl.WatchlistManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.bo.WatchlistItemType;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.FirstRunActivity;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.tutorial.TutorialActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * First launch and tutorial, register, restore and the returning user, each started from
 * the launcher activity with the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHost {

    /**
     * Resetting first means the wait can only end on a toast from this click, not one left over
     * from an earlier step. The toast may appear only after background work, so the text is polled
     * rather than read at once.
     */
    private static String toastAfter(View button) throws InterruptedException {
        ShadowToast.reset();
        button.performClick();
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void firstLaunchAsksLocationThenTutorialMarksWatchedAndReturns() {
        // setup() takes the activity through create, start and resume, and the permission request
        // is expected to be recorded by then.
        FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(first).getLastRequestedPermission();
        // 103 is the only request code the activity acts on; FirstRunRulesTest shows that a result
        // with another code is ignored.
        assertEquals(103, ask.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(ask.requestedPermissions));
        assertFalse(first.isFinishing());

        shadowOf(app()).grantPermissions(ask.requestedPermissions);
        // The result is delivered by hand in place of the system dialog, with one grant result per
        // requested permission.
        first.onRequestPermissionsResult(103, ask.requestedPermissions, new int[]{0, 0});
        assertTrue(first.isFinishing());
        TutorialActivity tutorial = launched(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.vp_tutorial);
        Button next = tutorial.findViewById(R.id.btn_tutorial_next);
        // Pages are 0-based: starting on page 0, four clicks of Next move through pages 1 to 4, so
        // the tutorial has five pages and the fifth shows Finish.
        for (int page = 1; page < 5; page++) {
            assertEquals("Next", next.getText().toString());
            next.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Finish", next.getText().toString());
        // The flag must still be false here, so the check after the click proves that it is the
        // Finish click that sets it.
        assertFalse(TutorialManager.getInstance().isTutorialWatched());
        next.performClick();

        assertTrue(TutorialManager.getInstance().isTutorialWatched());
        assertTrue(tutorial.isFinishing());
        // Back on the first-run screen the permission is not asked again, and the restore form is
        // shown.
        FirstRunActivity again = launched(FirstRunActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_restore).getVisibility());
    }

    @Test
    public void tutorialFromSettingsOnlyCloses() throws Exception {
        // A stored user with the tutorial already watched makes this a second viewing, started
        // from the settings content.
        restoredUser();
        TutorialManager.getInstance().setTutorialWatched();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(EContentType.SETTINGS).findViewById(R.id.ll_show_tutorial).performClick();

        TutorialActivity tutorial = launched(TutorialActivity.class);
        tutorial.findViewById(R.id.btn_tutorial_skip).performClick();
        assertTrue(tutorial.isFinishing());
        // Skip on this viewing only finishes the tutorial, while on first run the tutorial leads
        // back to FirstRunActivity.
        assertNull(nextAppActivity());
    }

    @Test
    public void registerStoresTokenAndSlidSyncsAndOpensMain() throws Exception {
        FirstRunActivity first = pastTutorial();
        // With the ID field empty, this click only switches from the restore form to the register
        // form.
        first.findViewById(R.id.btn_restore).performClick();
        ((Spinner) first.findViewById(R.id.sp_gender)).setSelection(1);
        ((Spinner) first.findViewById(R.id.sp_age)).setSelection(30 - 14);
        ((Spinner) first.findViewById(R.id.sp_server)).setSelection(1);
        // The age list starts at 14, so index 30 - 14 = 16 picks 30. Gender index 1 is stored as 2
        // and server index 1 as hu, as the assertions below require.
        first.findViewById(R.id.btn_login).performClick();
        runBaseDataSync();

        BackendServer.User user = user();
        assertEquals(user.authToken, UserManager.getInstance().getAuthToken());
        assertEquals("30 2 hu", user.age + " " + user.gender + " " + user.server);
        assertEquals("hu", LanguageManager.getInstance().getServer());
        assertFalse(FirstRunManager.getInstance().isFirstRun());
        launched(MainActivity.class);
        assertTrue(first.isFinishing());
        assertEquals(7, DbManager.getInstance().getAllShops().size());
    }

    /** The first device number the app makes is already registered: it registers with a new one. */
    @Test
    public void registerRetriesATakenDeviceNumberWithoutAnError() throws Exception {
        FirstRunActivity first = pastTutorial();
        first.findViewById(R.id.btn_restore).performClick();
        // The stub answers any request with a JSON-RPC error reply that stands for an already
        // registered device number. Port 0 lets the system choose a free port.
        HttpServer taken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        taken.createContext("/", exchange -> {
            byte[] body = "{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-1053,\"message\":\"taken\"},\"id\":1}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        taken.start();
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                ProxySelector.setDefault(network); // only the first call goes there
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, taken.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // Reset here, so the null check below proves that the retried register showed no toast.
        ShadowToast.reset();
        try {
            first.findViewById(R.id.btn_login).performClick();
            runBaseDataSync();
        } finally {
            // Restoring the selector and stopping the stub in finally keeps a failed assertion
            // from leaving the JVM-wide proxy in place for later tests.
            ProxySelector.setDefault(network);
            taken.stop(0);
        }

        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(user().authToken, UserManager.getInstance().getAuthToken());
        launched(MainActivity.class);
    }

    /** The backend can't be reached: the register call fails as a backend error does. */
    @Test
    public void registerErrorShowsErrorToastAndKeepsTheForm() throws Exception {
        FirstRunActivity first = pastTutorial();
        first.findViewById(R.id.btn_restore).performClick();
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Port 1 on loopback normally has no listener, so each connection is refused and
                // the call fails without any reply from the backend.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        String toast;
        try {
            toast = toastAfter(first.findViewById(R.id.btn_login));
        } finally {
            ProxySelector.setDefault(network);
        }

        assertEquals("An error occurred. Please try again.", toast);
        // The dialog opened for the call must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(UserManager.getInstance().getSLID());
        assertTrue(FirstRunManager.getInstance().isFirstRun());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_register).getVisibility());
        // No service was started, so the base data sync never began.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void restoreSwitchesFormsRejectsUnknownIdAndRestoresKnownOne() throws Exception {
        String slid = "old" + System.nanoTime();
        // Registering straight through JsonConnector creates the user on the backend only, so just
        // the restore can bring it into the app.
        JsonConnector.getInstance().registerNewUser(slid, "40", "1", "ie");
        FirstRunActivity first = pastTutorial();
        View restoreForm = first.findViewById(R.id.ll_restore);
        View registerForm = first.findViewById(R.id.ll_register);
        View restore = first.findViewById(R.id.btn_restore);

        // The same button toggles the forms while the ID is empty; with an ID entered, as below,
        // the click attempts the restore instead.
        restore.performClick();
        assertEquals(View.GONE, restoreForm.getVisibility());
        assertEquals(View.VISIBLE, registerForm.getVisibility());
        // Back on the register form returns to the restore form instead of leaving; back on the
        // restore form is covered in FirstRunRulesTest.
        first.onBackPressed();
        assertEquals(View.VISIBLE, restoreForm.getVisibility());
        assertEquals(View.GONE, registerForm.getVisibility());
        assertFalse(first.isFinishing());

        EditText id = first.findViewById(R.id.et_sl_id);
        // The x prefix gives an ID that the backend doesn't know.
        id.setText("x" + slid);
        assertEquals("ID does not exist", toastAfter(restore));
        assertNull(UserManager.getInstance().getAuthToken());

        id.setText(slid);
        restore.performClick();
        runBaseDataSync();
        assertEquals(slid, UserManager.getInstance().getSLID());
        assertEquals(backend.getUser(slid).authToken, UserManager.getInstance().getAuthToken());
        launched(MainActivity.class);
    }

    @Test
    public void returningUserSkipsFormsSyncsBaseDataAndOpensMain() throws Exception {
        restoredUser();
        // After restoredUser these calls run as that user, so the favourite and watchlist entries
        // exist only on the backend until the sync brings them to the app.
        JsonConnector backend = JsonConnector.getInstance();
        backend.addToFavorites("3");
        backend.addToWatchlist("101", WatchlistItemType.ITEM);
        backend.addToWatchlist("2", WatchlistItemType.SHOP);

        FirstRunActivity first = pastTutorial();
        // A stored user skips both forms and sees only the progress view while the sync runs.
        assertEquals(View.GONE, first.findViewById(R.id.ll_restore).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ll_register).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_first_run_progress_container).getVisibility());
        runBaseDataSync();
        launched(MainActivity.class);
        assertTrue(first.isFinishing());

        DbManager db = DbManager.getInstance();
        assertEquals(7, db.getAllShops().size());
        assertEquals(9, db.getAllCategories().size());
        // Offers, favourites and watchlist ids go into one list in that order, so a single
        // assertion checks the contents and the order of all three.
        List<Integer> ids = new ArrayList<>();
        for (Offer offer : db.getAllOffers()) {
            ids.add(offer.id);
        }
        for (Favorite favorite : db.getAllFavorites()) {
            ids.add(favorite.id);
        }
        for (WatchlistItem item : WatchlistManager.getInstance().getWatchlist()) {
            ids.add(item.getId());
        }
        // offers 1 and 5 need no loyalty, favourite shop 3, watched item 101, then watched shop 2
        assertEquals(Arrays.asList(1, 5, 3, 101, 2), ids);
    }
}
