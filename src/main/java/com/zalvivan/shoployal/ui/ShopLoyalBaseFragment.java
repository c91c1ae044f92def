package com.zalvivan.shoployal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.shoployal.bl.ProgressDialogHelper;

/**
 * Base of every screen. onCreateView inflates getLayoutResId into rootView, then calls
 * acquireReferences to look the views up, then onFragmentLoadFinished to start the screen's logic.
 */
public abstract class ShopLoyalBaseFragment extends Fragment {

    /**
     * The inflated layout; set before acquireReferences runs.
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        acquireReferences();
        onFragmentLoadFinished();
        return rootView;
    }

    protected abstract int getLayoutResId();

    /**
     * Looks up the views of rootView.
     */
    protected abstract void acquireReferences();

    /**
     * Runs after acquireReferences, with every reference in place.
     */
    protected abstract void onFragmentLoadFinished();

    protected void showProgressDialog(String message) {
        ProgressDialogHelper.getInstance().showProgressDialog(message, getActivity());
    }

    protected void hideProgressDialog() {
        ProgressDialogHelper.getInstance().hideProgressDialog(getActivity());
    }
}
