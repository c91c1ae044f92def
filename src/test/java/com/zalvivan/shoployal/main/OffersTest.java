/*
 * Robolectric tests cover the offers screen, which is opened from the notification a shop enter
 * posts. The offers are shown in a pager of expandable lists, one page each for all, accepted and
 * declined offers. Helpers find a page by its filter argument, flatten a list's groups into text,
 * and answer an offer. Answering clicks the first child of a category, builds the details activity
 * from the captured intent, presses a button and delivers the result back to main by hand. The
 * test answers one offer three times: accept, decline, then show on map, checking the user's lists
 * and each page in between.
 */
package com.zalvivan.shoployal.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.support.AppHost;
import com.zalvivan.shoployal.ui.OfferDetailsActivity;
import com.zalvivan.shoployal.ui.fragments.MapFragment;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The offers pager, opened from the offers notification, and the offer details screen. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest extends AppHost {

    /**
     * Pages are child fragments told apart by their offer_filter_type argument, which the test
     * reads as 0 for all, 1 for accepted and 2 for declined. A page that has no view yet is
     * skipped, so the method can return null.
     */
    ExpandableListView page(int filterType) {
        for (Fragment page : screen().getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("offer_filter_type") == filterType && page.getView() != null) {
                return (ExpandableListView) page.getView().findViewById(R.id.elv_offers);
            }
        }
        return null;
    }

    /** The offers shown, a group a line: "Category| name|name|". */
    static String groups(ExpandableListView list) {
        // Each line holds the group view's texts, a space and then every child's name text. With
        // no adapter yet the loop never runs and the result is an empty string.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            groups.append(texts(adapter.getGroupView(g, false, null, list))).append(' ');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                groups.append(texts(adapter.getChildView(g, c, false, null, list).findViewById(R.id.tv_offer_list_child_name)));
            }
            groups.append('\n');
        }
        return groups.toString();
    }

    /**
     * Returns the index of the first group whose group object equals the category. Callers must
     * pass a category that is present.
     */
    static int group(ExpandableListView list, String category) {
        for (int g = 0; ; g++) {
            if (category.equals(list.getExpandableListAdapter().getGroup(g))) {
                return g;
            }
        }
    }

    /** Taps the first offer of the category, then the button on its details screen; returns that screen. */
    OfferDetailsActivity answer(ExpandableListView list, String category, int button) throws Exception {
        int g = group(list, category);
        list.expandGroup(g);
        // performItemClick takes a flat list position, so the packed position of child 0 is
        // converted. Expanding the group first puts that child into the flat list.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
        list.performItemClick(list.getExpandableListAdapter().getChildView(g, 0, false, null, list), position, 0);
        // The click is expected to start the details screen for a result. The test builds that
        // activity from the captured intent and later passes its result to main itself.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        OfferDetailsActivity details = Robolectric.buildActivity(OfferDetailsActivity.class, request.intent).setup().get();
        details.findViewById(button).performClick();
        waitUntil("details closed", details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        idle();
        return details;
    }

    @Test
    public void offersFromTheNotificationAreGroupedSortedAnsweredAndShownOnTheMap() throws Exception {
        // The user is only registered here; main opens later, from the notification.
        register();
        // A visit at Quay Grocer raises the loyalty there to 1, which its apple offer (3) needs.
        TransitionSync enter = new TransitionSync();
        enter.shopId = 2;
        // The timestamp is in seconds since the epoch.
        enter.timeStamp = System.currentTimeMillis() / 1000L;
        // The enter is expected to post the offers notification, and its content intent opens main
        // on the offers screen.
        TransitionManager.Json.enterTransition(enter);
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        open(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(EContentType.OFFER, ((IContentFragment) screen()).getContentType());

        ExpandableListView all = page(0);
        waitUntil("offers", () -> all.getExpandableListAdapter() != null);
        String groups = groups(all);
        // An offer appears under each of its categories. Welcome coffee shows in Food and Bakery,
        // Apple week in Food and Groceries, and Rainy days in Fashion and Clothing, giving five
        // groups.
        for (String group : new String[]{"Food| Welcome coffee|Apple week|", "Bakery| Welcome coffee|", "Groceries| Apple week|",
                "Fashion| Rainy days|", "Clothing| Rainy days|"}) {
            assertTrue(groups, groups.contains(group + "\n"));
        }
        assertEquals(5, all.getExpandableListAdapter().getGroupCount());

        // The column headers show while a group is open; the offer from the notification is marked.
        View page = (View) all.getParent().getParent();
        View headers = page.findViewById(R.id.ll_offer_header_4_section);
        int food = group(all, "Food");
        all.expandGroup(food);
        assertEquals(View.VISIBLE, headers.getVisibility());
        ExpandableListAdapter adapter = all.getExpandableListAdapter();
        // Child 1 of Food, Apple week, carries the notification's highlight colour. Child 0 has
        // colour zero, which means no highlight.
        assertEquals(0xFFFFF59D, ((ColorDrawable) adapter.getChildView(food, 1, false, null, all).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) adapter.getChildView(food, 0, false, null, all).getBackground()).getColor());

        // One direction flag for all headers: discount descending, then names ascending.
        page.findViewById(R.id.tv_table_header_discount).performClick();
        assertTrue(groups(all).contains("Food| Welcome coffee|Apple week|"));
        page.findViewById(R.id.tv_table_header_offerlist).performClick();
        assertTrue(groups(all).contains("Food| Apple week|Welcome coffee|"));
        all.collapseGroup(food);
        assertEquals(View.GONE, headers.getVisibility());

        // Groceries holds only Apple week, offer 3, so accepting it must put 3 into the user's
        // accepted offers.
        OfferDetailsActivity details = answer(all, "Groceries", R.id.btn_offer_details_accept);
        assertTrue(texts(details.getWindow().getDecorView()).contains(
                "Apple week|15% off apples|Discount: 15%|Valid until: 2030-09-30|Coupon: APPLE-15|Shop: Quay Grocer|"));
        assertTrue(user().acceptedOffers.contains(3));
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.vp_offer_pager);
        // The accepted page is read only after the pager has moved to it and the loop has idled.
        pager.setCurrentItem(1);
        idle();
        ExpandableListView accepted = page(1);
        waitUntil("accepted offers", () -> groups(accepted).contains("Groceries| Apple week|\n"));
        // Apple week's two categories, Food and Groceries, make the two groups on the accepted
        // page.
        assertEquals(2, accepted.getExpandableListAdapter().getGroupCount());

        // Declining from the accepted page moves offer 3 into the declined list, which empties the
        // accepted page.
        answer(accepted, "Groceries", R.id.btn_offer_details_decline);
        waitUntil("accepted offers reloaded", () -> accepted.getExpandableListAdapter().getGroupCount() == 0);
        assertTrue(user().declinedOffers.contains(3) && user().acceptedOffers.isEmpty());
        pager.setCurrentItem(2);
        idle();
        ExpandableListView declined = page(2);
        waitUntil("declined offers", () -> groups(declined).contains("Groceries| Apple week|\n"));

        // Show on map from the declined page must open the map on Apple week's shop, 2.
        answer(declined, "Groceries", R.id.btn_offer_details_show_on_map);
        assertEquals(EContentType.MAP, ((IContentFragment) screen()).getContentType());
        assertEquals(2, screen().getArguments().getInt(MapFragment.ARG_SHOP_ID));
    }
}
