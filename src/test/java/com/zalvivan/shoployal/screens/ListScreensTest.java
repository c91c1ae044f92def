/*
 * Checks the list screens of the main activity: the watchlist, the shopping list and the loyalty
 * wallet. userWatching signs up, adds a shop and items to the watchlist straight through
 * JsonConnector, runs the base data sync and opens the main activity that follows, so the screen
 * starts from data the backend already holds. swipeAndTap drags a row to reveal its done or delete
 * action and taps it; rows, names and struck read the laid-out list children. Each test then
 * checks the visible rows against the state stored by the backend or by WalletManager.
 */
package com.zalvivan.shoployal.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.WalletManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.WalletItem;
import com.zalvivan.shoployal.bo.WatchlistItemType;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.fragments.AddCardFragment;
import com.zalvivan.shoployal.ui.fragments.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.google.zxing.BarcodeFormat;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The list screens: watchlist, shopping list and loyalty wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends AppHost {

    /**
     * The first argument is a shop id, the rest are item ids; they are added before the sync so
     * the synced data includes them.
     */
    private void userWatching(String... shopThenItems) throws Exception {
        Intent sync = signUp();
        JsonConnector backend = JsonConnector.getInstance();
        backend.addToWatchlist(shopThenItems[0], WatchlistItemType.SHOP);
        for (int i = 1; i < shopThenItems.length; i++) {
            backend.addToWatchlist(shopThenItems[i], WatchlistItemType.ITEM);
        }
        runBaseDataSync(sync);
        open(next(MainActivity.class));
    }

    /** Drags the row to the left until its actions show, then taps the action. */
    private static void swipeAndTap(ListView list, int position, int actionId) {
        View row = layout(list).getChildAt(position);
        // Drags at mid-height from 20 px inside the right edge to 600 px further left, far enough
        // to uncover the row's actions.
        drag(row, row.getWidth() - 20, row.getHeight() / 2f, row.getWidth() - 620);
        View action = row.findViewById(actionId);
        assertTrue("swipe shows the row's actions", action.isShown());
        action.performClick();
        idle();
    }

    @Test
    public void watchlistShowsOffersSortsDeletesAndOpensTheMap() throws Exception {
        userWatching("1", "401", "201");
        View screen = open(EContentType.WATCH_LIST);
        ListView list = screen.findViewById(R.id.lv_watchlist);
        waitUntil("offers", () -> rows(list).contains("Rainy days"));
        String none = main.getString(R.string.watchlist_default_text);
        // Each row shows offer text, offer name, item or shop, and expiry; Apples has no offer, so
        // its offer columns show the default text.
        assertEquals("10% off the rain jacket|Rainy days|Rain jacket|2030-11-30|\n"
                + none + "|" + none + "|Apples|" + none + "|\n"
                + "A free coffee with any pastry|Welcome coffee|Dock Bakery|2030-12-31|\n", rows(list));

        // Tapping the shop header reorders the rows by shop to Dock Bakery, Rain jacket, Apples.
        screen.findViewById(R.id.tv_table_header_shop).performClick();
        assertEquals("Dock Bakery Rain jacket Apples", names(list));

        // After the sort, row 2 is Apples; deleting it leaves only item 401 watched on the
        // backend.
        swipeAndTap(list, 2, R.id.ll_delete);
        waitUntil("delete", () -> list.getCount() == 2);
        assertEquals(Collections.singletonList(401), user().watchedItems);

        // Row 0, Dock Bakery, opens the map for shop id 1.
        tapRow(list, 0);
        assertTrue(screen() instanceof MapFragment);
        assertEquals(1, screen().getArguments().getInt("com.zalvivan.shoployal.ARG_SHOP_ID"));
    }

    @Test
    public void watchlistRowStaysWhenTheBackendRefusesTheDelete() throws Exception {
        userWatching("1", "201");
        ListView list = open(EContentType.WATCH_LIST).findViewById(R.id.lv_watchlist);
        // Another device took the item off the watchlist meanwhile.
        JsonConnector.getInstance().deleteFromWatchlist("201", WatchlistItemType.ITEM);
        swipeAndTap(list, 0, R.id.ll_delete);
        settle();
        assertEquals("Apples Dock Bakery", names(list));
    }

    @Test
    public void shoppingListAddsMarksDeletesAndKeepsItsItems() throws Exception {
        registerAndOpen();
        View screen = open(EContentType.SHOPPING_LIST);
        // Leading and trailing spaces are trimmed from the typed name.
        addToShoplist(screen, "  Milk ");
        addToShoplist(screen, "Bread");
        addToShoplist(screen, "Eggs");
        ListView list = screen.findViewById(R.id.lv_shoplist);
        assertEquals("Milk|\nBread|\nEggs|\n", rows(list));

        // Marks Milk and Bread done, then deletes Bread, which is still row 1, so only Milk is
        // struck.
        swipeAndTap(list, 0, R.id.ll_done);
        swipeAndTap(list, 1, R.id.ll_done);
        swipeAndTap(list, 1, R.id.ll_delete);
        assertEquals("Milk|\nEggs|\n", rows(list));
        assertTrue(struck(list, 0));
        assertFalse(struck(list, 1));

        // A fresh activity must show the same items and marks, and a done row offers "undone",
        // which clears the strike.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = open(EContentType.SHOPPING_LIST).findViewById(R.id.lv_shoplist);
        assertEquals("Milk|\nEggs|\n", rows(list));
        assertTrue(struck(list, 0));
        assertEquals(main.getString(R.string.undone), ((TextView) list.getChildAt(0).findViewById(R.id.tv_swipe_done)).getText());
        swipeAndTap(list, 0, R.id.ll_done);
        assertFalse(struck(list, 0));
    }

    private static void addToShoplist(View screen, String text) {
        screen.findViewById(R.id.bt_add_to_shoplist).performClick();
        AlertDialog dialog = (AlertDialog) dialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog();
    }

    private static boolean struck(ListView list, int position) {
        TextView name = layout(list).getChildAt(position).findViewById(R.id.tv_shoplist_item);
        // A done item is drawn with the strike-through paint flag.
        return (name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void walletListsCardsShowsBarcodesDeletesAndOpensAddCard() throws Exception {
        registerAndOpen();
        // Cards are stored directly in WalletManager, so the screen only lists them.
        WalletManager.getInstance().addWalletItem(card("Gym", "12345670", BarcodeFormat.EAN_8));
        WalletManager.getInstance().addWalletItem(card("Library", "LIB 42", BarcodeFormat.CODABAR));
        View screen = open(EContentType.LOYALTY_WALLET);
        ListView list = screen.findViewById(R.id.lv_walletlist);
        assertEquals("Gym|\nLibrary|\n", rows(list));

        tapRow(list, 0);
        View dialog = dialog().getWindow().getDecorView();
        // The dialog shows the name and number once the OK button's text is removed, and the
        // number is drawn as a barcode bitmap.
        assertEquals("Gym|12345670|", texts(dialog).replace(main.getString(android.R.string.ok) + "|", ""));
        assertTrue(((ImageView) find(dialog, ImageView.class)).getDrawable() instanceof BitmapDrawable);
        dialog().dismiss();
        // A typed number that its barcode cannot encode shows as text only.
        tapRow(list, 1);
        dialog = dialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("LIB 42"));
        assertNull(find(dialog, ImageView.class));
        dialog().dismiss();

        // Deleting from the list also removes the card from WalletManager.
        swipeAndTap(list, 1, R.id.ll_delete);
        assertEquals("Gym|\n", rows(list));
        assertEquals(1, WalletManager.getInstance().getWalletlist().size());

        screen.findViewById(R.id.bt_add_to_wallet).performClick();
        idle();
        assertTrue(screen() instanceof AddCardFragment);
    }

    static WalletItem card(String name, String content, BarcodeFormat format) {
        WalletItem card = new WalletItem();
        card.name = name;
        card.content = content;
        card.barcodeFormat = format;
        return card;
    }

    /**
     * Lays the list out first, then joins the item name of each visible row with single spaces.
     */
    private static String names(ListView list) {
        layout(list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.li_tv_name_of_item)).getText()).append(' ');
        }
        return names.toString().trim();
    }
}
