/*
 * This screen shows the shopping list from ShoplistManager in a swipeable list. Items are added
 * through a text dialog, and each row's swipe actions mark the item done or undone, or delete it.
 * Every change goes through ShoplistManager and is followed by loadShoplist, which fetches the
 * list again and builds a new adapter rather than editing the current one. Completed items are
 * drawn with strike-through text.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.ShoplistManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.ShoplistItem;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.adapters.BOSwipeAdapter;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

public class ShoplistFragment extends ShopLoyalBaseFragment implements IContentFragment {

    private ListView shoppingList;
    private Button addToShoplist;
    private BOSwipeAdapter<ShoplistItem> shoplistItemBOSwipeAdapter;
    /**
     * This holds the list fetched by the latest loadShoplist. The done action edits an item inside
     * it and then saves the whole list back.
     */
    private List<ShoplistItem> shoplistItemList;

    @Override
    public EContentType getContentType() {
        return EContentType.SHOPPING_LIST;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.drawer_menu_shoppinglist);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shoplist;
    }

    @Override
    protected void acquireReferences() {
        shoppingList = (ListView) rootView.findViewById(R.id.lv_shoplist);
        // The empty view appears whenever the adapter has no items.
        shoppingList.setEmptyView(rootView.findViewById(R.id.emptyElement));
        addToShoplist = (Button) rootView.findViewById(R.id.bt_add_to_shoplist);
    }

    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Shoplist screen");
        loadShoplist();

        addToShoplist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                // The EditText is built in code and kept final so the positive-button handler can
                // read its text when the button is pressed.
                final EditText input = new EditText(getActivity());
                alert.setView(input);
                alert.setTitle(R.string.add_shoplist_item);
                alert.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is trimmed, and blank input adds no item.
                        String value = input.getText().toString().trim();
                        if (value.isEmpty()) {
                            return;
                        }

                        // New items start as not completed, so they show without strike-through
                        // and their swipe button offers "done".
                        ShoplistItem shoplistItem = new ShoplistItem();
                        shoplistItem.name = value;
                        shoplistItem.completed = false;

                        ShoplistManager.getInstance().addShoplistItem(shoplistItem);
                        // The reload builds a fresh adapter from the manager's list, so the new
                        // item appears in whatever order getShoplist returns.
                        loadShoplist();
                    }
                });

                alert.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
                alert.show();
            }
        });
    }

    private void loadShoplist() {
        shoplistItemList = ShoplistManager.getInstance().getShoplist();

        shoplistItemBOSwipeAdapter = new BOSwipeAdapter<ShoplistItem>(getActivity(), shoplistItemList, R.layout.listitem_shoppinglist, R.id.swipe) {
            @Override
            protected void getView(View itemView, SwipeLayout sLayout, final ShoplistItem item) {

                TextView name = (TextView) itemView.findViewById(R.id.tv_shoplist_item);

                name.setText(item.name);

                // Setting the bit with | and clearing it with & ~ leaves the TextView's other
                // paint flags unchanged. The else branch strips the line from a view that already
                // carries the bit.
                if (item.completed) {
                    name.setPaintFlags(name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }else{
                    name.setPaintFlags(name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }


                setupSwipe(itemView, item);
            }
        };
        shoppingList.setAdapter(shoplistItemBOSwipeAdapter);
    }

    /**
     * sli is final so the row's click handlers act on the exact item this row was bound to.
     */
    private void setupSwipe(View view, final ShoplistItem sli) {
        LinearLayout llDone = (LinearLayout) view.findViewById(R.id.ll_done);
        LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
        TextView doneTextView = (TextView) view.findViewById(R.id.tv_swipe_done);

        // The label names the action the button will perform: "undone" for a completed item and
        // "done" otherwise.
        doneTextView.setText(sli.completed ? getString(R.string.undone) : getString(R.string.done));


        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShoplistManager.getInstance().deleteShoplistItem(sli);
                // Reloading after the delete rebuilds the adapter so the removed row disappears.
                loadShoplist();

            }
        });

        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped on the object held in shoplistItemList, and then the whole
                // list is saved, because saveShoplist takes the list rather than a single item.
                sli.completed = !sli.completed;

                ShoplistManager.getInstance().saveShoplist(shoplistItemList);
                loadShoplist();
            }
        });
    }

}
