/*
 * Uploads stored transition records and deletes each one from the database once its upload
 * succeeds. onHandleIntent records the sync time and loads every stored transition. startSync then
 * sends each record to the TransitionManager.Json call for its type, and a failed upload leaves
 * the record in place for a later run.
 */
package com.zalvivan.shoployal.service;

import android.app.IntentService;
import android.content.Intent;

import com.zalvivan.shoployal.bl.TransitionManager;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.util.TransitionServiceHelper;
import com.zalvivan.shoployal.util.logs.logging.Log;

import java.util.List;

public class TransitionSyncService extends IntentService {
	/**
	 * Holds the list loaded in onHandleIntent; startSync reads it.
	 */
	List<TransitionSync> transitions;

	public TransitionSyncService() {
		super("hi");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The sync time is recorded before the upload starts, so it is saved even if the uploads
		// fail.
		TransitionServiceHelper.saveLastSyncTime();

		transitions = DbManager.getInstance().getAllTransition();
		startSync();
	}

	private void startSync() {
		// A null list skips the sync, including its closing log line.
		if (transitions != null) {
			Log.d("start sync with " + transitions.size() + " elements");
			for (TransitionSync transition : transitions) {
				syncTransition(transition);
			}

			// The list is read again here, so this count shows how many records were not deleted.
			Log.d("sync finished, db element count: " + DbManager.getInstance().getAllTransition().size());
		}
	}

	private void syncTransition(TransitionSync transition) {
		boolean success;
		// Each case sends the record to its upload call and passes the result on; a type with no
		// case leaves its record stored.
		switch (transition.transitionType) {
			case EXIT:
				success = TransitionManager.Json.exitTransition(transition);
				deleteDatabaseEntryByJsonSuccess(success, transition);
				break;
			case ENTER:
				success = TransitionManager.Json.enterTransition(transition);
				deleteDatabaseEntryByJsonSuccess(success, transition);
				break;
			case WIFI:
				success = TransitionManager.Json.wifiTransition(transition);
				deleteDatabaseEntryByJsonSuccess(success, transition);
				break;
			case GPS_DROP:
				success = TransitionManager.Json.gpsDroppedTransition(transition);
				deleteDatabaseEntryByJsonSuccess(success, transition);
				break;
			case GPS_SWITCH_OFF:
				success = TransitionManager.Json.gpsSwitchedOff(transition);
				deleteDatabaseEntryByJsonSuccess(success, transition);
				break;
		}
	}

	private void deleteDatabaseEntryByJsonSuccess(boolean success, TransitionSync transition) {
		if (success) {
			DbManager.getInstance().deleteTransitionById(transition.transitionId);
		}
	}
}
