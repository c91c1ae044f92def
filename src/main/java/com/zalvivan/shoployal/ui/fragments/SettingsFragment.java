/*
 * This settings screen has rows that switch MainActivity to the preferred-categories or
 * preferred-shops screen, open dialogs through ShopLoyalDialogHelper, or start TutorialActivity.
 * It also has a switch for the automatic Wi-Fi setting. The switch always shows the value stored
 * in SettingsManager. A toggle asks SettingsManager to apply the new state, stores it only when
 * the callback reports true, and then rebinds the switch from storage. A rejected or failed change
 * therefore flips the switch back to its previous position.
 */
package com.zalvivan.shoployal.ui.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bl.ProgressDialogHelper;
import com.zalvivan.shoployal.bl.SettingsManager;
import com.zalvivan.shoployal.bl.ShopLoyalDialogHelper;
import com.zalvivan.shoployal.bo.EContentType;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.ui.ShopLoyalBaseFragment;
import com.zalvivan.shoployal.ui.interfaces.IContentFragment;
import com.zalvivan.shoployal.ui.interfaces.PreparedDataCallback;
import com.zalvivan.shoployal.ui.tutorial.TutorialActivity;
import com.zalvivan.shoployal.util.AnalyticsUtil;

public class SettingsFragment extends ShopLoyalBaseFragment implements IContentFragment {
    private LinearLayout llCategories, llShops, llShowId, llShowTutorial, llChangeServer, llUsefulLinks;
    /**
     * wifiAutoSwitch mirrors SettingsManager's stored auto-Wi-Fi state and is rebound by
     * setupSwitch after each change attempt.
     */
    private Switch wifiAutoSwitch;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void acquireReferences() {
        llCategories = (LinearLayout) rootView.findViewById(R.id.ll_categories);
        llShops = (LinearLayout) rootView.findViewById(R.id.ll_shops);
        llShowId = (LinearLayout) rootView.findViewById(R.id.ll_show_id);
        wifiAutoSwitch = (Switch) rootView.findViewById(R.id.sw_wifi_switch);
        llShowTutorial = (LinearLayout) rootView.findViewById(R.id.ll_show_tutorial);
        llChangeServer = (LinearLayout) rootView.findViewById(R.id.ll_change_server);
        llUsefulLinks = (LinearLayout) rootView.findViewById(R.id.ll_useful_links);
    }

    @Override
    protected void onFragmentLoadFinished() {
        AnalyticsUtil.initTracker(getActivity(), "Settings screen");
        setupClickListeners();
        setupSwitch();

    }

    private void setupSwitch() {
        // The listener is detached first so that setChecked does not fire onCheckedChanged.
        // Without this, every rebind after a callback would start another setAutoWifiState
        // request.
        wifiAutoSwitch.setOnCheckedChangeListener(null);


        wifiAutoSwitch.setChecked(SettingsManager.getInstance().getAutoWifiState());
        wifiAutoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The requested state isChecked is passed with the callback. A progress dialog is
                // shown in onPreExecute and hidden in both outcome methods.
                SettingsManager.getInstance().setAutoWifiState(new PreparedDataCallback<Boolean>() {
                    @Override
                    public void onPreExecute() {
                        ProgressDialogHelper.getInstance().showProgressDialog(getActivity());
                    }

                    @Override
                    public void onDataArrived(Boolean data) {
                        // Only a true result saves isChecked. For example, if the user turns the
                        // switch on and data is false, the stored value stays off and setupSwitch
                        // moves the switch back to off.
                        if (data) {
                            SettingsManager.getInstance().saveAutoWifiState(isChecked);
                        }
                        ProgressDialogHelper.getInstance().hideProgressDialog(getActivity());
                        // Rebinding reattaches the listener and shows whatever value is now
                        // stored.
                        setupSwitch();
                    }


                    @Override
                    public void onError(Exception e) {
                        // The stored state is unchanged, so the switch goes back to it.
                        ProgressDialogHelper.getInstance().hideProgressDialog(getActivity());
                        setupSwitch();
                    }
                }, isChecked);
            }
        });

    }

    private void setupClickListeners() {
        // The navigation rows cast the host to MainActivity and swap its content fragment; the
        // other rows open dialogs or start an activity.
        llCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setContentFragment(EContentType.PREFERED_CATEGORIES, null);
            }
        });
        llShowId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopLoyalDialogHelper.showShopLoyalIdDialog(getActivity());
            }
        });
        llShops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setContentFragment(EContentType.PREFERED_SHOPS, null);
            }
        });
        llShowTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TutorialActivity.class);
                // A boolean extra set to true under "from_settings_extra" marks this tutorial
                // launch as coming from settings.
                intent.putExtra("from_settings_extra", true);
                startActivity(intent);
            }
        });
        llChangeServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopLoyalDialogHelper.showServerChooserDialog(getActivity());
            }
        });
        llUsefulLinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopLoyalDialogHelper.showUsefulLinksDialog(getActivity());
            }
        });
    }

    @Override
    public EContentType getContentType() {
        return EContentType.SETTINGS;
    }

    @Override
    public String getToolbarTitle() {
        return ApplicationObject.applicationContext.getString(R.string.settings_toolbar_title);
    }
}
