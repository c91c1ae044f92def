/*
 * Sorts lists of offers, loyalties, favorites and watchlist items in place through one shared
 * singleton. Each public sort method wraps the chosen sort type enum and the asc flag in an
 * anonymous Comparator and passes it to Collections.sort. That comparator sends every pair to a
 * private helper that compares a single field. Descending order comes from swapping the operands
 * inside each helper, not from reversing the list afterwards, and the class holds no state between
 * calls.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.Loyalty;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.util.DistanceHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting helper class for sorting offers, loyalties, favorites and watchlist items.
 */
public class SortHelper {
    // Static fields
    private static SortHelper ourInstance = new SortHelper();

    /**
     * Returns the eagerly created instance; the class has no fields, so every caller shares the
     * same stateless object.
     */
    public static SortHelper getInstance()
    {
        return ourInstance;
    }

    // Constructor
    private SortHelper() {
    }

    // Public functions
    /**
     * Sorts offers based on sortType and asc parameter
     * @param offers offers list to sort
     * @param sortType sort by type for sorting offers
     * @param asc true: list sorted asc, false: list sorted desc
     */
    public void sortOffers(List<Offer> offers, final OfferSortType sortType, final boolean asc) {
        // sortType and asc are captured once, so every comparison in one sort follows the same
        // rule; a null sortType makes the switch throw a NullPointerException as soon as two
        // elements are compared.
        Comparator<Offer> offerComparator = new Comparator<Offer>() {
            @Override
            public int compare(Offer lhs, Offer rhs) {
                int result = 0;

                // A constant without a case would leave result at 0, which the stable
                // Collections.sort treats as keeping that pair in its existing order.
                switch (sortType) {
                    case DISCOUNT:
                        result = compareOffersByDiscount(asc, lhs, rhs);
                        break;
                    case OFFER_LIST:
                        // OFFER_LIST orders by the offer's own name through String.compareTo,
                        // which is case-sensitive, so names starting with upper-case letters sort
                        // before lower-case ones.
                        result = compareOffersByShop(asc, lhs, rhs);
                        break;
                    case DISTANCE:
                        result = compareOffersByDistance(asc, lhs, rhs);
                        break;
                    case EXPIRY_DATE:
                        result = compareoffersByExpiryDate(asc, lhs, rhs);
                        break;
                }

                return result;
            }
        };

        // Reorders the caller's list in place and returns nothing; an unmodifiable list makes
        // Collections.sort throw UnsupportedOperationException.
        Collections.sort(offers, offerComparator);
    }

    /**
     * Sort Loyalties
     * @param loyalties Loyalties to sort
     * @param sortType Sort type
     * @param asc Sort ascending
     */
    public void sortLoyalties(List<Loyalty> loyalties, final LoyaltySortType sortType, final boolean asc) {
        Comparator<Loyalty> loyaltiesComparator = new Comparator<Loyalty>() {
            @Override
            public int compare(Loyalty lhs, Loyalty rhs) {
                int result = 0;

                // Same dispatch pattern as offers: each LoyaltySortType constant picks one field
                // comparison, and asc is forwarded unchanged.
                switch (sortType) {
                    case SHOP:
                        result = compareLoyaltiesByShop(asc, lhs, rhs);
                        break;
                    case LOYALTY:
                        result = compareLoyaltiesByLoyalty(asc, lhs, rhs);
                        break;
                    case VISITED:
                        result = compareLoyaltiesByLastVisitedDate(asc, lhs, rhs);
                        break;
                }

                return result;
            }

        };

        Collections.sort(loyalties, loyaltiesComparator);
    }

    /**
     * Sorts favorite items based on favoriteSortType and asc parameter
     * @param favorites favorite items list to sort
     * @param favoriteSortType sort by type for sorting favorite items
     * @param asc true: list sorted asc, false: list sorted desc
     */
    public void sortFavorites(List<Favorite> favorites, final FavoriteSortType favoriteSortType, final boolean asc) {
        Comparator<Favorite> favoritesComparator = new Comparator<Favorite>() {
            @Override
            public int compare(Favorite lhs, Favorite rhs) {
                int result = 0;

                switch (favoriteSortType) {
                    case SHOP:
                        result = compareFavoritesByShop(asc, lhs, rhs);
                        break;
                    case LOYALTY:
                        result = compareFavoriteByLoyalty(asc, lhs, rhs);
                        break;
                    case DATE_ADDED:
                        result = compareFavoritesByDateAdded(asc, lhs, rhs);
                        break;
                }

                return result;
            }
        };

        // Favorites with equal keys keep their incoming order because Collections.sort is stable.
        Collections.sort(favorites, favoritesComparator);
    }

    /**
     * Sorts watchlist items based on watchListSortType and asc parameter
     * @param watchlistItems watchlist items list to sort
     * @param watchListSortType sort by type for sorting watchlist items
     * @param asc true: list sorted asc, false: list sorted desc
     */
    public void sortWatchlist(List<WatchlistItem> watchlistItems, final WatchListSortType watchListSortType, final boolean asc) {
        Comparator<WatchlistItem> watchlistComparator = new Comparator<WatchlistItem>() {
            @Override
            public int compare(WatchlistItem lhs, WatchlistItem rhs) {
                int result = 0;

                // Watchlist values are read through getters, so each comparison depends on
                // whatever those getters return at sort time.
                switch (watchListSortType) {
                    case DISCOUNT:
                        result = compareWatchlistItemByDiscount(asc, lhs, rhs);
                        break;
                    case EXPIRY_DATE:
                        result = compareWatchlistItemByExpirityDate(asc, lhs, rhs);
                        break;
                    case OFFER:
                        result = compareWatchlistItemByOffer(asc, lhs, rhs);
                        break;
                    case SHOP:
                        result = compareWatchlistItemByShop(asc, lhs, rhs);
                        break;
                }

                return result;
            }
        };

        Collections.sort(watchlistItems, watchlistComparator);
    }

    private int compareOffersByDiscount(boolean asc, Offer lhs, Offer rhs) {
        // The sign of the difference decides the order: ascending with discounts 30 and 10 gives
        // 20, so 30 goes after 10; descending swaps the operands, giving -20, so 30 comes first.
        return asc ? (lhs.discount - rhs.discount) : (rhs.discount - lhs.discount);
    }

    private int compareOffersByShop(boolean asc, Offer lhs, Offer rhs) {
        return asc ? (lhs.name.compareTo(rhs.name)) : (rhs.name.compareTo(lhs.name));
    }

    @SuppressWarnings("unused")
    private int compareOffersByDate(boolean asc, Offer lhs, Offer rhs) {
        return asc ? (lhs.date.compareTo(rhs.date)) : (rhs.date.compareTo(lhs.date));
    }

    private int compareOffersByDistance(boolean asc, Offer lhs, Offer rhs) {
        // Each offer's distance comes from its shop through DistanceHelper, and Double.compareTo
        // keeps fractional differences, so 0.4 against 0.6 still yields a negative result.
        Double dist1 = DistanceHelper.getInstance().getDistance(lhs.getShop());
        Double dist2 = DistanceHelper.getInstance().getDistance(rhs.getShop());

        return asc ? (dist1.compareTo(dist2)) : (dist2.compareTo(dist1));
    }

    private int compareoffersByExpiryDate(boolean asc, Offer lhs, Offer rhs) {
        // compareTo is called on the left operand's expirationTime, so a null there throws a
        // NullPointerException that aborts the whole sort.
        return asc ? (lhs.expirationTime.compareTo(rhs.expirationTime)) : (rhs.expirationTime.compareTo(lhs.expirationTime));
    }

    private int compareLoyaltiesByShop(boolean asc, Loyalty lhs, Loyalty rhs) {
        return asc ? (lhs.name.compareTo(rhs.name)) : (rhs.name.compareTo(lhs.name));
    }

    private int compareLoyaltiesByLoyalty(boolean asc, Loyalty lhs, Loyalty rhs) {
        // Same subtraction scheme as discounts: descending with loyalty 5 and 8 returns 8 - 5 = 3
        // when lhs is 5, placing the 8 first.
        return asc ? (lhs.loyality - rhs.loyality) : (rhs.loyality - lhs.loyality);
    }

    private int compareLoyaltiesByLastVisitedDate(boolean asc, Loyalty lhs, Loyalty rhs) {
        // Ascending puts the earliest last_time_visited first; descending shows the most recently
        // visited shop first.
        return asc ? (lhs.last_time_visited.compareTo(rhs.last_time_visited)) : (rhs.last_time_visited.compareTo(lhs.last_time_visited));
    }

    private int compareFavoritesByShop(boolean asc, Favorite lhs, Favorite rhs) {
        return asc ? (lhs.name.compareTo(rhs.name)) : (rhs.name.compareTo(lhs.name));
    }

    private int compareFavoriteByLoyalty(boolean asc, Favorite lhs, Favorite rhs) {
        return asc ? (lhs.loyalty - rhs.loyalty) : (rhs.loyalty - lhs.loyalty);
    }

    private int compareFavoritesByDateAdded(boolean asc, Favorite lhs, Favorite rhs) {
        // Long.compare returns only -1, 0 or 1, so for dateAdded 100 and 200 ascending yields -1
        // and the earlier-added favorite comes first.
        return asc ? Long.compare(lhs.dateAdded, rhs.dateAdded) : Long.compare(rhs.dateAdded, lhs.dateAdded);
    }

    private int compareWatchlistItemByDiscount(boolean asc, WatchlistItem lhs, WatchlistItem rhs) {
        // Each getter result must support compareTo with the same type; a null returned by a
        // getter on the calling side throws a NullPointerException.
        return asc ? (lhs.getDiscount().compareTo(rhs.getDiscount())) : (rhs.getDiscount().compareTo(lhs.getDiscount()));
    }

    private int compareWatchlistItemByExpirityDate(boolean asc, WatchlistItem lhs, WatchlistItem rhs) {
        return asc ? (lhs.getExpiryDate().compareTo(rhs.getExpiryDate())) : (rhs.getExpiryDate().compareTo(lhs.getExpiryDate()));
    }

    private int compareWatchlistItemByOffer(boolean asc, WatchlistItem lhs, WatchlistItem rhs) {
        return asc ? (lhs.getOffer().compareTo(rhs.getOffer())) : (rhs.getOffer().compareTo(lhs.getOffer()));
    }

    private int compareWatchlistItemByShop(boolean asc, WatchlistItem lhs, WatchlistItem rhs) {
        // Compares whatever getShop returns through its own compareTo, so the order is set by that
        // type's natural ordering.
        return asc ? (lhs.getShop().compareTo(rhs.getShop())) : (rhs.getShop().compareTo(lhs.getShop()));
    }

    // Enums
    public enum OfferSortType {
        /**
         * Every constant here must have a case in the sortOffers switch, or offers compare as
         * equal under it.
         */
        DISCOUNT,
        OFFER_LIST,
        DISTANCE,
        EXPIRY_DATE
    }

    public enum LoyaltySortType {
        SHOP,
        LOYALTY,
        VISITED
    }

    public enum FavoriteSortType {
        SHOP,
        LOYALTY,
        DATE_ADDED
    }

    /**
     * Each constant matches one case in sortWatchlist; a new constant also needs a case and a
     * compare helper there.
     */
    public enum WatchListSortType {
        DISCOUNT,
        OFFER,
        SHOP,
        EXPIRY_DATE
    }
}
