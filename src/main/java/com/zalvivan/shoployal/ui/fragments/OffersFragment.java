/*
 * Shows the user's offers grouped by shop category in an expandable list, with column headers that
 * re-sort them. Each time the fragment becomes the visible page, SyncManager fetches the offers.
 * filterOffers keeps all, accepted or declined ones according to filterType. showOffers then
 * copies the result into offers and rebuilds the category map and a new OfferListAdapter. Header
 * taps sort offers and every group's list in place. A tapped child opens OfferDetailsActivity for
 * a result, whose shopId leads either to the map or to a fresh fetch. Expanding or collapsing
 * groups shows or hides the column header row.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.NavigateHelper;
import com.zalvivan.shoployal.bl.OffersManager;
import com.zalvivan.shoployal.bl.SortHelper;
import com.zalvivan.shoployal.bl.SortHelper.OfferSortType;
import com.zalvivan.shoployal.bl.SyncManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.ui.OfferDetailsActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.adapters.OfferListAdapter;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.zalvivan.shoployal.util.logs.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersFragment extends ShopLoyalBaseFragment implements IContentFragment {

    /**
     * Request code that routes the details screen's result back to onActivityResult.
     */
    private static final int REQUEST_OFFER_DETAIL = 1234;
    //region UI references

    private ExpandableListView lvOffers;
    private TextView tvHeaderDiscount;
    private TextView tvHeaderOfferList;
    private TextView tvHeaderDistance;
    private TextView tvHeaderExpiryDate;
    /**
     * Column header row, visible only while at least one group is expanded.
     */
    private LinearLayout llOfferHeader4Section;

    //endregion

    //region Local variables and constants
    private ExpandableListAdapter expandableListAdapter;
    /**
     * Maps a category name to its offers and is rebuilt on each fetch. An offer sits in the group
     * of every category in its shopCategory, and header sorts reorder these lists in place.
     */
    private HashMap<String, ArrayList<Offer>> expandableListDetail;
    /**
     * Group titles come from the map's keys, so group order follows HashMap iteration, not the
     * chosen sort.
     */
    private ArrayList<String> expandableListTitle;
    /**
     * Flipped before each sort, so the first header tap sorts with false.
     */
    private boolean sortAsc = true;
    private OfferSortType currentSortType = OfferSortType.DISTANCE;
    /**
     * Filtered offers of the latest fetch. The same list object is kept and only its contents are
     * replaced, since header sorts act on it.
     */
    private List<Offer> offers = new ArrayList<>();
    /**
     * Offer ids from the arguments, passed to the adapter. Stays null when the arguments carry
     * none.
     */
    private ArrayList<Integer> highLightedOfferIds;
    /**
     * 0 all, 1 accepted, 2 declined, as applied in filterOffers. It is 0 until the arguments set
     * it.
     */
    private int filterType;
    //endregion

    //region Class specific overrides and info
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_offers;
    }

    @Override
    protected void acquireReferences() {
        lvOffers = (ExpandableListView) rootView.findViewById(R.id.elv_offers);
        // The list shows the empty element whenever the adapter has no groups or there is no
        // adapter yet.
        lvOffers.setEmptyView(rootView.findViewById(R.id.emptyElement));
        tvHeaderDiscount = (TextView) rootView.findViewById(R.id.tv_table_header_discount);
        tvHeaderOfferList = (TextView) rootView.findViewById(R.id.tv_table_header_offerlist);
        tvHeaderDistance = (TextView) rootView.findViewById(R.id.tv_table_header_distance);
        tvHeaderExpiryDate = (TextView) rootView.findViewById(R.id.tv_table_header_expiry_date);
        llOfferHeader4Section = (LinearLayout) rootView.findViewById(R.id.ll_offer_header_4_section);
    }

    //endregion

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each time the page becomes visible the offers are fetched again, filtered by whatever
        // filterType holds at that moment.
        if (menuVisible){
            Log.d("fragment visible");
            getMyOffers();
        }
    }

    /**
     * Ties one column header to a sort type through the view tag, which the click handler reads
     * back.
     */
    private void setupSortToHeader(final TextView header, final OfferSortType type){
        header.setClickable(true);
        header.setTag(type);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sortAsc is shared by all headers, so switching columns also flips the direction.
                // From the initial true, tapping distance and then expiry sorts distance with
                // false and expiry with true.
                sortAsc= !sortAsc;
                currentSortType = (OfferSortType) v.getTag();
                // Sorts the backing list in place. The groups hold lists of their own, built from it
                // in setupExpandableList: each is sorted the same way and the open groups redrawn.
                SortHelper.getInstance().sortOffers(offers, currentSortType, sortAsc);
                for (ArrayList<Offer> categoryOffers : expandableListDetail.values()) {
                    SortHelper.getInstance().sortOffers(categoryOffers, currentSortType, sortAsc);
                }
                ((OfferListAdapter) expandableListAdapter).notifyDataSetChanged();
            }
        });
    }

    private void setupHeadersClick(){
        setupSortToHeader(tvHeaderDiscount, OfferSortType.DISCOUNT);
        setupSortToHeader(tvHeaderOfferList, OfferSortType.OFFER_LIST);
        setupSortToHeader(tvHeaderDistance, OfferSortType.DISTANCE);
        setupSortToHeader(tvHeaderExpiryDate, OfferSortType.EXPIRY_DATE);
    }

    //region Life cycle related callbacks
    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Offers screen");
        setupOffersListView();
        setupHeadersClick();
        // Arguments are read last, so filterType and the highlighted ids only affect fetches that
        // come after this.
        readHighlightedOffersAndFilterType();
    }
    //endregion

    private void readHighlightedOffersAndFilterType() {
        Bundle args = getArguments();
        Log.d("get args");
        // Without arguments, filterType and highLightedOfferIds keep their current values.
        if (args != null) {
            Log.d("get args was not null");
            // The unchecked cast expects a serialized list of Integer under this key.
            if (args.containsKey("offer_id_extra") && args.getSerializable("offer_id_extra")!=null ){
                highLightedOfferIds = (ArrayList<Integer>) args.getSerializable("offer_id_extra");
                Log.d("get args offer ids: "+ highLightedOfferIds);
            }
            if (args.containsKey("offer_filter_type")){
                filterType = args.getInt("offer_filter_type");
                Log.d("filter type:" +filterType);
            } else {
                // A bundle without a filter resets to showing all offers.
                filterType = 0;
            }
        }
    }

    private void setupOffersListView() {
        setupListClick();
    }

    /**
     * Builds a new list and leaves the input unchanged. A null input gives null, and a filterType
     * other than 0, 1 or 2 gives an empty list. Example: with type 2 and offers 5 and 7, where
     * only 7 is declined in OffersManager, the result holds just offer 7.
     */
    private List<Offer> filterOffers(List<Offer> allOffer, int filterType) {
        Log.d("Filter offers, type:"+filterType);
        List<Offer> filteredOffers = null;
        if (allOffer ==null){

        } else {
            filteredOffers = new ArrayList<>();
            switch (filterType){
                case 0: //all
                    filteredOffers.addAll(allOffer);
                    break;
                case 1: //accepted
                    for(Offer o: allOffer){
                        if (OffersManager.getInstance().isThisOfferAccepted(o.id)){
                            filteredOffers.add(o);
                        }
                    }
                    break;
                case 2: //declined
                    for(Offer o: allOffer){
                        if (OffersManager.getInstance().isThisOfferDeclined(o.id)){
                            filteredOffers.add(o);
                        }
                    }
                    break;
            }
        }
        return filteredOffers;
    }

    private void setupListClick() {
        lvOffers.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks the offer up by group and child position in the adapter, so it is the one
                // shown in that row after any sort.
                Offer offer = (Offer) expandableListAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(getActivity(), OfferDetailsActivity.class);
                intent.putExtra("offer", offer);
                startActivityForResult(intent, REQUEST_OFFER_DETAIL);
                return false;
            }
        });

        // Both expand and collapse recompute the header from all groups, since one group's change
        // can flip whether any group is open.
        lvOffers.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                hideOrShowHeaderByListExpand();
            }
        });

        lvOffers.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                hideOrShowHeaderByListExpand();
            }
        });
    }

    /**
     * Checks every group rather than the one that changed. Example: with groups 0 and 2 open,
     * collapsing 0 still leaves the header visible because 2 is open.
     */
    private void hideOrShowHeaderByListExpand()
    {
        int groupCount = expandableListAdapter.getGroupCount();

        boolean isAnyGroupExpanded = false;
        for (int i = 0; i < groupCount; i++) {
            if (lvOffers.isGroupExpanded(i))
                isAnyGroupExpanded = true;
        }

        llOfferHeader4Section.setVisibility(isAnyGroupExpanded ? View.VISIBLE : View.GONE);
    }

    private void getMyOffers() {
        // On error only a short Toast appears, and the current list and groups stay as they were.
        SyncManager.getInstance().getMyOffers(getActivity(), new DataCallback<List<Offer>>() {
            @Override
            public void onDataArrived(List<Offer> data) {
                showOffers(filterOffers(data, filterType));
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(ApplicationObject.applicationContext, R.string.err_unable_to_communicate_with_the_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The groups are built from offers, so the offers must be replaced first.
     */
    private void showOffers(List<Offer> data) {
        replaceOffers(data);
        setupExpandableList();
    }

    /**
     * Groups offers by each of their shop categories. An offer with categories A and B lands in
     * both groups, and one with no category lands in no group. A new adapter with these groups is
     * set on every call.
     */
    private void setupExpandableList() {
        HashMap<String, ArrayList<Offer>> offerHashmap = new HashMap<>();
        for(Offer offer: offers){
            for (String cateogry: offer.shopCategory){
                // A category not yet in the map gets its list when first seen, and later offers
                // append to it.
                if (offerHashmap.get(cateogry) == null) {
                    //List has not yet been created
                    offerHashmap.put(cateogry, new ArrayList<Offer>());
                }
                //append offer to list
                List<Offer> actualOfferList = offerHashmap.get(cateogry);
                actualOfferList.add(offer);
            }
        }

        expandableListDetail = offerHashmap;
        // Titles are copied into their own list, matching the map's keys as of this build.
        expandableListTitle = new ArrayList<>(expandableListDetail.keySet());

        expandableListAdapter = new OfferListAdapter(getActivity(), expandableListTitle, expandableListDetail, highLightedOfferIds);
        lvOffers.setAdapter(expandableListAdapter);
    }

    private void replaceOffers(List<Offer> data) {
        // clear and addAll keep the same list object that header sorts act on.
        this.offers.clear();
        this.offers.addAll(data);
    }

    @Override
    public EContentType getContentType() {
        return EContentType.OFFER;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.offers_fragment_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the details screen is acted on, so a cancelled return
        // changes nothing.
        if (requestCode == REQUEST_OFFER_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing shopId extra reads as 0, which counts as a shop and opens the map.
                // Only a negative id, such as -1, reloads the offers instead.
                int shopId = data.getIntExtra("shopId", 0);
                if (shopId >= 0) {
                    NavigateHelper.showMapFragment(shopId, getActivity());
                } else {
                    getMyOffers();
                }
            }
        }
    }
}
