/*
 * Checks the small rules the app's screens rest on, under Robolectric with the AppHost base: how
 * ErrorCodeHelper maps backend error codes, the orders SortHelper gives to offer, loyalty,
 * favorite and watchlist lists, the distance text from DistanceHelper, price rounding and the
 * lookup of offer types. The error test calls the backend through JsonConnector and uses rpcError
 * to capture the JsonRpcException it expects. The sort test builds small lists through the offer,
 * loyalty and favorite factories, sorts them in place and reads the new order back as a
 * space-separated string through names.
 */
package com.zalvivan.shoployal.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.ErrorCodeHelper;
import com.zalvivan.shoployal.bl.SortHelper;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.Loyalty;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.OfferType;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.util.DistanceHelper;
import com.zalvivan.shoployal.util.PriceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsonrpc.JsonRpcException;

/**
 * The small rules the app rests on: error codes, list orders, offer types, distances and
 * prices.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest extends AppHost {

    /**
     * A runnable that may throw checked exceptions, so lambdas that call backend methods can be
     * passed to rpcError.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Returns the JsonRpcException thrown by the call, while any other exception propagates; if
     * the call returns normally the test fails, and since fail throws, the return null only
     * satisfies the compiler.
     */
    private static JsonRpcException rpcError(Call call) throws Exception {
        try {
            call.run();
        } catch (JsonRpcException e) {
            return e;
        }
        fail("no error from the backend");
        return null;
    }

    @Test
    public void backendErrorCodesAreRecognised() throws Exception {
        JsonConnector connector = JsonConnector.getInstance();
        // The device id is unique per run, so the first registration succeeds and the second one
        // is a true duplicate.
        String device = "rules-" + System.nanoTime();
        connector.registerNewUser(device, "30", "MALE", "IRELAND");
        JsonRpcException taken = rpcError(() -> connector.registerNewUser(device, "30", "MALE", "IRELAND"));
        ErrorCodeHelper helper = ErrorCodeHelper.getInstance();
        assertEquals(ErrorCodeHelper.ERR_DEVICE_ALREADY_REGISTERED, helper.getErrorByCode(taken.getErrorCode()));
        // A duplicate-device error must not count as an unknown device, while restoring a device
        // the backend never saw must.
        assertFalse(helper.isNoSutchDeviceException(taken));
        assertTrue(helper.isNoSutchDeviceException(rpcError(() -> connector.restore("unknown-" + device))));
        // A code the helper does not know falls back to UNKNOWN_ERROR.
        assertEquals(ErrorCodeHelper.UNKNOWN_ERROR, helper.getErrorByCode(-1000));
    }

    /**
     * Joins each element's name with single spaces and trims the trailing one; an element that is
     * not an Offer, Loyalty or Favorite is cast to WatchlistItem and named by getShop, so any
     * other type throws ClassCastException.
     */
    private static String names(List<?> list) {
        StringBuilder names = new StringBuilder();
        for (Object o : list) {
            names.append(o instanceof Offer ? ((Offer) o).name : o instanceof Loyalty ? ((Loyalty) o).name
                    : o instanceof Favorite ? ((Favorite) o).name : ((WatchlistItem) o).getShop()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Sets only the fields the offer sorts read.
     */
    private static Offer offer(String name, int discount, String expiry) {
        Offer offer = new Offer();
        offer.name = name;
        offer.discount = discount;
        offer.expirationTime = expiry;
        return offer;
    }

    private static Loyalty loyalty(String name, int level, String visited) {
        Loyalty loyalty = new Loyalty();
        loyalty.name = name;
        loyalty.loyality = level;
        loyalty.last_time_visited = visited;
        return loyalty;
    }

    private static Favorite favorite(String name, int loyalty, long added) {
        Favorite favorite = new Favorite();
        favorite.name = name;
        favorite.loyalty = loyalty;
        favorite.dateAdded = added;
        return favorite;
    }

    /** Every step below changes the order, so a sort that does nothing fails. */
    @Test
    public void sortHeadersOrderTheLists() {
        // Each list comes from Arrays.asList, which allows elements to be set, so the helper can
        // reorder it in place.
        SortHelper sort = SortHelper.getInstance();
        List<Offer> offers = Arrays.asList(offer("Bread", 30, "2025-01-15 10:00"), offer("Apple", 10, "2025-03-01 09:00"),
                offer("Cheese", 20, "2025-02-10 08:00"));
        // Ascending discount 10, 20, 30 gives Apple, Cheese, Bread; descending reverses it.
        sort.sortOffers(offers, SortHelper.OfferSortType.DISCOUNT, true);
        assertEquals("Apple Cheese Bread", names(offers));
        sort.sortOffers(offers, SortHelper.OfferSortType.DISCOUNT, false);
        assertEquals("Bread Cheese Apple", names(offers));
        // Sorting by the offer list is expected to give alphabetical order by name.
        sort.sortOffers(offers, SortHelper.OfferSortType.OFFER_LIST, true);
        assertEquals("Apple Bread Cheese", names(offers));
        // Ascending expiry puts January (Bread), then February (Cheese), then March (Apple).
        sort.sortOffers(offers, SortHelper.OfferSortType.EXPIRY_DATE, true);
        assertEquals("Bread Cheese Apple", names(offers));

        List<Loyalty> loyalties = Arrays.asList(loyalty("Bread", 2, "2025-01-15 10:00"), loyalty("Apple", 1, "2025-03-01 09:00"),
                loyalty("Cheese", 3, "2025-02-10 08:00"));
        sort.sortLoyalties(loyalties, SortHelper.LoyaltySortType.LOYALTY, true);
        assertEquals("Apple Bread Cheese", names(loyalties));
        // Latest visit first: March Apple, February Cheese, January Bread.
        sort.sortLoyalties(loyalties, SortHelper.LoyaltySortType.VISITED, false);
        assertEquals("Apple Cheese Bread", names(loyalties));
        sort.sortLoyalties(loyalties, SortHelper.LoyaltySortType.SHOP, true);
        assertEquals("Apple Bread Cheese", names(loyalties));

        List<Favorite> favorites = Arrays.asList(favorite("Bread", 2, 1700000200L), favorite("Apple", 1, 1700000300L),
                favorite("Cheese", 3, 1700000100L));
        // Oldest added first: 1700000100 Cheese, 1700000200 Bread, 1700000300 Apple.
        sort.sortFavorites(favorites, SortHelper.FavoriteSortType.DATE_ADDED, true);
        assertEquals("Cheese Bread Apple", names(favorites));
        sort.sortFavorites(favorites, SortHelper.FavoriteSortType.LOYALTY, true);
        assertEquals("Apple Bread Cheese", names(favorites));
        sort.sortFavorites(favorites, SortHelper.FavoriteSortType.SHOP, false);
        assertEquals("Cheese Bread Apple", names(favorites));

        Item item = new Item();
        item.shopName = "Bread";
        SimpleShop shop = new SimpleShop();
        shop.name = "Apple";
        // An Item and a SimpleShop share one list; the shop sort uses the item's shop name and the
        // shop's own name, so Apple comes before Bread.
        List<WatchlistItem> watchlist = new ArrayList<>(Arrays.asList(item, shop));
        sort.sortWatchlist(watchlist, SortHelper.WatchListSortType.SHOP, true);
        assertEquals("Apple Bread", names(watchlist));
    }

    @Test
    public void distancesPricesAndOfferTypes() {
        // Places the test's position in Dublin; the shop distances below are measured from here.
        moveTo(53.3498, -6.2603);
        SimpleShop near = new SimpleShop();
        // One degree of latitude is about 111 km, so 0.0027 degrees is about 300 m and 0.045
        // degrees about 5 km.
        near.latitude = 53.3498 + 0.0027; // 300 m north
        near.longitude = -6.2603;
        SimpleShop far = new SimpleShop();
        far.latitude = 53.3498 + 0.045; // 5 km north
        far.longitude = -6.2603;
        assertEquals("300 m", DistanceHelper.getInstance().getDistanceWithUnit(near));
        assertEquals("5 km", DistanceHelper.getInstance().getDistanceWithUnit(far));

        // 12.3456 rounds half up to 12.35, and text that is not a number yields "0".
        assertEquals("12.35", PriceHelper.roundTo2Decimal("12.3456"));
        assertEquals("0", PriceHelper.roundTo2Decimal("n/a"));

        // Offers are stored by the type's name and read back through getOfferTypeByString.
        assertEquals(OfferType.SHOP, OfferType.getOfferTypeByString(OfferType.SHOP.toString()));
        assertEquals(OfferType.ITEM, OfferType.getOfferTypeByString(OfferType.ITEM.toString()));
        // A missing type string falls back to OTHER.
        assertEquals(OfferType.OTHER, OfferType.getOfferTypeByString(null));
    }
}
