/*
 * Checks that what the background services store comes back unchanged. Shops, categories, offers
 * and queued transitions go through DbManager, and the watchlist through a new WatchlistManager
 * instance. Most objects are compared as Gson JSON, so every field is checked at once without
 * relying on equals.
 */
package com.zalvivan.shoployal.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.bl.WatchlistManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.Category;
import com.zalvivan.shoployal.bo.ETransitionType;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.OfferType;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.bo.db.DbCategory;
import com.zalvivan.shoployal.service.TransitionSyncService;
import com.zalvivan.shoployal.support.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The database, the stored watchlist and the transition queue the background services rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppHost {

    /**
     * Gson writes every field, so two objects with equal JSON have equal field values.
     */
    private final Gson gson = new Gson();

    @Test
    public void shopsAndCategoriesRoundTrip() {
        SimpleShop bakery = new SimpleShop();
        bakery.shop_id = 1;
        bakery.name = "Dock Bakery";
        bakery.description = "Bread";
        bakery.latitude = 53.3481;
        bakery.longitude = -6.215;
        bakery.radius = 60;
        bakery.wifi_strength = -70;
        bakery.loyalty = 3;
        bakery.timeInRange = 40;
        bakery.wifi_mac = "00:1a:2b:3c:4d:01";
        bakery.zip = "D01";
        bakery.streat = "12 Mayor Street";
        bakery.country = "Ireland";
        bakery.categories = Arrays.asList("1", "11");
        bakery.pinType = 2;
        // A shop with only an id checks that unset fields come back unset, the category list as
        // null.
        SimpleShop stall = new SimpleShop();
        stall.shop_id = 7;
        DbManager.getInstance().saveShops(Arrays.asList(bakery, stall));
        List<Shop> shops = DbManager.getInstance().getAllShops();
        // The row is compared with new Shop(bakery), the type getAllShops returns.
        assertEquals(gson.toJson(new Shop(bakery)), gson.toJson(shops.get(0)));
        assertNull(shops.get(1).categories);

        // Three levels: category 1 holds 11, which holds 111.
        Category food = category(1, category(11, category(111)));
        DbManager.getInstance().saveCategories(Collections.singletonList(food));
        List<Integer> parents = new ArrayList<>();
        for (DbCategory stored : DbManager.getInstance().getAllCategories()) {
            parents.add(stored.parentId);
        }
        // Categories are stored flat with a parent id, -1 for the top level, and read back parents
        // before children.
        assertEquals(Arrays.asList(-1, 1, 11), parents);
    }

    @Test
    public void offersRoundTripByTheirColumnList() {
        Offer offer = new Offer();
        offer.id = 2;
        offer.contentId = 101;
        offer.shopId = 1;
        offer.offerType = OfferType.ITEM;
        offer.requiredLoyalityLevel = 3;
        offer.name = "Sourdough deal";
        offer.description = "20% off";
        offer.date = "2024-05-03";
        offer.expirationTime = "2030-06-30";
        offer.coupon = "SOUR-20";
        offer.couponType = 4;
        offer.discount = 20;
        DbManager.getInstance().insertOffers(Collections.singletonList(offer));
        // Equal JSON means every column, including the offer type and both date strings, survives
        // the insert.
        assertEquals(gson.toJson(offer), gson.toJson(DbManager.getInstance().getAllOffers().get(0)));
    }

    @Test
    public void transitionsAreQueuedAndDeletedById() {
        TransitionSync exit = new TransitionSync();
        exit.transitionType = ETransitionType.EXIT;
        exit.timeStamp = 1714000000L;
        exit.shopId = 3;
        exit.extra = "[{\"latitude\":53.3}]";
        TransitionSync wifi = new TransitionSync();
        wifi.transitionType = ETransitionType.WIFI;
        wifi.shopId = 4;
        wifi.level = -61;
        DbManager.getInstance().insertTransitionChange(exit);
        DbManager.getInstance().insertTransitionChange(wifi);
        List<TransitionSync> queued = DbManager.getInstance().getAllTransition();
        // The id is set by the database on insert, so it is copied over before the whole row is
        // compared.
        exit.transitionId = queued.get(0).transitionId;
        assertEquals(exit.toString(), queued.get(0).toString());
        assertEquals(-61, queued.get(1).level);
        // A null extra is stored and read back as an empty string.
        assertEquals("", queued.get(1).extra);

        // Deleting returns true only while the row exists; the second delete finds nothing.
        assertTrue(DbManager.getInstance().deleteTransitionById(exit.transitionId));
        assertFalse(DbManager.getInstance().deleteTransitionById(exit.transitionId));
        queued = DbManager.getInstance().getAllTransition();
        assertEquals(1, queued.size());
        assertEquals(ETransitionType.WIFI, queued.get(0).transitionType);
    }

    @Test
    public void wifiLevelsAreQueuedWithoutStartingASync() throws Exception {
        // A Wi-Fi level only queues a row, while an exit also starts the sync service.
        TransitionManager.getInstance().wifiTransition(5, -61);
        assertEquals(-61, queued(ETransitionType.WIFI).get(0).level);
        assertNull(shadowOf(app()).getNextStartedService());
        TransitionManager.getInstance().exitTransition(5, null);
        assertEquals(5, queued(ETransitionType.EXIT).get(0).shopId);
        awaitService(TransitionSyncService.class);
    }

    @Test
    public void watchlistIsRestoredFromPreferencesOnTheNextStart() throws Exception {
        Item loaf = new Item();
        loaf.id = 101;
        loaf.name = "Sourdough loaf";
        loaf.details = "800 g";
        loaf.unit = "piece";
        SimpleShop shoes = new SimpleShop();
        shoes.shop_id = 3;
        shoes.name = "Stride Shoes";
        // The private constructor is called twice by reflection to stand for two app starts, so
        // the second instance has only the stored data to read.
        Constructor<WatchlistManager> start = WatchlistManager.class.getDeclaredConstructor();
        start.setAccessible(true);
        // An item and a shop in one list check that both kinds of entry come back as their own
        // classes.
        start.newInstance().setWatchlist(new ArrayList<>(Arrays.asList(loaf, shoes)));

        WatchlistManager restarted = start.newInstance();
        List<WatchlistItem> restored = restarted.getWatchlist();
        assertEquals(2, restored.size());
        assertEquals(gson.toJson(loaf), gson.toJson(restored.get(0)));
        assertEquals("Stride Shoes", ((SimpleShop) restored.get(1)).name);
        assertTrue(restarted.isThisItemOnTheWatchlist(loaf));
        assertTrue(restarted.isThisItemOnTheWatchlist(shoes));
    }

    /**
     * With no sub-categories given, the list is empty rather than null.
     */
    private static Category category(int id, Category... subCategories) {
        Category category = new Category();
        category.category_id = id;
        category.name = "Category " + id;
        category.sub_categories = Arrays.asList(subCategories);
        return category;
    }
}
