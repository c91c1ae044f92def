/*
 * Robolectric tests drive the main activity's navigation through its drawer menu, back presses and
 * options menu, reading the toolbar title and the current content fragment after each step. One
 * test walks every drawer screen, then checks that back returns to the map and that the
 * double-press exit rule holds. Another changes preferred shops and answers the save question both
 * ways, checking what the backend keeps. The last checks that the help dialog's text follows the
 * screen that is showing.
 */
package com.zalvivan.shoployal.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The drawer menu, back, the save question and the help dialog. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppHost {

    /**
     * Reads the title from the toolbar, which each screen switch is expected to update.
     */
    String title() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void drawerSwitchesScreensAndBackReturnsToTheMapThenExits() throws Exception {
        registerAndOpen();
        assertEquals(EContentType.MAP, ((IContentFragment) screen()).getContentType());
        assertEquals("Map", title());

        ListView menu = (ListView) main.findViewById(R.id.fr_main_menu);
        // The menu has seven rows, and the first row's only text is Settings. The loop walks six
        // screens, every one except the map.
        assertEquals(7, menu.getCount());
        assertEquals("Settings|", texts(row(menu, 0)));
        EContentType[] types = {EContentType.OFFER, EContentType.FAVORITE_LIST, EContentType.LOYALTY,
                EContentType.SHOPPING_LIST, EContentType.LOYALTY_WALLET, EContentType.SETTINGS};
        String[] titles = {"Offers", "Favourites", "My loyalties", "Shopping list", "Loyalty wallet", "Settings"};
        for (int i = 0; i < types.length; i++) {
            drawer(types[i]);
            assertEquals(types[i], ((IContentFragment) screen()).getContentType());
            assertEquals(titles[i], title());
        }

        // A single back press from any drawer screen is expected to return to the map, not step
        // back through earlier screens.
        main.onBackPressed();
        idle();
        assertEquals(EContentType.MAP, ((IContentFragment) screen()).getContentType());
        assertEquals("Map", title());

        // On the map a back press only warns; a second one within 2 s exits, one later warns again.
        main.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeping 2.1 s passes the 2 s window, so the next press warns again instead of exiting.
        // Resetting the toasts makes sure the assert below sees a new toast.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press falls inside the window opened by the warning above, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnPreferredShopsAsksToSave() throws Exception {
        registerAndOpen();
        drawer(EContentType.SETTINGS);
        screen().getView().findViewById(R.id.ll_shops).performClick();
        idle();
        assertEquals(EContentType.PREFERED_SHOPS, ((IContentFragment) screen()).getContentType());
        ListView shops = (ListView) screen().getView().findViewById(R.id.lv_prefered_shops);
        // Seven shops are expected in the list. Row 1 is Circuit Corner, shop 5.
        waitUntil("shop list", () -> shops.getCount() == 7);
        // Sorted by name: Canal Market Stall, Circuit Corner (5), ...
        ((CheckBox) row(shops, 1).findViewById(R.id.cb_prefered_shop_name)).setChecked(true);

        // Back with an unsaved change raises the save question. The positive answer must store
        // only shop 5 at the backend and return to Settings.
        main.onBackPressed();
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains("Would you like to save your changes?"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("saved preferred shops", () -> user().preferedShops.equals(Collections.singletonList(5)));
        waitUntil("settings", () -> "Settings".equals(title()));

        // The second round checks row 0 and then answers no. The screen returns to Settings, and
        // the backend still holds only shop 5.
        screen().getView().findViewById(R.id.ll_shops).performClick();
        idle();
        ListView again = (ListView) screen().getView().findViewById(R.id.lv_prefered_shops);
        waitUntil("shop list", () -> again.getCount() == 7);
        ((CheckBox) row(again, 0).findViewById(R.id.cb_prefered_shop_name)).setChecked(true);
        main.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(EContentType.SETTINGS, ((IContentFragment) screen()).getContentType());
        assertEquals(Arrays.asList(5), user().preferedShops);
    }

    @Test
    public void helpShowsTheCurrentScreensText() throws Exception {
        registerAndOpen();
        // Help opened on the map must show the map's help text.
        shadowOf(main).clickMenuItem(R.id.menu_help);
        idle();
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.help_description_map)));
        // The dialog's texts begin with its title, Help.
        assertTrue(dialogText().startsWith("Help|"));

        // After switching to the wallet, the same menu item must show the wallet's help text
        // instead.
        drawer(EContentType.LOYALTY_WALLET);
        shadowOf(main).clickMenuItem(R.id.menu_help);
        idle();
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.help_wallet)));
    }
}
