/*
 * Shows every shop from ShopManager as a checkbox list sorted by name, pre-checks the shops the
 * user already prefers, and sends the checked shop ids back through ShopManager when the save
 * button is pressed or save() is called. The Shop objects themselves carry the checked state. Row
 * toggles write isChecked, setupCheckboxes sets it from the loaded ids, and saveClick reads it to
 * build the id list. setupListView has to run before getPreferedShops, because the preferred-ids
 * callback walks shops and notifies adapter, and both are created there.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.zalvivan.corelibrary.adapter.BOAdapter;
import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.ShopManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.ISaveOnBackFragment;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreferedShopsFragment extends ShopLoyalBaseFragment implements IContentFragment, ISaveOnBackFragment {
    private ListView lvShops;
    private BOAdapter<Shop> adapter;
    private ArrayList<Shop> shops;
    private CircleButton btnSave;
    /**
     * One listener is shared by every row. It finds the Shop to update from the checkbox's tag
     * rather than from a captured variable.
     */
    private CompoundButton.OnCheckedChangeListener shopClick;

    @Override
    public EContentType getContentType() {
        return EContentType.PREFERED_SHOPS;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.prefered_shops_toolbar_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_prefered_shops;
    }

    @Override
    protected void acquireReferences() {
        lvShops = (ListView) rootView.findViewById(R.id.lv_prefered_shops);
        btnSave = (CircleButton) rootView.findViewById(R.id.cb_save_prefered_shops);
    }

    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Preferred shops screen");
        // This order matters: shops and adapter must exist before getPreferedShops can deliver
        // ids, or setupCheckboxes would dereference null fields.
        setupListView();
        getPreferedShops();
        setupSave();
        setupClick();
    }

    private void setupClick() {
        shopClick = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Shop shop = (Shop) buttonView.getTag();
                shop.isChecked = isChecked;
            }
        };
    }

    private void setupSave() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClick();
            }
        });
    }

    private void saveClick() {
        showProgressDialog(null);
        // Ids are collected in the list's name order. For example, A(id 1, checked), B(id 2), C(id
        // 3, checked) gives [1, 3]. With nothing checked, an empty list is sent.
        ArrayList<Integer> ids = new ArrayList<>();
        for (Shop shop : shops) {
            if (shop.isChecked) {
                ids.add(shop.shop_id);
            }
        }
        ShopManager.getInstance().savePreferedShops(ids,new ResultCallback() {
            @Override
            public void onSuccess() {
                // Any exception here is ignored, so a success callback that arrives after the
                // fragment has lost its activity does not crash. Otherwise the screen returns to
                // Settings.
                try {
                    hideProgressDialog();
                    ((MainActivity) getActivity()).setContentFragment(EContentType.SETTINGS, null);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                Toast.makeText(getActivity(), R.string.err_prefered_shops_could_not_be_changed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupListView() {
        shops = ShopManager.getInstance().getShops();
        // The sort is in place on the list ShopManager returned and uses String.compareTo, which
        // is case-sensitive. Uppercase names therefore come before lowercase ones, e.g. "Zeta"
        // before "alpha".
        Collections.sort(shops, new Comparator<Shop>() {
            @Override
            public int compare(Shop lhs, Shop rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });
        adapter = new BOAdapter<Shop>(getActivity(), this, shops, R.layout.listitem_prefered_shop) {
            @Override
            protected void getItemDisplayed(View view, Shop item, int position) {
                CheckBox cbShop = (CheckBox) view.findViewById(R.id.cb_prefered_shop_name);
                // A recycled row's listener still writes to the shop it showed before.
                cbShop.setOnCheckedChangeListener(null);
                // With the listener detached, setting the box from item.isChecked changes no Shop.
                cbShop.setChecked(item.isChecked);
                cbShop.setText(item.name);
                // The tag is how shopClick knows which Shop a toggle belongs to, so it is set
                // before the listener goes back on.
                cbShop.setTag(item);
                cbShop.setOnCheckedChangeListener(shopClick);
            }
        };
        lvShops.setAdapter(adapter);
    }

    private void getPreferedShops() {
        ShopManager.getInstance().getPreferedShops(new DataCallback<List<Integer>>() {
            @Override
            public void onDataArrived(List<Integer> data) {
                setupCheckboxes(data);
            }

            @Override
            public void onError(Exception e) {
                // If loading fails, the ids come from ShopManager.getPreferedShopsIds() instead,
                // so the list still shows a selection.
                setupCheckboxes(ShopManager.getInstance().getPreferedShopsIds());
            }
        });
    }

    /**
     * This only ever sets isChecked to true, and shops missing from ids keep their current flag.
     * contains matches by Integer equality, checking the id list once per shop.
     */
    private void setupCheckboxes(List<Integer> ids) {
        for (Shop shop : shops) {
            if (ids.contains(shop.shop_id)) {
                shop.isChecked = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void save() {

        saveClick();

    }
}
