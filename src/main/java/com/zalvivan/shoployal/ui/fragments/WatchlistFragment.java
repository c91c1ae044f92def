/*
 * Shows the user's watchlist of shops and items as a swipeable table and pairs each row with a
 * matching offer. onFragmentLoadFinished sets up the sortable column headers, builds the adapter
 * over the list from WatchlistManager, then asks SyncManager for offers and falls back to the
 * local database on error. Each row finds its offer in myOffers by a linear search, so rows drawn
 * before the offers arrive show placeholder text until notifyDataSetChanged redraws them. Header
 * clicks, deletes and arriving offers all change shared fields and then refresh the one adapter,
 * which must already exist.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.SortHelper;
import com.zalvivan.shoployal.bl.SyncManager;
import com.zalvivan.shoployal.bl.WatchlistManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.OfferType;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.bo.WatchlistItemType;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.adapters.BOSwipeAdapter;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class WatchlistFragment extends ShopLoyalBaseFragment implements IContentFragment {

	/**
	 * Replaced in setupWathclistListView by the manager's list; the adapter, the sort handler and
	 * the row click handler all read this one reference.
	 */
	private ArrayList<WatchlistItem> watchlistItems = new ArrayList<WatchlistItem>();
	private ListView lvWatchlist;
	private TextView tvHeaderDiscount;
	private TextView tvHeaderOfferList;
	private TextView tvHeaderShop;
	private BOSwipeAdapter<WatchlistItem> adapter;
	private TextView tvHeaderExpiryDate;
	/**
	 * One direction shared by all four headers; it flips on every header click, including a click
	 * that switches to another column.
	 */
	private boolean sortAsc;
	/**
	 * Starts empty, so rows drawn before getMyOffers completes find no offer and show the
	 * placeholder text.
	 */
	private List<Offer> myOffers = new ArrayList<Offer>();
	
	/**
	 * Column currently sorted on; getView also uses it to shade that column's cells.
	 */
	private SortHelper.WatchListSortType currentSortType = SortHelper.WatchListSortType.DISCOUNT;

	@Override
	public EContentType getContentType() {
		
		return EContentType.WATCH_LIST;
	}

	@Override
	public String getToolbarTitle() {
		return ApplicationObject.applicationContext.getString(R.string.watchlist_toolbar_title);
	}

	@Override
	protected int getLayoutResId() {

		return R.layout.fragment_watchlist;
	}

	@Override
	protected void acquireReferences() {
		lvWatchlist = (ListView) rootView.findViewById(R.id.lv_watchlist);
		lvWatchlist.setEmptyView(rootView.findViewById(R.id.emptyElement));
		tvHeaderDiscount = (TextView) rootView.findViewById(R.id.tv_table_header_discount);
		tvHeaderOfferList = (TextView) rootView.findViewById(R.id.tv_table_header_offer);
		tvHeaderShop = (TextView) rootView.findViewById(R.id.tv_table_header_shop);
		tvHeaderExpiryDate = (TextView) rootView.findViewById(R.id.tv_table_header_expiry_date);
	}

	/**
	 * The sort type is kept in the view's tag and read back in the listener, so one listener body
	 * serves every header.
	 */
	private void setupSortToHeader(TextView header,final SortHelper.WatchListSortType type) {
		header.setClickable(true);
		header.setTag(type);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortAsc = !sortAsc;
				currentSortType = (SortHelper.WatchListSortType) v.getTag();
				// Relies on the adapter having been built over this same list object, so the new
				// order shows after the refresh below.
				SortHelper.getInstance().sortWatchlist(watchlistItems, currentSortType, sortAsc);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void setupHeadersClick() {
		setupSortToHeader(tvHeaderDiscount, SortHelper.WatchListSortType.DISCOUNT);
		setupSortToHeader(tvHeaderOfferList, SortHelper.WatchListSortType.OFFER);
		setupSortToHeader(tvHeaderShop, SortHelper.WatchListSortType.SHOP);
		setupSortToHeader(tvHeaderExpiryDate, SortHelper.WatchListSortType.EXPIRY_DATE);
	}

	@Override
	protected void onFragmentLoadFinished() {
		AnalyticsUtil.initTracker(getActivity(),"Watchlist screen");

		setupHeadersClick();

		// Must run before getMyOffers, whose callbacks call notifyDataSetChanged on the adapter
		// created here.
		setupWathclistListView();

		getMyOffers();
	}

	private void getMyOffers() {
		// Either callback replaces myOffers as a whole and redraws the rows so their offer columns
		// update; on error the offers stored in DbManager are used instead.
		SyncManager.getInstance().getMyOffers(null, new DataCallback<List<Offer>>() {
			@Override
			public void onDataArrived(List<Offer> data) {
				myOffers = data;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Exception e) {
				myOffers = DbManager.getInstance().getAllOffers();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void setupWathclistListView() {
		watchlistItems = WatchlistManager.getInstance().getWatchlist();
		adapter = new BOSwipeAdapter<WatchlistItem>(getActivity(), watchlistItems, R.layout.listitem_watchlist, R.id.swipe) {
			@Override
			protected void getView(View view, SwipeLayout sLayout, final WatchlistItem item) {
				TextView tvDiscount = (TextView) view.findViewById(R.id.li_tv_discount);
				TextView tvOffer = (TextView) view.findViewById(R.id.li_tv_offer);
				TextView tvNameOfItem = (TextView) view.findViewById(R.id.li_tv_name_of_item);
				TextView tvExpiryDate = (TextView) view.findViewById(R.id.li_tv_expiry_date);

				Offer offer = null;
				
				// The type decides the cast: SHOP rows match SHOP offers by shop_id, ITEM rows
				// match ITEM offers by id; any other type leaves offer null.
				if(item.getType().equals(WatchlistItemType.SHOP)){
					SimpleShop shop = (SimpleShop)item;
					
					offer = searchingForGoodOffer(shop.shop_id, OfferType.SHOP);

					tvNameOfItem.setText(shop.name);

				}else if(item.getType().equals(WatchlistItemType.ITEM)){
					Item itemObject = (Item)item;
					
					offer = searchingForGoodOffer(itemObject.id, OfferType.ITEM);

					tvNameOfItem.setText(itemObject.name);
				}

				// Without a match all three offer columns get the default text, so a reused row
				// view does not keep an earlier row's offer.
				if(offer != null){
					tvDiscount.setText(offer.description);

					tvOffer.setText(offer.name);

					tvExpiryDate.setText(offer.expirationTime);
				}
				else{
					fillTextViewWithEmptyText(tvDiscount);
					fillTextViewWithEmptyText(tvOffer);
					fillTextViewWithEmptyText(tvExpiryDate);
				}

				// Shades the column that matches currentSortType; for example, after a tap on the
				// shop header only the name cell is gray3 and the other three are white.
				tvDiscount.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(
						currentSortType.equals(SortHelper.WatchListSortType.DISCOUNT) ? R.color.gray3 : R.color.white));
				tvOffer.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(
						currentSortType.equals(SortHelper.WatchListSortType.OFFER) ? R.color.gray3 : R.color.white));
				tvNameOfItem.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(
						currentSortType.equals(SortHelper.WatchListSortType.SHOP) ? R.color.gray3 : R.color.white));
				tvExpiryDate.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(
						currentSortType.equals(SortHelper.WatchListSortType.EXPIRY_DATE) ? R.color.gray3 : R.color.white));

				// Rebound on each getView call so the delete button acts on the item this row
				// shows now.
				setupDelete(view, item);

			}
		};
		lvWatchlist.setAdapter(adapter);
		lvWatchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WatchlistItem item = watchlistItems.get(position);
				jumpToMapFragment(item);
			}
		});
	}

	private void jumpToMapFragment(WatchlistItem item) {
		// Only SHOP entries navigate: the shop id goes to the map screen in a Bundle under
		// MapFragment.ARG_SHOP_ID.
		if (item.getType().equals(WatchlistItemType.SHOP)) {
			Bundle bundle = new Bundle();
			bundle.putInt(MapFragment.ARG_SHOP_ID, item.getId());
			((MainActivity) getActivity()).setContentFragment(EContentType.MAP, bundle);
		} else if (item.getType().equals(WatchlistItemType.ITEM)) {
		}
	}

	private void setupDelete(View itemView, final WatchlistItem item) {
		LinearLayout llDelete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
		llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row leaves the adapter only after the manager reports success; on failure it
				// stays on screen.
				WatchlistManager.getInstance().removeFromWatchlist(item, new ResultCallback() {
					@Override
					public void onSuccess() {
						adapter.removeItem(item);
					}

					@Override
					public void onFailed() {
					}
				});
			}
		});
	}

	private void fillTextViewWithEmptyText(TextView textView) {
		textView.setText(getText(R.string.watchlist_default_text));
	}

	/**
	 * Search in offer list for an offer of the given type, whose content id
	 * equals the given id. This method returns the first found offer. If there's
	 * no appropriate offer, null will be returned.
	 * 
	 * @param id
	 * @param offerType
	 * @return
	 */
	private Offer searchingForGoodOffer(int id, OfferType offerType) {

		// Returns the first hit; for example, with two SHOP offers for contentId 7, shop 7 shows
		// whichever comes first in myOffers, and an ITEM offer with contentId 7 never matches it.
		for (Offer offer : myOffers) {
			if (offer.offerType.equals(offerType) && offer.contentId == id) {
				return offer;
			}
		}

		return null;
	}


}
