/*
 * Lets the user pick preferred shop categories from a flat, indented checkbox list and saves the
 * choice. All categories are read from DbManager, and each row is indented by its depth in the
 * parent chain. The stored preferred ids, or the locally kept ones on error, then set each
 * category's isChecked flag. Ticking a box copies its state down to all descendants. Saving sends
 * the checked ids through CategoryManager and, on success, switches the main activity to the
 * settings screen.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.zalvivan.corelibrary.adapter.BOAdapter;
import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.CategoryManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.bo.db.DbCategory;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.DataCallback;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.ISaveOnBackFragment;
import com.zalvivan.shoployal.ui.interfaces.ResultCallback;
import com.zalvivan.shoployal.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public class PreferedCategoriesFragment extends ShopLoyalBaseFragment implements IContentFragment, ISaveOnBackFragment {
    /**
     * Left padding in pixels per level of depth, so a grandchild row gets 100.
     */
    private static final int CHILD_CATEGORY_PADDING = 50;


    //region UI references
    private ListView lvCategories;
    private CircleButton cbSave;
    //endregion

    //region Local variables and constants
    private List<DbCategory> categories;

    /**
     * Binds the categories list itself, so changes to DbCategory.isChecked show after
     * notifyDataSetChanged.
     */
    private BOAdapter<DbCategory> adapter;

    /**
     * One listener shared by all rows. It finds its category through the checkbox tag.
     */
    private CompoundButton.OnCheckedChangeListener categoryCangeListener;
    /**
     * Preferred ids from the last fetch or the local fallback, compared against DbCategory.id.
     */
    private List<Integer> preferedCategories = new ArrayList<>();
    //endregion

    //region Class specific overrides and info
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_prefered_categories;
    }

    @Override
    protected void acquireReferences() {
        lvCategories = (ListView) rootView.findViewById(R.id.elv_categories);
        cbSave = (CircleButton) rootView.findViewById(R.id.cb_save_prefered_categories);
    }

    //endregion

    //region Life cycle related callbacks
    @Override
    protected void onFragmentLoadFinished() {
        // Order matters here. Categories are loaded before the adapter binds them, and the shared
        // listener exists before rows attach it. The adapter is built before the preferred ids
        // call notifyDataSetChanged on it.
        AnalyticsUtil.initTracker(getActivity(), "Preferred categories screen");
        setupCategoryLists();
        setupCategoryClick();
        setupCategoriesListView();
        setupPreferedCategories();
        setupSave();
    }

    private void setupPreferedCategories() {
        CategoryManager.getInstance().getPreferedCategories(new DataCallback<List<Integer>>() {
            @Override
            public void onDataArrived(List<Integer> data) {
                // Fetched ids replace any earlier set before the rows are re-marked.
                preferedCategories.clear();
                preferedCategories.addAll(data);
                setupPreferedCategoriesCheckboxes();
            }

            @Override
            public void onError(Exception e) {
                //fall back to the locally stored preferred category ids
                preferedCategories.clear();
                preferedCategories.addAll(CategoryManager.getInstance().getPreferedCategoriesIds());
                setupPreferedCategoriesCheckboxes();
            }
        });
    }

    private void setupPreferedCategoriesCheckboxes() {
        for (DbCategory category : categories) {
            // Every category is set, so categories missing from the list are unchecked rather than
            // keeping an old state. Preferred ids 3 and 8 check exactly those two rows, and a
            // parent's check here does not spread to its children.
            category.isChecked = preferedCategories.contains(category.id);
        }
        adapter.notifyDataSetChanged();
    }

    private void setupCategoryLists() {
        // Returned directly from the local database, so categories is set before the adapter is
        // built.
        categories = DbManager.getInstance().getAllCategories();
    }
    //endregion

    //region Specific logic

    private void setupCategoriesListView() {
        adapter = new BOAdapter<DbCategory>(getActivity(), this, categories, R.layout.listitem_category) {
            @Override
            protected void getItemDisplayed(View view, DbCategory item, int position) {
                LinearLayout categoryContainer = (LinearLayout) view.findViewById(R.id.li_ll_category_container);
                CheckBox cbCategory = (CheckBox) view.findViewById(R.id.li_cb_category);
                cbCategory.setText(item.name);
                cbCategory.setOnCheckedChangeListener(null);
                // The tag lets the shared listener find which category this recycled row now
                // shows.
                cbCategory.setTag(item);
                // The listener is detached while a recycled row shows this item's state, so only a
                // user's tap copies a state to the descendants.
                cbCategory.setChecked(item.isChecked);
                cbCategory.setOnCheckedChangeListener(categoryCangeListener);

                // Depth is recomputed on every row bind by walking up the parents.
                int depth =  getStepCountToReachThisNode(0, item);
                categoryContainer.setPadding(depth*CHILD_CATEGORY_PADDING, 0,0,0);
            }
        };

        lvCategories.setAdapter(adapter);
    }

    /**
     * Counts parent links from category up to one whose parentId is -1, adding one per step. A
     * top-level category gives 0, its child 1 and a grandchild 2. Parents are looked up by id
     * within the loaded categories.
     */
    private int getStepCountToReachThisNode(int n, DbCategory category) {
        if (category.parentId == -1){
            //we are done.
        } else {
            DbCategory parent = CategoryManager.getInstance().findCategoryById(category.parentId, categories);
            n++;
            n = getStepCountToReachThisNode(n,parent);
        }
        return n;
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

    private void setupCategoryClick() {
        categoryCangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the model first, then the descendants, then redraws so the children's
                // boxes show the new state.
                DbCategory dbCategory = (DbCategory) buttonView.getTag();
                dbCategory.isChecked = isChecked;
                setChildsCheckState(dbCategory, categories);
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Depth-first: each direct child of category takes its state, then that child's own children,
     * scanning the whole list at each level. Checking A with child B and grandchild C sets both,
     * and later unchecking B leaves A checked.
     */
    private void setChildsCheckState(DbCategory category, List<DbCategory> allCategories) {
        for (DbCategory dbCategory: allCategories){
            if (dbCategory.parentId == category.id){
                dbCategory.isChecked = category.isChecked;
                setChildsCheckState(dbCategory, allCategories);
            }
        }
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
        // Collects checked ids in list order, so a checked parent and each of its checked children
        // are all sent.
        ArrayList<Integer> ids = new ArrayList<>();
        for (DbCategory category : categories){
            if (category.isChecked){
                ids.add(category.id);
            }
        }

        showProgressDialog(null);

        // On failure the user stays on this screen with the current ticks kept.
        CategoryManager.getInstance().savePreferedCategories(ids, new ResultCallback() {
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

    @Override
    public void save() {
        saveClick();
    }
}
