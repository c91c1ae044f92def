/*
 * Lets the user pick preferred categories in a selectable tree and saves the selection. Categories
 * are fetched from SyncManager first. Only then is the tree built under a fresh root, the save
 * button wired and the preferred ids applied. The ids come from CategoryManager, or from its
 * locally stored list on error, and select the matching nodes by walking the tree recursively.
 * Saving reads the selected nodes' category_id values and sends them through CategoryManager, then
 * switches to the settings screen on success.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.CategoryManager;
import com.zalvivan.shoployal.bl.SyncManager;
import com.zalvivan.shoployal.bo.Category;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.ISaveOnBackFragment;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.AnalyticsUtil;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class PreferedCategoriesFragmentV2 extends ShopLoyalBaseFragment implements IContentFragment, ISaveOnBackFragment {

    //region UI references
    private LinearLayout container;
    private CircleButton cbSave;
    //endregion

    //region Local variables and constants
    private List<Category> categories;

    /**
     * Null until categories arrive, which getSelectedCategories and save check for.
     */
    private AndroidTreeView androidTreeView;
    /**
     * Root of the built tree, where applying the preferred ids starts its walk.
     */
    private TreeNode rootNode;
    //endregion

    //region Class specific overrides and info
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_prefered_categories_v2;
    }

    @Override
    protected void acquireReferences() {
        container = (LinearLayout) rootView.findViewById(R.id.ll_categories_container);
        cbSave = (CircleButton) rootView.findViewById(R.id.cb_save_prefered_categories);
    }

    //endregion

    //region Life cycle related callbacks
    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Preferred categories screen");
        // Only starts the load. The tree, save button and preferred selection are set up once
        // categories arrive.
        loadCategories();
    }

    private void loadCategories() {
        showProgressDialog(null);
        SyncManager.getInstance().getCategories(new DataCallback<List<Category>>() {
            @Override
            public void onDataArrived(List<Category> data) {
                categories = data;
                // The tree must exist before the preferred ids are applied. The save button gets
                // its handler only here, so it does nothing before categories load.
                setupCategoriesListView();
                setupSave();
                // The load dialog is hidden before setupPreferedCategories shows its own.
                hideProgressDialog();
                setupPreferedCategories();
            }

            @Override
            public void onError(Exception e) {
                // On failure no tree and no save handler are set up.
                hideProgressDialog();
            }
        });
    }

    //endregion

    //region Specific logic

    private void setupCategoriesListView() {
        // Each fetched category is converted by its own getAsTreeNode and added under a fresh
        // root.
        rootNode = TreeNode.root();
        for (Category cat : categories) {
            rootNode.addChild(cat.getAsTreeNode(getActivity()));
        }
        androidTreeView = new AndroidTreeView(getActivity(), rootNode);
        // Selection mode makes nodes selectable, and getSelected reads that state when saving.
        androidTreeView.setSelectionModeEnabled(true);
        container.addView(androidTreeView.getView());
    }

    private void setupPreferedCategories() {

        showProgressDialog("");
        CategoryManager.getInstance().getPreferedCategories(new DataCallback<List<Integer>>() {
            @Override
            public void onDataArrived(List<Integer> data) {
                hideProgressDialog();
                setPreferredNodesSelected(data, rootNode);
            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                // Falls back to the locally stored preferred category ids.
                setPreferredNodesSelected(CategoryManager.getInstance().getPreferedCategoriesIds(), rootNode);
            }
        });

    }

    /**
     * Walks the tree from treeNode. A node holding a Category is selected when its category_id is
     * in data and deselected otherwise. Each child is first selected in the parent's loop and then
     * visited by the recursion, which sets its final state. With data [4], the node with id 4 is
     * selected and every other category node cleared.
     */
    private void setPreferredNodesSelected(List<Integer> data, TreeNode treeNode) {
        if (treeNode != null) {

            // A node whose value is null is neither selected nor cleared, but its children are
            // still walked.
            if (getCategoryFromTreeNode(treeNode) != null) {
                androidTreeView.selectNode(treeNode, data.contains(getCategoryFromTreeNode(treeNode).category_id));
            }

            if (treeNode.getChildren() != null) {
                for (TreeNode tn : treeNode.getChildren()) {
                    if (data.contains(getCategoryFromTreeNode(tn).category_id)){
                        androidTreeView.selectNode(tn, true);
                    }
                    setPreferredNodesSelected(data, tn);
                }
            }
        }
    }

    /**
     * Null-safe only for the node, and the cast expects every non-null value to be a Category.
     */
    private Category getCategoryFromTreeNode(TreeNode treeNode) {
        return treeNode==null? null : (Category) treeNode.getValue();
    }

    //endregion


    @Override
    public EContentType getContentType() {
        return EContentType.PREFERED_CATEGORIES;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.prefered_categories);
    }

    private void setupSave() {
        cbSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClick();
            }
        });
    }

    private void saveClick() {
        // Ids come from the tree's currently selected nodes.
        ArrayList<Integer> list = getSelectedCategories();

        showProgressDialog(null);

        CategoryManager.getInstance().savePreferedCategories(list, new ResultCallback() {
            @Override
            public void onSuccess() {
                hideProgressDialog();
                ((MainActivity)getActivity()).setContentFragment(EContentType.SETTINGS, null);
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                Toast.makeText(getActivity(), R.string.err_pref_categories_could_not_be_changed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the selected nodes' category ids in the order getSelected returns them.
     */
    public ArrayList<Integer> getSelectedCategories() {
        ArrayList<Integer> selectedCategories;
        // Before the tree is built this returns an empty list; save sends nothing at that point.
        if (androidTreeView == null) {
            selectedCategories = new ArrayList<>();
        } else {
            selectedCategories = new ArrayList<>();
            for (TreeNode tn : androidTreeView.getSelected()) {
                selectedCategories.add(((Category) tn.getValue()).category_id);
            }
        }
        return selectedCategories;
    }

    @Override
    public void save() {
        // Without the tree nothing was shown or chosen, so the stored ids are kept.
        if (androidTreeView != null) {
            saveClick();
        }
    }
}
