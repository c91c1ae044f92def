/*
 * Reply to a sync check: a status flag plus a time that BasicDataSyncService saves as the last
 * sync time.
 */
package com.zalvivan.shoployal.bo.JsonResponse;

public class JsonIsSyncNeededResponse {
    public boolean status;
    public long time;
}
