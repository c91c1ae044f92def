/*
 * Drives the add-card screen, the settings screen with its preferred categories and shops, and the
 * debug log screen through the main activity that AppHost provides as main. Each test registers
 * and opens the app, opens a screen by its EContentType, acts on views with small helpers that
 * tap, type and scan, then checks both what is shown and what was stored: WalletManager's cards,
 * the user record the backend keeps, and the managers' state. Tests that need a backend call to
 * stay pending hold the lock of the backend object, so the request thread blocks until the lock is
 * released. Tree helpers find category rows by their label text, skipping check boxes.
 */
package com.zalvivan.shoployal.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.CategoryManager;
import com.zalvivan.shoployal.bl.LanguageManager;
import com.zalvivan.shoployal.bl.SettingsManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bl.WalletManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.EServerType;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.WalletItem;
import com.zalvivan.shoployal.bo.db.DbCategory;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.fragments.PreferedCategoriesFragment;
import com.zalvivan.shoployal.ui.fragments.PreferedShopsFragment;
import com.zalvivan.shoployal.ui.fragments.SettingsFragment;
import com.zalvivan.shoployal.ui.fragments.WalletFragment;
import com.zalvivan.shoployal.ui.qr.SimpleScannerActivity;
import com.zalvivan.shoployal.ui.tutorial.TutorialActivity;
import com.zalvivan.shoployal.util.DebugHelper;
import com.zalvivan.shoployal.util.logs.logging.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Adding a wallet card, the settings and the debug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScreensTest extends AppHost {

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Runs pending main-thread work after the click, so the checks that follow see its effects.
     */
    private static void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Taps scan; the scanner activity answers with this code, or is left when code is null. */
    private void scan(View screen, String code) {
        // The scan button must start SimpleScannerActivity for a result; that intent is reused as
        // the key when the answer is handed back.
        tap(screen, R.id.bt_scan);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        if (code == null) {
            // A cancelled answer with no data stands for a scan that was abandoned.
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // Camera permission is granted before the scanner is set up.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, started.intent).setup().get();
        // The decoded code is reported as EAN_8, and the scanner must finish itself after one
        // result.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.EAN_8));
        assertTrue(scanner.isFinishing());
        // Feeds the scanner's own result code and intent back to main, as the system would on its
        // return.
        shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Lists every stored card as "name content format" lines; an empty wallet gives an empty
     * string.
     */
    private static String card() {
        StringBuilder cards = new StringBuilder();
        for (WalletItem card : WalletManager.getInstance().getWalletlist()) {
            cards.append(card.name).append(' ').append(card.content).append(' ').append(card.barcodeFormat).append('\n');
        }
        return cards.toString();
    }

    @Test
    public void addCardSavesAScannedBarcodeAndReturnsToTheWallet() throws Exception {
        registerAndOpen();
        // The add button of the wallet replaces it with the add-card screen, which is then read
        // through screen().
        tap(open(EContentType.LOYALTY_WALLET), R.id.bt_add_to_wallet);
        View screen = screen().getView();
        type(screen, R.id.et_name_of_card, "Gym");
        scan(screen, "12345670");
        assertEquals("12345670", ((TextView) screen.findViewById(R.id.et_card_number)).getText().toString());
        tap(screen, R.id.bt_scanner_add);
        // The saved card keeps the format of the scan that filled its number.
        assertEquals("Gym 12345670 EAN_8\n", card());
        assertTrue(screen() instanceof WalletFragment);
        // Each wallet row reads as its name followed by a bar.
        assertEquals("Gym|\n", rows(screen().getView().findViewById(R.id.lv_walletlist)));
    }

    @Test
    public void addCardAsksForNameAndNumberAndTypedNumbersReplaceAScan() throws Exception {
        registerAndOpen();
        View screen = open(EContentType.BARCODE_SCANNER);
        // Adding with no name is refused with a toast before the number is checked.
        tap(screen, R.id.bt_scanner_add);
        assertEquals(main.getString(R.string.name_of_card_is_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_name_of_card, "Library");
        // A cancelled scan leaves the number empty, so the second attempt is refused for the
        // number and nothing is stored.
        scan(screen, null);
        tap(screen, R.id.bt_scanner_add);
        assertEquals(main.getString(R.string.card_number_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("", card());

        scan(screen, "12345670");
        Switch manual = screen.findViewById(R.id.sw_manual_switch);
        // Switching to manual entry hides the scan button; the typed number then replaces the
        // scanned one, and the card is stored as CODABAR instead of the scanned EAN_8.
        manual.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.bt_scan).getVisibility());
        type(screen, R.id.et_card_number, "A1234B");
        tap(screen, R.id.bt_scanner_add);
        assertEquals("Library A1234B CODABAR\n", card());
        assertTrue(screen() instanceof WalletFragment);
    }

    @Test
    public void settingsShowIdSwitchWifiTutorialServerAndLinks() throws Exception {
        registerAndOpen();
        View screen = open(EContentType.SETTINGS);
        // The show-id entry opens a dialog whose text contains the user's SLID.
        tap(screen, R.id.ll_show_id);
        assertTrue(dialogText().contains(UserManager.getInstance().getSLID()));
        dialog().dismiss();

        Switch wifi = screen.findViewById(R.id.sw_wifi_switch);
        assertFalse(wifi.isChecked());
        // The switch saves through the backend in the background, so the test waits for the
        // manager's state before checking the stored user and the switch.
        wifi.performClick();
        waitUntil("auto Wi-Fi", () -> SettingsManager.getInstance().getAutoWifiState());
        assertTrue(user().autoWifi);
        assertTrue(wifi.isChecked());

        tap(screen, R.id.ll_show_tutorial);
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is started with the flag that marks it as opened from settings.
        assertTrue(tutorial.getBooleanExtra("from_settings_extra", false));

        tap(screen, R.id.ll_change_server);
        // The dialog's list follows the order of EServerType, so the enum's ordinal is the row to
        // tap.
        pick(EServerType.ro.ordinal());
        waitUntil("server", () -> "ro".equals(LanguageManager.getInstance().getServer()));
        assertEquals("ro", user().server);

        tap(screen, R.id.ll_useful_links);
        // The second useful link opens the Twitter address in a view intent.
        pick(1);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(main.getString(R.string.twitter_address)), link.getData());
    }

    @Test
    public void preferredCategoriesAndShopsAreSavedAndShownAgain() throws Exception {
        registerAndOpen();
        tap(open(EContentType.SETTINGS), R.id.ll_categories);
        View tree = screen().getView();
        waitForTree(tree);
        // Tapping Food opens it so that its child Bakery shows; Electronics is checked at the top
        // level.
        tapRow(tree, "Food");
        check(tree, "Bakery");
        check(tree, "Electronics");
        tap(tree, R.id.cb_save_prefered_categories);
        waitUntil("settings", () -> screen() instanceof SettingsFragment);
        // The backend's ids for the two checked categories; both sides are compared as sets, so
        // their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(11, 3)), new HashSet<>(user().preferedCategories));
        assertEquals(new HashSet<>(Arrays.asList(11, 3)), new HashSet<>(CategoryManager.getInstance().getPreferedCategoriesIds()));

        tap(screen().getView(), R.id.ll_categories);
        View again = screen().getView();
        waitForTree(again);
        // On reopening, the choices come back checked while Food itself, whose child alone was
        // chosen, stays unchecked.
        tapRow(again, "Food");
        assertFalse(box(again, "Food").isChecked());
        assertTrue(box(again, "Bakery").isChecked());
        assertTrue(box(again, "Electronics").isChecked());

        tap(open(EContentType.SETTINGS), R.id.ll_shops);
        ListView shops = screen().getView().findViewById(R.id.lv_prefered_shops);
        // The shops are listed by name in alphabetical order.
        assertEquals("Canal Market Stall|\nCircuit Corner|\nDock Bakery|\nHarbour Threads|\nLiffey Pharmacy|\nQuay Grocer|\n"
                + "Stride Shoes|\n", rows(shops));
        layout(shops);
        // The sixth row, Quay Grocer, is the shop whose id is 2.
        shops.getChildAt(5).performClick();
        tap(screen().getView(), R.id.cb_save_prefered_shops);
        waitUntil("settings", () -> screen() instanceof SettingsFragment);
        assertEquals(Arrays.asList(2), user().preferedShops);
        assertEquals(Arrays.asList(2), ShopManager.getInstance().getPreferedShopsIds());

        tap(screen().getView(), R.id.ll_shops);
        ListView shown = screen().getView().findViewById(R.id.lv_prefered_shops);
        // The list fills in after opening, so the test waits until the sixth row exists and is
        // checked; the third row must stay unchecked.
        waitUntil("preferred shops", () -> layout(shown).getChildCount() > 5 && ((CheckBox) shown.getChildAt(5)).isChecked());
        assertFalse(((CheckBox) shown.getChildAt(2)).isChecked());

        // The test holds the backend: back and Save while the categories load keep the stored ones.
        synchronized (backend) {
            // While the load is held, back brings up a dialog whose positive button is taken; once
            // the lock is released, settle lets the pending work finish and the stored categories
            // must be unchanged.
            tap(open(EContentType.SETTINGS), R.id.ll_categories);
            main.onBackPressed();
            ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        settle();
        assertEquals(new HashSet<>(Arrays.asList(11, 3)), new HashSet<>(user().preferedCategories));

        // The categories come, then the user is gone: the stored preferred ones are shown.
        synchronized (backend) {
            // Waits until the request thread is blocked on the held lock, which shows the
            // categories request has reached the backend.
            tap(open(EContentType.SETTINGS), R.id.ll_categories);
            waitUntil("categories asked", () -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("HTTP-Dispatcher") && t.getState() == Thread.State.BLOCKED));
        }
        // The user is deleted once the lock is released, and the tree must still show the stored
        // choices as checked.
        JsonConnector.getInstance().deleteUser(UserManager.getInstance().getSLID());
        View stored = screen().getView();
        waitForTree(stored);
        assertTrue(box(stored, "Electronics").isChecked());
    }

    @Test
    public void recycledRowsKeepTheChoicesMadeOnOtherRows() throws Exception {
        registerAndOpen();
        PreferedCategoriesFragment categories = new PreferedCategoriesFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content_fragment_container, categories).commitNow();
        settle();
        ListView list = categories.getView().findViewById(R.id.elv_categories);
        // Finds the positions of Food and Bakery among the list's items; a name that is never
        // found leaves its position at 0.
        int food = 0, bakery = 0;
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((DbCategory) list.getItemAtPosition(i)).name;
            food = name.equals("Food") ? i : food;
            bakery = name.equals("Bakery") ? i : bakery;
        }
        // Bakery alone is chosen; its row is handed back for its parent.
        View row = row(list, bakery);
        row.findViewById(R.id.li_cb_category).performClick();
        list.getAdapter().getView(food, row, list);
        assertTrue(((DbCategory) list.getItemAtPosition(bakery)).isChecked);

        ListView shops = open(EContentType.PREFERED_SHOPS).findViewById(R.id.lv_prefered_shops);
        settle();
        // The same check for shops: row 0 is clicked, then reused for position 1, and item 0 must
        // stay checked.
        row = row(shops, 0);
        row.findViewById(R.id.cb_prefered_shop_name).performClick();
        shops.getAdapter().getView(1, row, shops);
        assertTrue(((Shop) shops.getItemAtPosition(0)).isChecked);
    }

    /** Taps the entry of the latest dialog's list. */
    private static void pick(int position) {
        // Finds the first list in the latest dialog's window and taps the row at that position.
        tapRow(find(dialog().getWindow().getDecorView(), ListView.class), position);
    }

    /** Until the tree shows and its progress dialog is gone. */
    private static void waitForTree(View tree) throws InterruptedException {
        // The tree has loaded when the Electronics label exists and the progress dialog is no
        // longer showing.
        waitUntil("categories", () -> label(tree, "Electronics") != null && !dialog().isShowing());
    }

    /** The category row's check box. */
    private static CheckBox box(View tree, String name) {
        // The check box is looked up inside the label's parent, which is the row.
        return find((View) label(tree, name).getParent(), CheckBox.class);
    }

    private static void check(View tree, String name) {
        box(tree, name).performClick();
    }

    /** Taps the tree row of the category, which opens or closes it. */
    private static void tapRow(View tree, String name) {
        View row = label(tree, name);
        // The label itself takes no clicks, so it climbs to the nearest ancestor with a click
        // listener, which is the tree row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    private static View label(View root, String text) {
        // Check boxes are TextViews too, so they are excluded to match only the plain label.
        return find(root, view -> view instanceof TextView && !(view instanceof CheckBox) && text.equals(((TextView) view).getText().toString()));
    }

    @Test
    public void settingsAreKeptOnlyWhenTheBackendTakesThem() throws Exception {
        registerAndOpen();
        // The backend no longer knows the user.
        JsonConnector.getInstance().deleteUser(UserManager.getInstance().getSLID());
        View screen = open(EContentType.SETTINGS);
        Switch wifi = screen.findViewById(R.id.sw_wifi_switch);
        wifi.performClick();
        waitUntil("switch back", () -> !wifi.isChecked() && !dialog().isShowing());

        tap(screen, R.id.ll_shops);
        ListView shops = screen().getView().findViewById(R.id.lv_prefered_shops);
        // Choosing a shop and saving is refused with a toast; the screen stays on the shop list
        // and no preferred shops are stored.
        layout(shops).getChildAt(0).performClick();
        tap(screen().getView(), R.id.cb_save_prefered_shops);
        String refused = main.getString(R.string.err_prefered_shops_could_not_be_changed);
        waitUntil("refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(SettingsManager.getInstance().getAutoWifiState());
        assertTrue(screen() instanceof PreferedShopsFragment);
        assertEquals(Arrays.asList(), ShopManager.getInstance().getPreferedShopsIds());
    }

    @Test
    public void debugScreenShowsRefreshesClearsAndSharesTheLog() throws Exception {
        registerAndOpen();
        Log.d("screen test line");
        // Without mounted external storage the log view loads no page.
        View screen = open(EContentType.DEBUG);
        WebView log = screen.findViewById(R.id.wv_debug);
        // No external storage mounted: nothing to show.
        assertNull(shadowOf(log).getLastLoadedUrl());

        // Once storage is mounted, refresh loads the log file, which holds the logged line as HTML
        // after a closing bold tag.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(screen, R.id.bt_refresh);
        File file = DebugHelper.getLogFile();
        assertEquals("file://" + file, shadowOf(log).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("</b> screen test line<br>"));

        // Share starts a chooser wrapping a send intent that attaches the log file.
        tap(screen, R.id.bt_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Clearing deletes the file, after which share starts nothing.
        tap(screen, R.id.bt_clear);
        assertFalse(file.exists());
        tap(screen, R.id.bt_share);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
