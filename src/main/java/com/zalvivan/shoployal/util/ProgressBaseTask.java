/*
 * An async task that shows a progress dialog with a wait message while its background work runs
 * and hides the dialog afterwards. Subclasses supply the work, the result handler and the error
 * handler. With a null activity no dialog is shown.
 */
package com.zalvivan.shoployal.util;

import android.app.Activity;

import com.zalvivan.shoployal.bl.ProgressDialogHelper;

public abstract class ProgressBaseTask extends SimpleBaseTask {

	private Activity activity;
	private String waitMessage;

	public ProgressBaseTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The message is looked up only when the activity is non-null; otherwise it stays null.
	 */
	public ProgressBaseTask(Activity activity, int waitMessageStringId) {
		this(activity);

		if (activity != null) {
			waitMessage = activity.getString(waitMessageStringId);
		}
	}

	public ProgressBaseTask(Activity activity, String waitMessage) {
		this(activity);
		this.waitMessage = waitMessage;
	}

	@Override
	protected void onPreExecute() {
		if (activity != null)
			ProgressDialogHelper.getInstance().showProgressDialog(waitMessage,
					activity);
	}

	/**
	 * The parent's post-execute handling runs first, and the dialog is hidden after it.
	 */
	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);

		if (activity != null)
			ProgressDialogHelper.getInstance().hideProgressDialog(activity);
	}

	@Override
	public abstract void doInBackGround() throws Exception;

	@Override
	public abstract void onResult();

	@Override
	public abstract void onError(Exception t);
}
