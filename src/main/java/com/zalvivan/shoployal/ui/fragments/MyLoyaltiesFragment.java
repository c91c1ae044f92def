/*
 * Lists the user's loyalty entries as a three-column table of shop name, loyalty and last visit,
 * loaded through SyncManager. Tapping a column header sorts the shared list in place with
 * SortHelper by that column and flips the direction, and the adapter then redraws. The sorted
 * column is shaded gray3 in every row. Row clicks are handled by the listener from NavigateHelper.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.corelibrary.adapter.BOAdapter;
import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.NavigateHelper;
import com.zalvivan.shoployal.bl.SortHelper;
import com.zalvivan.shoployal.bl.SortHelper.LoyaltySortType;
import com.zalvivan.shoployal.bl.SyncManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Loyalty;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public class MyLoyaltiesFragment extends ShopLoyalBaseFragment implements IContentFragment {

    private ListView lvLoyalties;
    private TextView tvHeaderNameOfShop;
    private TextView tvHeaderLoyalty;
    private TextView tvHeaderLastTimeVisited;

    private BOAdapter<Loyalty> adapter;
    /**
     * Column used for sorting and for the gray shading. It starts at VISITED, so the last-visit
     * column is shaded before any header is tapped.
     */
    private LoyaltySortType currentSortType = LoyaltySortType.VISITED;
    private ArrayList<Loyalty> loyalties = new ArrayList<Loyalty>();

    /**
     * Flipped before every sort, so the first header tap sorts with sortAsc false. The direction
     * also flips when switching to a different column.
     */
    private boolean sortAsc = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_loyalties;
    }

    @Override
    protected void acquireReferences() {
        lvLoyalties = (ListView) rootView.findViewById(R.id.lv_my_loyalties);
        // The emptyElement view is shown instead of the list while the adapter has no rows, for
        // example before the data arrives or when the user has no loyalties.
        lvLoyalties.setEmptyView(rootView.findViewById(R.id.emptyElement));

        tvHeaderNameOfShop = (TextView) rootView.findViewById(R.id.tv_table_header_name_of_shop);
        tvHeaderLoyalty = (TextView) rootView.findViewById(R.id.tv_table_header_loyalty);
        tvHeaderLastTimeVisited = (TextView) rootView.findViewById(R.id.tv_table_header_last_time_visited);
    }

    @Override
    protected void onFragmentLoadFinished() {

        AnalyticsUtil.initTracker(getActivity(), "My loyalties screen");

        // The adapter is created first because both the header clicks and the data callback notify
        // it.
        setupLoyaltiesListView();
        setupHeadersClick();
        getMyLoyalties();
    }

    private void setupSortToHeader(TextView header, LoyaltySortType type){
        header.setClickable(true);
        // The sort type is kept in the header's tag, and the shared click logic reads it back from
        // the clicked view.
        header.setTag(type);
        header.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sortAsc = !sortAsc;
                currentSortType = (LoyaltySortType) v.getTag();
                // Sorts the same list the adapter shows, so notifying the adapter is enough to
                // redraw it in the new order.
                SortHelper.getInstance().sortLoyalties(loyalties, currentSortType, sortAsc);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setupHeadersClick() {
        setupSortToHeader(tvHeaderNameOfShop, LoyaltySortType.SHOP);
        setupSortToHeader(tvHeaderLoyalty, LoyaltySortType.LOYALTY);
        setupSortToHeader(tvHeaderLastTimeVisited, LoyaltySortType.VISITED);
    }

    private void setupLoyaltiesListView() {
        adapter = new BOAdapter<Loyalty>(getActivity(), this, loyalties, R.layout.listitem_loyalties) {
            @Override
            protected void getItemDisplayed(View v, Loyalty item, int position) {
                TextView tvNameOfShop = (TextView) v.findViewById(R.id.li_tv_name_of_shop);
                TextView tvLoyalty = (TextView) v.findViewById(R.id.li_tv_loyalty);
                TextView tvLastTimeVisited = (TextView) v.findViewById(R.id.li_tv_last_time_visited);

                // Each cell is shaded gray3 when its column matches currentSortType and white
                // otherwise, so exactly one column is shaded per row.
                tvNameOfShop.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(currentSortType.equals(LoyaltySortType.SHOP) ? R.color.gray3 : R.color.white));
                tvLoyalty.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(currentSortType.equals(LoyaltySortType.LOYALTY) ? R.color.gray3 : R.color.white));
                tvLastTimeVisited.setBackgroundColor(ApplicationObject.applicationContext.getResources().getColor(currentSortType.equals(LoyaltySortType.VISITED) ? R.color.gray3 : R.color.white));
                tvNameOfShop.setText(item.name);
                // The loyalty count is an int and is shown through Integer.toString. The
                // last-visit value is shown as it arrives.
                tvLoyalty.setText(Integer.toString(item.loyality));
                tvLastTimeVisited.setText(item.last_time_visited);
            }
        };
        lvLoyalties.setAdapter(adapter);
        // The row click behavior comes from NavigateHelper.
        lvLoyalties.setOnItemClickListener(NavigateHelper.getOnItemClickListener(getActivity()));
    }

    private void getMyLoyalties() {
        SyncManager.getInstance().getMyLoyalties(new DataCallback<List<Loyalty>>() {
            @Override public void onDataArrived(List<Loyalty> data) {
                // The list is replaced, not appended to, and it keeps the order SyncManager
                // delivers until a header is tapped.
                loyalties.clear();
                loyalties.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override public void onError(Exception e) {
                // The toast uses the application context rather than getActivity().
                Toast.makeText(ApplicationObject.applicationContext, R.string.err_unable_to_communicate_with_the_server, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override public EContentType getContentType() {
        return EContentType.LOYALTY;
    }

    @Override public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.my_loyalties_toolbar_title);
    }
}
