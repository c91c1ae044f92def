/*
 * Robolectric tests cover search started from the toolbar and the map screen with its sliding shop
 * panel. The map's markers and camera are read by reflection from the fragment's googleMap field,
 * and pins() renders the markers as icon names. The search test checks the rows for a shop, an
 * item and an offer, the loyalty filter switch, and the favourite and watchlist toggles. It then
 * opens the shop on the map and finishes with a search that finds nothing. The map test taps pins
 * by dragging at their spots, then checks the panel's texts, items, tags, share intent and
 * favourite toggle, and which pin is drawn big.
 */
package com.zalvivan.shoployal.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.fragments.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/** Search from the toolbar and the map with its shop panel. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndMapTest extends AppHost {

    /**
     * Looks the field up by name through the base class's field helper and reads its value from
     * the given owner.
     */
    static Object read(Object owner, String name) throws ReflectiveOperationException {
        return field(owner.getClass(), name).get(owner);
    }

    static int icon(View view, int id) {
        // Returns the resource the image's drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The pins on the map, by icon name. */
    String pins() throws ReflectiveOperationException {
        StringBuilder pins = new StringBuilder();
        // The markers field is cast to a list of markers. Each icon's resource id becomes its
        // entry name, giving strings like "purple_pin blue_pin".
        for (Marker marker : (List<Marker>) read(read(screen(), "googleMap"), "markers")) {
            pins.append(main.getResources().getResourceEntryName(marker.getIcon().getResourceId())).append(' ');
        }
        // trim removes the space left after the last name.
        return pins.toString().trim();
    }

    View panel() {
        return screen().getView().findViewById(R.id.sup_shop_info_layout);
    }

    String panelName() {
        return ((TextView) panel().findViewById(R.id.tv_shop_info_name)).getText().toString();
    }

    @Test
    public void searchShowsShopsItemsAndOffersWithTogglesAndOpensTheShopOnTheMap() throws Exception {
        // register gives back the launch intent, which open then uses to start main.
        Intent first = register();
        // The toolbar's search word opens the search view; the system then starts the search.
        TextView word = (TextView) open(first).findViewById(R.id.menu_main_search);
        assertEquals("Search", word.getText().toString());
        word.performClick();
        // The click must have added a SearchView to the toolbar.
        assertNotNull(find(main.findViewById(R.id.toolbar), SearchView.class));
        open(search("shoes"));
        ListView results = (ListView) screen().getView().findViewById(R.id.ll_find);
        // Three rows are expected: the shop, the item and the offer, in that order.
        waitUntil("results", () -> results.getAdapter() != null && results.getCount() == 3);
        String rows = rows(results);
        assertTrue(rows, rows.contains("Stride Shoes|Category: Shop|Running and walking shoes for all ages.|D01, 40 Sheriff Street\nIreland|Watchlist|Favourite|"));
        assertTrue(rows, rows.contains("Running shoes|Category: Item|Light trail runners|Available at Stride Shoes|72.36|EUR|Watchlist|\n"));
        assertTrue(rows, rows.contains("Loyal runner|Category: Offer|"));
        // The item's row, handed back for the offer, shows it as a new offer row does.
        assertEquals(texts(row(results, 2)), texts(results.getAdapter().getView(2, row(results, 1), results)));

        // The offer needs loyalty level 3 at the shop: the switch leaves it out.
        ((Switch) screen().getView().findViewById(R.id.sw_only_with_my_loyalty_level)).setChecked(true);
        // With the loyalty switch on only the shop and the item remain, so row 0 is Stride Shoes,
        // shop 3, and row 1 is the item, 301.
        waitUntil("results within my loyalty", () -> results.getCount() == 2);
        assertTrue(!rows(results).contains("Loyal runner"));

        row(results, 0).findViewById(R.id.iv_find_item_favorites).performClick();
        waitUntil("favourite at the backend", () -> user().favorites.containsKey(3));
        waitUntil("favourite icon", () -> icon(row(results, 0), R.id.iv_find_item_favorites) == R.drawable.favorites_added);
        row(results, 1).findViewById(R.id.iv_find_item_watchlist).performClick();
        waitUntil("watched item at the backend", () -> user().watchedItems.contains(301));

        // Tapping the shop row is expected to open the map on shop 3, centre the camera on it and
        // fill the panel.
        row(results, 0).findViewById(R.id.rl_find_listitem_click_handler1).performClick();
        idle();
        assertEquals(3, screen().getArguments().getInt(MapFragment.ARG_SHOP_ID));
        waitUntil("panel of the shop", () -> "Stride Shoes".equals(panelName()));
        CameraPosition camera = (CameraPosition) read(read(screen(), "googleMap"), "cameraPosition");
        assertEquals(53.3502, camera.target.latitude, 1e-9);
        assertEquals(-6.2230, camera.target.longitude, 1e-9);
        // The searched shop's pin is drawn big: the third marker is blue_pin_big here, against
        // plain blue_pin in the next test.
        assertEquals("purple_pin purple_pin blue_pin_big blue_pin green_pin orange_pin", pins());

        // A search with no hits shows the no-result text and hides the result list.
        open(search("qwerty"));
        TextView none = (TextView) screen().getView().findViewById(R.id.tv_no_search_result);
        waitUntil("no-result text", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("Nothing was found for your search.", none.getText().toString());
        assertEquals(View.GONE, screen().getView().findViewById(R.id.ll_find).getVisibility());
    }

    /**
     * The wider screen leaves room for Quay Grocer's pin beside the centred one, which the last
     * drag needs.
     */
    @Test
    @Config(qualifiers = "w640dp-h800dp") // wide enough to show the next shop's pin beside the centred one
    public void tappingAPinOpensItsPanelWithShareAndFavourite() throws Exception {
        Intent intent = register();
        // Setting the location before main opens makes the camera start on the user.
        moveTo(53.3481, -6.2150);
        open(intent);
        // pins() throws a checked exception, so the lambda rethrows it as an AssertionError and a
        // reflection failure fails the test.
        waitUntil("pins", () -> {
            try {
                return pins().length() > 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // One pin a shop by pin type; the market stall has no geofence radius and gets none.
        assertEquals("purple_pin purple_pin blue_pin blue_pin green_pin orange_pin", pins());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) panel();
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());

        // The camera is on the user, who stands at Dock Bakery: its pin stands on the map's centre.
        View map = ((Fragment) screen().getChildFragmentManager().findFragmentById(R.id.map)).getView();
        // The drag starts and ends at the same x, 8 px above the map's centre, over the pin that
        // stands on the centre. It must select Dock Bakery and turn the first pin big.
        drag(map, map.getWidth() / 2f, map.getHeight() / 2f - 8, map.getWidth() / 2f);
        assertEquals("Dock Bakery", panelName());
        assertEquals("purple_pin_big purple_pin blue_pin blue_pin green_pin orange_pin", pins());
        // The panel slides in over several frames, so each poll calls computeScroll before reading
        // the state.
        waitUntil("panel up", () -> {
            panel.computeScroll(); // a drawn frame moves the panel's slide on
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        });
        String texts = texts(panel);
        assertTrue(texts, texts.contains("D01, 12 Mayor Street\nIreland|Share|Favourite|Your loyalty level:|0|Fresh bread and pastries every morning.|"));
        ListView items = (ListView) panel.findViewById(R.id.lv_shop_items);
        waitUntil("items of the shop", () -> items.getCount() == 2);
        // The first item row shows the price as "Price: 3.5 \ piece".
        assertTrue(rows(items).startsWith("Sourdough loaf|Baked daily, 800 g|Price: 3.5 \\ piece|"));
        assertArrayEquals(new String[]{"Food", "Bakery"}, ((TagGroup) panel.findViewById(R.id.tag_group)).getTags());

        // Share is expected to start a chooser that wraps a text intent naming the shop and its
        // address.
        panel.findViewById(R.id.iv_shop_info_share).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Have a look at this shop: Dock Bakery, D01, 12 Mayor Street\nIreland",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The same icon toggles: the first click adds shop 1 to the backend's favourites, and the
        // second removes it and restores the plain icon.
        View favourite = panel.findViewById(R.id.iv_shop_info_favorites);
        favourite.performClick();
        waitUntil("favourite added", () -> icon(panel, R.id.iv_shop_info_favorites) == R.drawable.favorites_added);
        assertTrue(user().favorites.containsKey(1));
        favourite.performClick();
        waitUntil("favourite removed", () -> icon(panel, R.id.iv_shop_info_favorites) == R.drawable.favorites);
        assertTrue(user().favorites.isEmpty());

        // A second pin, Quay Grocer's, where the map draws it: just that pin turns big.
        Method bounds = map.getClass().getDeclaredMethod("getIconBounds", Marker.class);
        bounds.setAccessible(true);
        Rect quay = (Rect) bounds.invoke(map, ((List<Marker>) read(read(screen(), "googleMap"), "markers")).get(1));
        // Dragging on the centre of that rectangle selects Quay Grocer. Only the second pin turns
        // big, and Dock Bakery's pin goes back to normal.
        drag(map, quay.centerX(), quay.centerY(), quay.centerX());
        assertEquals("Quay Grocer", panelName());
        assertEquals("purple_pin purple_pin_big blue_pin blue_pin green_pin orange_pin", pins());
    }
}
