/*
 * Shows search results for a query taken from the fragment arguments, with a switch that limits
 * results to the user's loyalty level. Once the view is loaded, the query and switch state go to
 * the search manager, whose callback toggles the progress wheel and then either builds a fresh
 * list adapter over the results or shows the no-results text. Each row is filled by its result's
 * category, which decides which price, address, favorite and watchlist parts show and what a tap
 * opens. Favorite and watchlist buttons change the shared managers, then refresh the adapter so
 * every row is rebound with the new state.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.corelibrary.adapter.BOAdapter;
import com.zalvivan.corelibrary.util.StringHelper;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.FavoritesManager;
import com.zalvivan.shoployal.bl.SearchManager;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bl.WatchlistManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.FindResultType;
import com.zalvivan.shoployal.bo.JsonResponse.JsonFindResponse;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.WatchlistItem;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.PreparedDataCallback;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.zalvivan.shoployal.util.PriceHelper;
import com.zalvivan.shoployal.util.logs.logging.Log;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

public class FindFragment extends ShopLoyalBaseFragment implements IContentFragment {

    private ProgressWheel progressWheel;
    /**
     * Holds the last non-empty result list; an empty answer leaves it as it was and only hides the
     * list.
     */
    private List<JsonFindResponse.SearchResult> searchResults;
    /**
     * Rebuilt on each non-empty answer; the row button callbacks call notifyDataSetChanged on
     * whichever adapter this field holds when they finish.
     */
    private BOAdapter<JsonFindResponse.SearchResult> adapter;
    private SearchView searchView;
    ListView listView;
    TextView noResultsTv;
    Switch onlyWithMyLoyaltyLevelSwitch;

    @Override
    public EContentType getContentType() {
        return EContentType.FIND;
    }

    @Override
    public String getToolbarTitle() {
        // A null title here means this screen supplies no toolbar text of its own.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void acquireReferences() {
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.pw_find_progress);
        listView = (ListView) rootView.findViewById(R.id.ll_find);
        noResultsTv = (TextView) rootView.findViewById(R.id.tv_no_search_result);
        onlyWithMyLoyaltyLevelSwitch = (Switch) rootView.findViewById(R.id.sw_only_with_my_loyalty_level);
    }

    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Search screen");
        // The first search runs with the switch's state from the layout, before the listener is
        // attached, so attaching it does not trigger a second search.
        loadSearchResults(getQuery(), onlyWithMyLoyaltyLevelSwitch.isChecked());
        setupSwitchChanger();
    }

    private void setupSwitchChanger() {
        onlyWithMyLoyaltyLevelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle reruns the same query from the arguments, so results are replaced,
                // not filtered locally.
                loadSearchResults(getQuery(), onlyWithMyLoyaltyLevelSwitch.isChecked());
            }
        });
    }

    private void loadSearchResults(String query, boolean onlyWithMyLoyaltyLevel) {
        // With no query in the arguments nothing is searched and the wheel never appears, so the
        // views stay as the layout sets them.
        if (query != null) {
            SearchManager.getInstance().search(new PreparedDataCallback<List<JsonFindResponse.SearchResult>>() {
                @Override
                public void onPreExecute() {
                    showProgressWheel();
                }

                @Override
                public void onDataArrived(List<JsonFindResponse.SearchResult> data) {
                    // The wheel is hidden first because that shows the list; showNoResult must run
                    // after it to hide the list again.
                    hideProgressWheel();
                    if (data.size() > 0) {
                        searchResults = data;
                        showSearchResults();
                    } else {
                        showNoResult();
                    }
                }

                @Override
                public void onError(Exception e) {
                    hideProgressWheel();
                    // The error's message goes straight to the user; the previous list, if any,
                    // stays visible.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }, query, onlyWithMyLoyaltyLevel);
        }
    }

    private void showSearchResults() {
        adapter = new BOAdapter<JsonFindResponse.SearchResult>(getActivity(), this, searchResults, R.layout.listitem_find) {
            @Override
            protected void getItemDisplayed(View view, final JsonFindResponse.SearchResult item, int position) {
                TextView name = (TextView) view.findViewById(R.id.tv_find_name);
                TextView description = (TextView) view.findViewById(R.id.tv_find_description);
                TextView address = (TextView) view.findViewById(R.id.tv_find_address);
                TextView currency = (TextView) view.findViewById(R.id.tv_find_price_currency);
                TextView price = (TextView) view.findViewById(R.id.tv_find_price);
                TextView category = (TextView) view.findViewById(R.id.tv_find_category);
                View clickhandler1 = view.findViewById(R.id.rl_find_listitem_click_handler1);
                View clickhandler2 = view.findViewById(R.id.ll_find_listitem_click_handler2);
                ImageView watchListIv = (ImageView) view.findViewById(R.id.iv_find_item_watchlist);
                ImageView favoriteIv = (ImageView) view.findViewById(R.id.iv_find_item_favorites);
                ImageView loyaltyIndicator = (ImageView) view.findViewById(R.id.iv_find_header_loyalty);

                name.setText(item.name);
                // Resets the star to the plain image so a recycled row never keeps a previous
                // shop's added state; the shop case below may change it.
                favoriteIv.setImageResource(R.drawable.favorites);
                currency.setText(item.currency);
                String categoryText = getCategoryString(item);
                // The category label is chosen by getCategoryString and placed into a formatted
                // string resource.
                category.setText(getString(R.string.category_listitem, categoryText));

                // A missing price shows as empty text; for example a price of 12.345 is passed
                // through PriceHelper.roundTo2Decimal before display.
                if (item.price != null) {
                    price.setText(PriceHelper.roundTo2Decimal(item.price));
                } else {
                    price.setText("");
                }

                switch (item.category) {
                    case ITEM:
                        watchListIv.setVisibility(View.VISIBLE);
                        favoriteIv.setVisibility(View.GONE);

                        currency.setVisibility(View.VISIBLE);
                        price.setVisibility(View.VISIBLE);

                        address.setText(Html.fromHtml(getString(R.string.where_to_find, item.shop_name)));
                        description.setText(item.description);
                        break;
                    case SHOP:
                        watchListIv.setVisibility(View.VISIBLE);
                        favoriteIv.setVisibility(View.VISIBLE);

                        currency.setVisibility(View.GONE);
                        price.setVisibility(View.GONE);

                        // Shop details come from the locally held shop list by id, not from the
                        // search result; if no shop is found, description and address are left
                        // untouched.
                        Shop shop = ShopManager.getInstance().getShopById(item.id);
                        if (shop != null) {
                            description.setText(shop.description);
                            // Empty parts are skipped with their separators: zip Z, street S and
                            // country C give "Z, S" then C on a new line, while an empty zip gives
                            // just "S" then C.
                            String addressString = (StringHelper.isEmpty(shop.zip) ? "" : shop.zip + ", ") +
                                    (StringHelper.isEmpty(shop.streat) ? "" : shop.streat) +
                                    (StringHelper.isEmpty(shop.country) ? "" : "\n" + shop.country);
                            address.setText(addressString);
                        }
                        break;
                    case OFFER:
                        watchListIv.setVisibility(View.GONE);
                        favoriteIv.setVisibility(View.GONE);
                        currency.setVisibility(View.VISIBLE);
                        price.setVisibility(View.VISIBLE);

                        // An offer row shows no address or description, also on a recycled row.
                        address.setText("");
                        description.setText("");
                        break;
                    // Any other category leaves the row's views as the common code above set them.
                    default:
                        break;
                }
                // Each button's word is shown with its image.
                view.findViewById(R.id.tv_find_item_watchlist_label).setVisibility(watchListIv.getVisibility());
                view.findViewById(R.id.tv_find_item_favorites_label).setVisibility(favoriteIv.getVisibility());

                setupClickOnFavoriteButton(favoriteIv, item);
                setupClickOnWatchListButton(watchListIv, item);
                setupClickHandlers(clickhandler1, clickhandler2, item);

                setupLoyaltyIcon(loyaltyIndicator, item);
            }

            private void setupLoyaltyIcon(ImageView loyaltyIndicator, JsonFindResponse.SearchResult item) {
                // The row is marked fine when the user's loyalty meets or exceeds the requirement:
                // required 3 with loyalty 3 shows the ok icon, required 3 with loyalty 2 shows the
                // other one.
                if (item.req_loyalty <= item.loyalty) {
                    loyaltyIndicator.setImageResource(R.drawable.loyalty_ok_icon);
                } else {
                    loyaltyIndicator.setImageResource(R.drawable.loyalty_not_ok_icon);
                }
            }

            private void setupClickHandlers(View clickhandler1, View clickhandler2, final JsonFindResponse.SearchResult item) {
                // Both listeners are cleared before being set again, so the row's clickable areas
                // end with this item's shared listener.
                clickhandler1.setOnClickListener(null);
                clickhandler2.setOnClickListener(null);

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only shops and offers react to taps: a shop opens the map with its id as
                        // argument, an offer opens the offer screen with no arguments, and an item
                        // tap does nothing.
                        if (item.category.equals(FindResultType.SHOP)) {
                            Bundle args = new Bundle();
                            args.putInt(MapFragment.ARG_SHOP_ID, item.id);
                            ((MainActivity) getActivity()).setContentFragment(EContentType.MAP, args);
                        } else if (item.category.equals(FindResultType.OFFER)) {
                            ((MainActivity) getActivity()).setContentFragment(EContentType.OFFER, null);
                        }
                    }
                };

                clickhandler1.setOnClickListener(onClickListener);
                clickhandler2.setOnClickListener(onClickListener);
            }

            private void setupClickOnFavoriteButton(ImageView favoriteIv, final JsonFindResponse.SearchResult item) {
                // Only shop rows get a favorite listener; for other categories the star is hidden
                // by the category switch above.
                if (item.category.equals(FindResultType.SHOP)) {
                    final SimpleShop simpleShop = item.getSimpleShopItem();

                    // The favorite state is read once when the row is bound and fixed in the
                    // listener, so a tap toggles from that state; the refresh after success
                    // rebinds the row and reads it again.
                    final boolean isItemInFavorites;
                    if (FavoritesManager.getInstance().isFavoritesContainsThisShop(simpleShop)) {
                        favoriteIv.setImageResource(R.drawable.favorites_added);
                        isItemInFavorites = true;
                    } else {
                        favoriteIv.setImageResource(R.drawable.favorites);
                        isItemInFavorites = false;
                    }

                    favoriteIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isItemInFavorites) {
                                FavoritesManager.getInstance().deleteFromFavorites(new Favorite(simpleShop), new DataCallback<Boolean>() {
                                    @Override
                                    public void onDataArrived(Boolean data) {
                                        // Rebinding all rows redraws the star from the favorites
                                        // manager's new content.
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                            } else {
                                FavoritesManager.getInstance().addToFavorites(new Favorite(simpleShop), new DataCallback<Boolean>() {
                                    @Override
                                    public void onDataArrived(Boolean data) {
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                            }
                        }
                    });
                }
            }

            private void setupClickOnWatchListButton(ImageView watchlistIv, final JsonFindResponse.SearchResult item) {
                // Every category builds a watchlist item and listener here, even offers whose
                // button is hidden.
                WatchlistItem watchlistItem = item.getWatchlistItem();
                // As with favorites, the watchlist state is captured at bind time and refreshed
                // only when the adapter rebinds the row.
                final boolean isInWatchList = WatchlistManager.getInstance().isThisItemOnTheWatchlist(watchlistItem);

                Log.d("item in watchlist: " + isInWatchList);

                // The row's watchlist item is stored on the image view as its tag.
                watchlistIv.setTag(watchlistItem);
                watchlistIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInWatchList) {
                            // A new watchlist item is built from the result at tap time rather
                            // than reusing the one from bind time; a failure leaves the row
                            // unchanged.
                            WatchlistManager.getInstance().removeFromWatchlist(item.getWatchlistItem(), new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        } else {
                            WatchlistManager.getInstance().addToWatchlist(item.getWatchlistItem(), new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                    }
                });
            }
        };

        // Setting a new adapter replaces the previous result rows in one step.
        listView.setAdapter(adapter);
    }

    private String getCategoryString(JsonFindResponse.SearchResult item) {
        // ITEM and SHOP map to their own labels; every other category, OFFER included, gets the
        // offer label.
        return item.category.equals(FindResultType.ITEM) ? getString(R.string.category_item) : item.category.equals(FindResultType.SHOP) ? getString(R.string.category_shop) : getString(R.string.category_offer);
    }

    private String getQuery() {
        // Arguments may be absent, in which case the fragment has no query.
        Bundle args = getArguments();

        if (args != null) {
            return args.getString(MainActivity.EXTRA_SEARCH_QUERY);
        }

        return null;
    }

    private void showProgressWheel() {
        // While loading, only the wheel is visible, so neither old results nor the no-results text
        // show during a rerun.
        progressWheel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noResultsTv.setVisibility(View.GONE);
    }

    private void hideProgressWheel() {
        progressWheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        noResultsTv.setVisibility(View.GONE);
    }

    private void showNoResult() {
        // Only the list and the text are changed here; callers hide the wheel beforehand.
        listView.setVisibility(View.GONE);
        noResultsTv.setVisibility(View.VISIBLE);
    }

}
