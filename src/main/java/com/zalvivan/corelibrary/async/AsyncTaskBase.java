/*
 * Runs a subclass's doInBackground() on AsyncTask's worker thread and hands its result to
 * handleResult() on the UI thread. Unchecked exceptions escape the worker at once; any other
 * Throwable is kept and the result stays null. Delivery is skipped when the bound Activity is
 * finishing or the Fragment is not visible. After delivery, handleResult() must have reached
 * getException(), or onPostExecute throws.
 */
package com.zalvivan.corelibrary.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

public abstract class AsyncTaskBase<Result, Progress> extends AsyncTask<Void, Progress, Result> {

  private boolean mExceptionsHandled;
  private Throwable mException;
  private Activity mActivity;
  private Fragment mFragment;

  public AsyncTaskBase(Activity activity) {
    mActivity = activity;
  }

  public AsyncTaskBase(Fragment fragment) {
    mFragment = fragment;
  }

  /**
   * Only true is accepted, so the caller confirms that no Activity or Fragment is bound and that
   * the lifecycle check never skips delivery.
   */
  public AsyncTaskBase(boolean alwaysCallHandleResult) {
    if (!alwaysCallHandleResult) {
      throw new RuntimeException("You must always pass true to this contructor, to indicate that you are sure not to associate this AsyncTask with an Activity or Fragment");
    }
  }

  @Override
  protected final Result doInBackground(Void... params) {
    Result result = null;
    try {
      result = doInBackground();
    } catch (Throwable e) {
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      mException = e;
    }

    return result;
  }

  @Override
  public final void onPostExecute(Result result) {
    if (mActivity != null && mActivity.isFinishing() || 
        mFragment != null && !mFragment.isVisible()) {
      return;
    }

    handleResult(result);

    if (!mExceptionsHandled) {
      throw new RuntimeException("The throwExceptions method must be called in handleResult, to handle possible exceptions occurred in doInBackground()!");
    }
  }

  public abstract Result doInBackground() throws Throwable; 

  public abstract void handleResult(Result result); 

  public abstract void throwExceptions() throws Throwable;

  protected final Throwable getException() {
    mExceptionsHandled = true;
    return mException;
  }
}
