/*
 * Lists the user's favorites with name, loyalty and date added, sorts them when a column header is
 * tapped and deletes them from each row's delete area. Data is requested from SyncManager, and if
 * that fails the FavoritesManager cache is shown instead. Both paths refill the same favorites
 * list that the adapter wraps, so the adapter never needs a new list. Header clicks sort that list
 * in place through SortHelper, and the row binder highlights the column that matches
 * currentSortType.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.FavoritesManager;
import com.zalvivan.shoployal.bl.NavigateHelper;
import com.zalvivan.shoployal.bl.SortHelper;
import com.zalvivan.shoployal.bl.SyncManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.adapters.BOSwipeAdapter;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.PreparedDataCallback;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.zalvivan.shoployal.util.DateTimeHelper;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends ShopLoyalBaseFragment implements IContentFragment {
    private TextView tvHeaderNameOfShop;
    private TextView tvHeaderLoyalty;
    private TextView tvHeaderDateAdded;
    private ListView lvFavorites;

    /**
     * Holds the active sort column and starts on date added; it also decides which cell in each
     * row gets the gray3 highlight.
     */
    private SortHelper.FavoriteSortType currentSortType = SortHelper.FavoriteSortType.DATE_ADDED;
    /**
     * The adapter holds this exact list, so its contents are cleared and refilled rather than the
     * list being reassigned.
     */
    private ArrayList<Favorite> favorites = new ArrayList<>();

    private BOSwipeAdapter<Favorite> adapter;
    /**
     * One direction flag is shared by all headers, and every click flips it, even when the column
     * changes. Starting from false, the first click on any header sorts with true, and the next
     * click on any header sorts with false.
     */
    private boolean sortAsc = false;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_favorites;
    }

    @Override
    protected void acquireReferences() {
        lvFavorites = (ListView) rootView.findViewById(R.id.lv_favorites);
        lvFavorites.setEmptyView(rootView.findViewById(R.id.emptyElement));
        tvHeaderNameOfShop = (TextView) rootView.findViewById(R.id.tv_table_header_name_of_shop);
        tvHeaderLoyalty = (TextView) rootView.findViewById(R.id.tv_table_header_loyalty);
        tvHeaderDateAdded = (TextView) rootView.findViewById(R.id.tv_table_header_date_added);
    }

    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Favorites screen");

        setupFavoritesListView();
        setupHeadersClick();

        getFavorites();
    }

    /**
     * The sort type is stored as the view's tag so that the listener reads it back from the
     * clicked header.
     */
    private void setupSortToHeader(TextView header, SortHelper.FavoriteSortType type) {
        header.setClickable(true);
        header.setTag(type);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortAsc = !sortAsc;
                currentSortType = (SortHelper.FavoriteSortType) view.getTag();
                // Sorts the backing list in place and then redraws, so the highlighted column
                // follows the new sort type.
                SortHelper.getInstance().sortFavorites(favorites, currentSortType, sortAsc);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupHeadersClick() {
        setupSortToHeader(tvHeaderNameOfShop, SortHelper.FavoriteSortType.SHOP);
        setupSortToHeader(tvHeaderLoyalty, SortHelper.FavoriteSortType.LOYALTY);
        setupSortToHeader(tvHeaderDateAdded, SortHelper.FavoriteSortType.DATE_ADDED);
    }

    private void setupFavoritesListView() {
        adapter = new BOSwipeAdapter<Favorite>(getActivity(), favorites, R.layout.listitem_favorites, R.id.swipe) {
            @Override
            protected void getView(View itemView, SwipeLayout sLayout, final Favorite item) {
                TextView tvName = (TextView) itemView.findViewById(R.id.li_tv_name_of_shop);
                TextView tvDateAdded = (TextView) itemView.findViewById(R.id.li_tv_date_added);
                TextView tvLoyalty = (TextView) itemView.findViewById(R.id.li_tv_loyalty);

                // Each cell is gray3 when its column is the current sort column and white
                // otherwise, and this is recomputed on every bind.
                tvName.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(currentSortType.equals(SortHelper.FavoriteSortType.SHOP) ? R.color.gray3 : R.color.white));
                tvDateAdded.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(currentSortType.equals(SortHelper.FavoriteSortType.DATE_ADDED) ? R.color.gray3 : R.color.white));
                tvLoyalty.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(currentSortType.equals(SortHelper.FavoriteSortType.LOYALTY) ? R.color.gray3 : R.color.white));

                tvName.setText(item.name);
                tvDateAdded.setText(DateTimeHelper.getDateTimeString(item.dateAdded));
                // Loyalty is an int, so it is converted to a string before being set on the
                // TextView.
                tvLoyalty.setText(Integer.toString(item.loyalty));

                // The delete handler is bound again on each bind so that it refers to the item
                // this row currently shows.
                setupDelete(itemView, item);
            }
        };

        lvFavorites.setAdapter(adapter);
        // Row taps go to the shared listener from NavigateHelper rather than being handled here.
        lvFavorites.setOnItemClickListener(NavigateHelper.getOnItemClickListener(getActivity()));
    }

    private void setupDelete(View itemView, final Favorite item) {
        LinearLayout llDelete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is removed only when the manager reports true; false or an error leaves
                // the list as it is.
                FavoritesManager.getInstance().deleteFromFavorites(item, new DataCallback<Boolean>() {
                    @Override
                    public void onDataArrived(Boolean aBoolean) {
                        if (aBoolean) {
                            adapter.removeItem(item);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {

                    }
                });
            }
        });
    }

    private void getFavorites() {
        // On success the server list is shown. On error the locally cached favorites are shown
        // instead.
        SyncManager.getInstance().getFavoritesList(new PreparedDataCallback<List<Favorite>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDataArrived(List<Favorite> favorites) {
                replaceListViewDatas(favorites);
            }

            @Override
            public void onError(Exception ex) {
                List<Favorite> favorites = FavoritesManager.getInstance().getFavoritesCache();
                replaceListViewDatas(favorites);
            }
        });
    }

    /**
     * Replacing the contents keeps the adapter's reference valid. New data appears in the order
     * received, because sorting happens only on header clicks.
     */
    private void replaceListViewDatas(List<Favorite> datas) {
        favorites.clear();
        favorites.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    @Override
    public EContentType getContentType() {
        return EContentType.FAVORITE_LIST;
    }

    @Override
    public String getToolbarTitle() {
        // Reads the title from the application context's string resources.
        return ApplicationObject.applicationContext.getString(R.string.favorites_toolbar_title);
    }
}
