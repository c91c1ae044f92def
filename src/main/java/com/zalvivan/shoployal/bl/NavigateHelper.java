/*
 * Opens the map screen in MainActivity for a chosen shop, either from a list item click or from a
 * known shop id. In both cases the shop id reaches the map fragment in a Bundle under
 * MapFragment.ARG_SHOP_ID.
 */
package com.zalvivan.shoployal.bl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.Loyalty;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.fragments.MapFragment;

public class NavigateHelper {

    public static AdapterView.OnItemClickListener getOnItemClickListener(final Activity parentActivity){

        // The returned listener reads the clicked item from the adapter. A Favorite or a Loyalty
        // supplies its id, and any other item type still opens the map, but with an empty bundle.
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();

                if(selectedItem instanceof Favorite){
                    Favorite favorite = (Favorite) selectedItem;
                    bundle.putInt(MapFragment.ARG_SHOP_ID, favorite.id);
                }
                else if (selectedItem instanceof Loyalty){
                    Loyalty loyalty = (Loyalty) selectedItem;
                    bundle.putInt(MapFragment.ARG_SHOP_ID, loyalty.id);
                }

                // parentActivity must be a MainActivity, otherwise this cast throws
                // ClassCastException when an item is clicked.
                MainActivity mainActivity = (MainActivity) parentActivity;
                mainActivity.setContentFragment(EContentType.MAP, bundle);
            }
        };
    }

    /**
     * Same navigation without a list, for callers that already know the shop id; parentActivity
     * must again be a MainActivity.
     */
    public static void showMapFragment(int shopId, Activity parentActivity){
        Bundle bundle = new Bundle();
        bundle.putInt(MapFragment.ARG_SHOP_ID, shopId);
        MainActivity mainActivity = (MainActivity) parentActivity;
        mainActivity.setContentFragment(EContentType.MAP, bundle);
    }
}
