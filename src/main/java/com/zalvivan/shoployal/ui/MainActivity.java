/*
 * Hosts the signed-in screens, showing one content fragment at a time in a single container that
 * the navigation drawer, launch intent and back key switch between. onCreate builds the toolbar
 * and drawer, initialises GoogleApiClientHelper (started in onStart), picks the first fragment
 * from the launch intent, and starts the coarse location service and the service checker alarm.
 * setContentFragment is the one path that replaces fragments. It keeps currentContentType and
 * currentFragment, which the help menu item and onBackPressed read. Back asks to save on the
 * preferred-category and preferred-shop screens, returns to the map from other screens, and on the
 * map only exits on a second press within two seconds.
 */
package com.zalvivan.shoployal.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.GoogleApiClientHelper;
import com.zalvivan.shoployal.bl.HelperHelper;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.ui.fragments.ContentFragmentFactory;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.ISaveOnBackFragment;
import com.zalvivan.shoployal.util.LocationHelper;
import com.zalvivan.shoployal.util.NotificationHelper;
import com.zalvivan.shoployal.util.logs.logging.Log;

/**
 * Main activity after fully registered users open the application.
 */
public class MainActivity extends ShoployalBaseActivity {

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Last fragment installed by setContentFragment; onBackPressed checks whether it implements
     * ISaveOnBackFragment.
     */
    private Fragment currentFragment;
    Toolbar toolBar;
    private EContentType currentContentType;
    /**
     * Time of the last back press that showed the quit toast; starting at 0 means the first press
     * on the map always shows the toast.
     */
    private long exitTimerFirstPress;

    public static final String EXTRA_SEARCH_QUERY = "search_query";
    /**
     * Launch-intent action that makes setDefaultFragment open the OFFER content with the
     * notification's offer IDs.
     */
    public static final String ACTION_OFFER_ARRIVED = "com.zalvivan.shoployal.OFFER_ARRIVED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar();
        setupNavigationDrawer();
        // Only init happens here; the matching start call is made in onStart, which runs after
        // onCreate.
        setupGeofence();
        setDefaultFragment();
        startCoarseLocationService();
        startSericeCheckerAlarm();
    }

    private void startSericeCheckerAlarm() {
        LocationHelper.startServiceCheckerAlarm(this);
    }

    private void setupToolbar() {
        toolBar.setTitleTextColor(getResources().getColor(R.color.white));
        setupMenu();
    }

    private void setupMenu() {
        toolBar.inflateMenu(R.menu.menu_main);
        setSupportActionBar(toolBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_main_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        // A search started from this view is routed to the searchable configuration of this
        // component; setDefaultFragment reads SearchManager.QUERY from the launch intent to open
        // FIND.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Called even when searchView is null, because changeSearchViewTextColor ignores null.
        changeSearchViewTextColor(searchView);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help: {
                // The help dialog is chosen by the currently shown content type, then the item
                // still passes to the superclass.
                HelperHelper.showHelperDialogByContentType(currentContentType, this);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the whole view tree depth-first, so every TextView gets white text and the search
     * hint, every ImageView gets the magnifier icon, and any other view group is recursed into.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.WHITE);
                ((TextView) view).setHintTextColor(Color.WHITE);
                ((TextView) view).setHint(R.string.search_hint);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(R.drawable.magnifier);
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    changeSearchViewTextColor(vg.getChildAt(i));
                }
            }
        }
    }

    private void startCoarseLocationService() {
        LocationHelper.startCoarseLocationService(this);
    }

    private void setupGeofence() {
        GoogleApiClientHelper.getInstance().init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleApiClientHelper.getInstance().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setToolbarTitle(int stringResId) {
        setToolbarTitle(getString(stringResId));
    }

    public void setToolbarTitle(String string) {
        setTitle(string);
    }

    public void setContentFragment(EContentType contentType, Bundle args) {
        // Asking for the type already shown does not rebuild the fragment and ignores args; for
        // example, requesting MAP while MAP is shown only closes the drawers.
        if(this.currentContentType == null || !this.currentContentType.equals(contentType)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            IContentFragment fragment = ContentFragmentFactory.getContentFragment(contentType, args);

            // When the factory returns null, the method returns before the drawers are closed, so
            // the shown fragment and the tracked state stay as they were.
            if (fragment == null) {
                return;
            }
            ft.replace(R.id.fl_content_fragment_container, (Fragment) fragment, null);
            if (fragment.getToolbarTitle() != null) {
                setToolbarTitle(fragment.getToolbarTitle());
            }
            ft.commit();
            // The tracked type comes from the fragment itself, not from the requested contentType.
            currentContentType = fragment.getContentType();
            currentFragment = (Fragment) fragment;
        }

        drawerLayout.closeDrawers();
    }

    private void setupNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_main_drawer);
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolBar,
                R.string.app_name,  /* "open drawer" description */
                R.string.app_name  /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu each time the drawer settles open or closed.
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        drawerToggle.syncState();
    }


    private void setDefaultFragment() {
        String action = this.getIntent().getAction();
        // Checked in priority order: an offer notification first, then a search query, otherwise
        // the map.
        if (action != null && action.equals(ACTION_OFFER_ARRIVED)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("offer_id_extra", this.getIntent().getSerializableExtra(NotificationHelper.EXTRA_OFFER_IDS));
            bundle.putInt("offer_filter_type", 0);
            setContentFragment(EContentType.OFFER, bundle);

        } else if (isSearchFilled()) {
            Bundle bundle = new Bundle();
            String query = getIntent().getStringExtra(SearchManager.QUERY);
            Log.d("search query passed to fragment: " + query);
            bundle.putString(EXTRA_SEARCH_QUERY, query);
            setContentFragment(EContentType.FIND, bundle);

        } else {
            setContentFragment(EContentType.MAP, null);
        }

    }

    private boolean isSearchFilled() {
        return getIntent().getStringExtra(SearchManager.QUERY) != null;
    }

    @Override
    public void onBackPressed() {
        // On these two screens back never changes fragments directly; if the fragment does not
        // implement ISaveOnBackFragment, the press does nothing.
        if (currentContentType.equals(EContentType.PREFERED_CATEGORIES) || currentContentType.equals(EContentType.PREFERED_SHOPS)) {
            if (currentFragment instanceof ISaveOnBackFragment) {
                handleSettingsFragmentsBackClicks((ISaveOnBackFragment) currentFragment);
            }
        } else {
            // Any other non-map screen goes back to the map instead of leaving.
            if (!currentContentType.equals(EContentType.MAP)) {
                setContentFragment(EContentType.MAP, null);
            } else {
                long currentPress = System.currentTimeMillis();
                // Example: a press at 5000 ms with a stored time of 0 shows the toast and stores
                // 5000; a press at 6500 ms (1500 ms later) finishes the activity; a press at 7500
                // ms would show the toast again.
                if (currentPress - exitTimerFirstPress > 2000) {
                    exitTimerFirstPress  = System.currentTimeMillis();
                    Toast.makeText(this, getString(R.string.press_back_to_quit), Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Save only calls the fragment's save method and stays on the screen; Cancel discards by
     * switching to the SETTINGS content.
     */
    private void handleSettingsFragmentsBackClicks(final ISaveOnBackFragment currentFragment) {
        if (currentFragment != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_would_you_like_to_save_settings_fragment)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            currentFragment.save();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setContentFragment(EContentType.SETTINGS, null);
                        }
                    });
            // Create the AlertDialog object
            builder.create();
            builder.show();
        }
    }
}
