/*
 * Fills the navigation drawer list with the menu entries from DrawerMenuHelper, each drawn as an
 * icon and a title. Tapping an entry asks the host MainActivity to show the content fragment for
 * that entry's contentType.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.corelibrary.adapter.BOAdapter;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.DrawerMenuHelper;
import com.zalvivan.shoployal.bo.DrawerMenuItem;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;

public class MenuFragment extends ShopLoyalBaseFragment {

    private ListView lvMenu;

    @Override protected int getLayoutResId() {
        return R.layout.fragment_menu;
    }

    @Override protected void acquireReferences() {
        // Only the list is looked up here. The adapter and click listener are attached later, in
        // onFragmentLoadFinished.
        lvMenu = (ListView) rootView.findViewById(R.id.lv_menu);
    }

    @Override protected void onFragmentLoadFinished() {
        setupMenu();
    }

    private void setupMenu(){
        lvMenu.setAdapter(new BOAdapter<DrawerMenuItem>(getActivity(), this, DrawerMenuHelper.getMenuItems(), R.layout.listitem_drawer_menu) {
            // iconResId and titleResId are resource ids, so the title is set from a string
            // resource rather than from literal text.
            @Override protected void getItemDisplayed(View v, DrawerMenuItem item, int position) {
                ImageView ivMenuItemIcon = (ImageView) v.findViewById(R.id.iv_menu_item_icon);
                TextView tvMenuItemTitle = (TextView) v.findViewById(R.id.tv_menu_item_title);

                ivMenuItemIcon.setImageResource(item.iconResId);
                tvMenuItemTitle.setText(item.titleResId);
            }
        });

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the list's own adapter by position. The cast of the
                // activity requires the fragment to be hosted by MainActivity.
                DrawerMenuItem menuItem = (DrawerMenuItem) lvMenu.getAdapter().getItem(position);
                ((MainActivity) getActivity()).setContentFragment(menuItem.contentType, null);
            }
        });
    }
}
