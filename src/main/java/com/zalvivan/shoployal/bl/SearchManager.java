/*
 * The search runs on a SimpleBaseTask. onPreExecute is called on the caller's thread before the
 * task starts, and the server query and any database fallback run in doInBackGround. The callback
 * then gets either the result list through onDataArrived or the exception through onError.
 */
package com.zalvivan.shoployal.bl;

import com.zalvivan.shoployal.bc.JsonConnector;
import com.zalvivan.shoployal.bl.db.DbManager;
import com.zalvivan.shoployal.bo.JsonResponse.JsonFindResponse;
import com.zalvivan.shoployal.ui.interfaces.PreparedDataCallback;
import com.zalvivan.shoployal.util.JsonResponseHelper;
import com.zalvivan.shoployal.util.SimpleBaseTask;

import java.util.List;

/**
 * Keyword search: the server's findByKeyword, with the locally stored shops as the fallback when
 * the server gives no usable result.
 */
public class SearchManager {

    private static SearchManager ourInstance = new SearchManager();

    public static SearchManager getInstance() {
        return ourInstance;
    }

    private SearchManager() {
    }

    public void search(final PreparedDataCallback<List<JsonFindResponse.SearchResult>> callback, final String keyword,
                       final boolean onlyWithMyLoyaltyLevel) {
        callback.onPreExecute();

        new SimpleBaseTask() {
            private List<JsonFindResponse.SearchResult> result;

            @Override
            public void doInBackGround() throws Exception {
                // An exception thrown by this call skips the check below, so the database fallback
                // is reached only for a response that fails the validity check.
                JsonFindResponse response = JsonConnector.getInstance().findByKeyword(keyword, onlyWithMyLoyaltyLevel);

                if (JsonResponseHelper.isFindResultValid(response)) {
                    result = response.searchResult;
                } else {
                    // The local search gets only the keyword, so onlyWithMyLoyaltyLevel has no
                    // effect on the fallback result.
                    result = DbManager.getInstance().searchShops(keyword);
                }
            }

            @Override
            public void onResult() {
                // result holds whichever source doInBackGround used; the callback cannot tell the
                // two apart.
                callback.onDataArrived(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onAfterAll() {

            }
        }.executeTask();
    }
}
