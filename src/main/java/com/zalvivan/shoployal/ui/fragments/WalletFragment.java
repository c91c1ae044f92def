/*
 * This loyalty-wallet screen lists WalletManager's items by name and opens a detail dialog for a
 * tapped item. A row's swipe action deletes it, and the add button switches MainActivity to the
 * barcode-scanner content. As on the shopping-list screen, each deletion fetches the list again
 * and builds a new adapter.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.ShopLoyalDialogHelper;
import com.zalvivan.shoployal.bl.WalletManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.WalletItem;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.adapters.BOSwipeAdapter;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class WalletFragment extends ShopLoyalBaseFragment implements IContentFragment {

    private ListView walletList;
    private Button addToWalletlistButton;
    private BOSwipeAdapter<WalletItem> walletItemBOSwipeAdapter;
    /**
     * This is the list the current adapter was built from, and the item-click listener indexes
     * into it. It must therefore be replaced together with the adapter, as loadWalletElements
     * does.
     */
    private List<WalletItem> walletItemList;

    @Override
    public EContentType getContentType() {
        return EContentType.LOYALTY_WALLET;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.drawer_menu_loyalty_wallet);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_wallet;
    }

    @Override
    protected void acquireReferences() {
        walletList = (ListView) rootView.findViewById(R.id.lv_walletlist);
        walletList.setEmptyView(rootView.findViewById(R.id.emptyElement));
        addToWalletlistButton = (Button) rootView.findViewById(R.id.bt_add_to_wallet);
    }

    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Wallet screen");
        loadWalletElements();
        addToWalletlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null when the fragment is not attached, and in that case the
                // click does nothing instead of failing on the cast.
                if (getActivity() != null) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setContentFragment(EContentType.BARCODE_SCANNER, null);
                }
            }
        });
    }

    private void loadWalletElements() {
        // Each call fetches the list afresh and replaces both this field and the adapter below.
        walletItemList = WalletManager.getInstance().getWalletlist();

        walletItemBOSwipeAdapter = new BOSwipeAdapter<WalletItem>(getActivity(), walletItemList, R.layout.listitem_wallet, R.id.swipe) {
            @Override
            protected void getView(View itemView, SwipeLayout sLayout, final WalletItem item) {

                TextView name = (TextView) itemView.findViewById(R.id.tv_wallet_item);

                name.setText(item.name);

                setupSwipe(itemView, item);
            }
        };
        walletList.setAdapter(walletItemBOSwipeAdapter);
        // Setting the listener again on each reload replaces the previous one, so positions always
        // refer to the latest walletItemList.
        walletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes walletItemList directly. The adapter was built from that same
                // list, and no header views are added here.
                WalletItem walletItem = walletItemList.get(position);
                ShopLoyalDialogHelper.showWalletItemDialog(getActivity(), walletItem);
            }
        });
    }

    /**
     * item is final so the delete handler removes exactly the item this row was bound to.
     */
    private void setupSwipe(View itemView, final WalletItem item) {
        LinearLayout delete = (LinearLayout) itemView.findViewById(R.id.ll_delete);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletManager.getInstance().deleteWalletItem(item);
                // Reloading keeps the visible rows and the click positions in step with the list
                // after the delete.
                loadWalletElements();
            }
        });
    }

}
