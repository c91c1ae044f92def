package com.zalvivan.shoployal.bl;

import android.app.Activity;

import com.zalvivan.corelibrary.dialog.HoloDialog;
import com.zalvivan.shoployal.R;

/**
 * Shows one progress dialog at a time. A show for the activity whose dialog is already up only
 * changes its message, and hide dismisses it.
 */
public class ProgressDialogHelper {

    private static ProgressDialogHelper ourInstance = new ProgressDialogHelper();

    private HoloDialog.ProgressDialog progressDialog;
    private Activity dialogActivity;

    public static ProgressDialogHelper getInstance() {
        return ourInstance;
    }

    private ProgressDialogHelper() {
    }

    /**
     * Shows the please_wait message.
     */
    public void showProgressDialog(Activity activity) {
        showProgressDialog(R.string.please_wait, activity);
    }

    public void showProgressDialog(int resId, Activity activity) {
        showProgressDialog(activity.getString(resId), activity);
    }

    public void showProgressDialog(String message, Activity activity) {
        if (progressDialog == null || dialogActivity != activity) {
            progressDialog = new HoloDialog.ProgressDialog(activity);
            dialogActivity = activity;
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is shown for this activity.
     */
    public void hideProgressDialog(Activity activity) {
        if (progressDialog != null && dialogActivity == activity) {
            progressDialog.cancel();
            progressDialog = null;
            dialogActivity = null;
        }
    }
}
