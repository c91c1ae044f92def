/*
 * Robolectric tests for the favourites and my-loyalties screens. Data is put into the backend
 * through JsonConnector before the drawer opens each screen. Each list test waits for the rows to
 * load and checks the first order. It then taps a column header to re-sort, checks which column
 * gets the highlight colour, taps a row and expects the map to open on that shop. The favourites
 * test also deletes a row by swiping it. The last test makes the backend forget the device and
 * checks both the cached favourites and the error toast that search shows.
 */
package com.zalvivan.shoployal.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.FavoritesManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.fragments.MapFragment;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites and my loyalties, and what the screens do when the backend refuses. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppHost {

    /**
     * Looks the list up in the current screen's view, so it has to be called after the drawer has
     * switched screens.
     */
    ListView list(int id) {
        return (ListView) screen().getView().findViewById(id);
    }

    /** The first text of each row. */
    static String names(ListView list) {
        // rows gives one line per row with its texts ended by '|'. The regex drops everything from
        // the first '|' to the line end, and newlines turn into commas, so "A|1|\nB|2|\n" gives
        // "A,B,".
        return rows(list).replaceAll("\\|[^\n]*", "").replace('\n', ',');
    }

    static int background(View row, int id) {
        // Expects the cell's background to be a ColorDrawable. After a header sort, the sorted
        // column's cells are expected to carry a different colour from the other cells.
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    /** The backend counts a geofence enter as a visit: the user's loyalty at the shop rises by one. */
    static void visit(int shopId, long timeStamp) throws Exception {
        TransitionSync enter = new TransitionSync();
        enter.shopId = shopId;
        enter.timeStamp = timeStamp;
        JsonConnector.getInstance().geofenceTransitionEnter(enter);
    }

    /**
     * Checks that the current screen is the map and that it was opened with the given shop id in
     * its arguments.
     */
    void assertMapOn(int shopId) {
        assertEquals(EContentType.MAP, ((IContentFragment) screen()).getContentType());
        assertEquals(shopId, screen().getArguments().getInt(MapFragment.ARG_SHOP_ID));
    }

    @Test
    public void favouritesFromTheBackendSortSwipeToDeleteAndOpenTheMap() throws Exception {
        registerAndOpen();
        // Shops 4, 1 and 3 are added in this order. The first list shows them in that order, and
        // only the name header click sorts them alphabetically.
        for (String shopId : new String[]{"4", "1", "3"}) {
            JsonConnector.getInstance().addToFavorites(shopId);
        }
        // The visit to shop 3 raises its loyalty to 1, which the "Stride Shoes|1|" row check
        // expects.
        visit(3, 1700000000L);
        drawer(EContentType.FAVORITE_LIST);
        ListView favourites = list(R.id.lv_favorites);
        waitUntil("favourites", () -> favourites.getCount() == 3);
        assertEquals("Harbour Threads,Dock Bakery,Stride Shoes,", names(favourites));
        assertTrue(rows(favourites).contains("Stride Shoes|1|"));

        screen().getView().findViewById(R.id.tv_table_header_name_of_shop).performClick();
        assertEquals("Dock Bakery,Harbour Threads,Stride Shoes,", names(favourites));
        View first = row(favourites, 0);
        assertEquals(0xFFDDDDDD, background(first, R.id.li_tv_name_of_shop));
        assertEquals(0xFFFFFFFF, background(first, R.id.li_tv_date_added));

        // Swiping Dock Bakery's row to the left uncovers its delete action.
        waitUntil("rows laid out", () -> favourites.getChildCount() == 3);
        // After the name sort the first row on screen is Dock Bakery, shop 1, so after the delete
        // key 1 must be gone from the backend's favourites.
        View swiped = favourites.getChildAt(0);
        View delete = swiped.findViewById(R.id.ll_delete);
        assertFalse(delete.isShown());
        // The drag starts 10 px inside the row's right edge and ends at x 10, a leftward swipe
        // across nearly the whole row.
        drag(swiped, swiped.getWidth() - 10, swiped.getHeight() / 2f, 10);
        assertTrue(delete.isShown());
        delete.performClick();
        waitUntil("deleted", () -> favourites.getCount() == 2);
        assertEquals("Harbour Threads,Stride Shoes,", names(favourites));
        assertFalse(user().favorites.containsKey(1));

        // After the deletion, row 1 is Stride Shoes, shop 3.
        tapRow(favourites, 1);
        assertMapOn(3);
    }

    @Test
    public void myLoyaltiesFromTheBackendSortAndOpenTheMap() throws Exception {
        registerAndOpen();
        // One visit to shop 5 and two to shop 2 give loyalties 1 and 2. The first order puts
        // Circuit Corner, shop 5, first, and the loyalty header click swaps them.
        visit(5, 1700000000L);
        visit(2, 1700003600L);
        visit(2, 1700007200L);
        drawer(EContentType.LOYALTY);
        ListView loyalties = list(R.id.lv_my_loyalties);
        waitUntil("loyalties", () -> loyalties.getCount() == 2);
        // The regex requires the last visit to be shown as a date and a minute-precision time. The
        // rows themselves serve as the failure message.
        assertTrue(rows(loyalties), rows(loyalties).matches("Circuit Corner\\|1\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|\nQuay Grocer\\|2\\|.*\n"));

        screen().getView().findViewById(R.id.tv_table_header_loyalty).performClick();
        assertEquals("Quay Grocer,Circuit Corner,", names(loyalties));
        assertEquals(0xFFDDDDDD, background(row(loyalties, 0), R.id.li_tv_loyalty));
        assertEquals(0xFFFFFFFF, background(row(loyalties, 0), R.id.li_tv_last_time_visited));

        // After the loyalty sort, row 0 is Quay Grocer, shop 2.
        tapRow(loyalties, 0);
        assertMapOn(2);
    }

    @Test
    public void whenTheBackendRefusesFavouritesShowTheCachedListAndSearchTellsWhy() throws Exception {
        registerAndOpen();
        // The one-element array lets the anonymous callback set a flag that the waitUntil lambda
        // can read.
        boolean[] added = new boolean[1];
        // The favourite is added through FavoritesManager while the backend still accepts the
        // device, so the screen can show it later even though the backend then refuses every call.
        FavoritesManager.getInstance().addToFavorites(new Favorite(ShopManager.getInstance().getSimpleShopById(6)), new DataCallback<Boolean>() {
            @Override
            public void onDataArrived(Boolean data) {
                added[0] = data;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        waitUntil("favourite added", () -> added[0]);
        // The backend forgets the device: every call with its token fails from now on.
        JsonConnector.getInstance().deleteUser(UserManager.getInstance().getSLID());

        drawer(EContentType.FAVORITE_LIST);
        ListView favourites = list(R.id.lv_favorites);
        waitUntil("cached favourites", () -> favourites.getCount() == 1);
        assertEquals("Liffey Pharmacy,", names(favourites));

        // Search goes to the backend that now refuses the device. The refusal text is expected as
        // a toast, and the results list stays visible.
        open(search("shoes"));
        waitUntil("error toast", () -> "Invalid auth token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.ll_find).getVisibility());
    }
}
