package com.zalvivan.shoployal.util;

import android.os.AsyncTask;

/**
 * Runs doInBackGround off the main thread, then on the main thread either onResult, or onError
 * with the exception the background step threw, and after either of them onAfterAll.
 */
public abstract class SimpleBaseTask extends AsyncTask<Void, Void, Void> {

	private Exception exception;

	@Override
	protected Void doInBackground(Void... params) {
		try {
			doInBackGround();
		} catch (Exception e) {
			exception = e;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		if (exception == null) {
			onResult();
		} else {
			onError(exception);
		}

		onAfterAll();
	}

	/**
	 * Runs on the thread pool rather than the serial executor, so a task that keeps looping does
	 * not hold back every other task.
	 */
	public void executeTask() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public abstract void doInBackGround() throws Exception;

	public abstract void onResult();

	public abstract void onError(Exception e);

	public abstract void onAfterAll();
}
