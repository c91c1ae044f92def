/*
 * Singleton that posts and cancels the app's system notifications: the prompts to turn on GPS or
 * Wi-Fi, the Wi-Fi-started notice, and the summary of arrived offers. Each kind uses its own fixed
 * notification ID, so showing one again replaces the earlier copy, and each hide call cancels
 * exactly its matching show. An offer notification carries the offer ids in a PendingIntent that
 * opens MainActivity.
 */
package com.zalvivan.shoployal.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.R;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.ui.MainActivity;
import com.zalvivan.shoployal.util.logs.logging.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
    /**
     * Key of the intent extra that carries the list of offer ids.
     */
    public static final String EXTRA_OFFER_IDS = "offer_id_extra";
    private static final int GPS_NOTIFICATION_ID = 1001;
    private static final int WIFI_NOTIFICATION_ID = 1002;
    private static final int PI_OPEN_OFFER_SCREEN_REQ = 8401;

    private static final int JUST_STARTED_WIFI_NOTIFICATION = 555;

    private static NotificationHelper ourInstance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return ourInstance;
    }

    private NotificationHelper() {

    }

    /**
     * Despite its name, it only writes the text to the debug log; the context is not used.
     */
    public void showUniqueDebugNotification(Context context, String text) {
        Log.d(text);
    }

    /**
     * Tapping the notification opens the system location settings. The GPS and Wi-Fi prompts both
     * use request code 0, but their intent actions differ, so their PendingIntents stay separate.
     */
    public void showNoGpsNotification(Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(context.getString(R.string.please_turn_gps_on))
                        .setContentText(context.getString(R.string.turn_on_gps_notification));
        Intent resultIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(GPS_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Cancelling by the same ID used in showNoGpsNotification; cancelling when nothing is shown
     * has no effect.
     */
    public void hideNoGpsNotification(Context context) {
        if (Context.NOTIFICATION_SERVICE != null) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
            nMgr.cancel(GPS_NOTIFICATION_ID);
        }
    }


    /**
     * Same pattern as the GPS prompt, but tapping opens Wi-Fi settings and it uses its own ID.
     */
    public void showNoWifiNotification(Context context) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(context.getString(R.string.please_turn_wifi_on))
                        .setContentText(context.getString(R.string.turn_on_wifi_notification));
        Intent resultIntent = new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS );
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(WIFI_NOTIFICATION_ID, mBuilder.build());
    }

    public void hideNoWifiNotification(Context context) {
        if (Context.NOTIFICATION_SERVICE != null) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
            nMgr.cancel(WIFI_NOTIFICATION_ID);
        }
    }

    /**
     * An empty list posts nothing, and a null list throws here. The notification is built with the
     * application context, not an activity's.
     */
    public void showOffers(List<Offer> offers) {
        if (offers.size() > 0) {
            NotificationHelper.getInstance().showNotification(offers, ApplicationObject.applicationContext);
        }
    }

    /**
     * MainActivity can tell this launch apart by its action. The id list is stored as
     * Serializable, which works because getOfferIds builds an ArrayList. Request code 123 with
     * FLAG_CANCEL_CURRENT discards any earlier PendingIntent, so tapping always delivers the
     * newest ids.
     */
    private PendingIntent getOffersScreenOpenPendingIntent(Context context, List<Integer> offerIds ) {
        Intent intent = new Intent( context, MainActivity.class );

        intent.setAction(MainActivity.ACTION_OFFER_ARRIVED);

        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
        intent.addFlags( Intent.FLAG_FROM_BACKGROUND );

        intent.putExtra( EXTRA_OFFER_IDS, (Serializable) offerIds );

        return PendingIntent.getActivity(
                context,
                123,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }


    /**
     * The title is formatted with the count and a plural suffix, e.g. 3 offers gives 3 and "s",
     * while 1 offer gives 1 and "". The fixed ID 5555 makes a new batch replace the previous
     * notification. Auto-cancel removes it once tapped. Any exception is logged and swallowed, so
     * a failure never reaches the caller.
     */
    private void showNotification(List<Offer> offers, Context context) {
        try {
            int offerCount = offers.size();
            List<Integer> offerIds = getOfferIds(offers);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.app_icon)
                            .setContentTitle(
                                    context.getString(R.string.you_have_x_offer_notification,
                                            offerCount, offerCount > 1 ? "s" : ""))
                            .setContentText(context.getString(R.string.app_name))
                            .setAutoCancel(true);

            mBuilder.setContentIntent( getOffersScreenOpenPendingIntent( context, offerIds ));

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(5555, mBuilder.build());
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("notification error" + e);
        }
    }

    /**
     * A null list gives null; otherwise the ids come out in the same order as the offers.
     */
    private List<Integer> getOfferIds(List<Offer> offers) {
        List<Integer> result = null;

        if( offers == null ) {
            result = null;
        } else {
            result = new ArrayList<Integer>();
            for( Offer off : offers ) {
                result.add( off.id );
            }
        }

        return result;
    }

    /**
     * There is no content intent and no auto-cancel, so this notification stays until
     * hideWeStartedWifi cancels it.
     */
    public void showWeStartedWifi( Context context ) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder( context )
                        .setSmallIcon( R.drawable.app_icon )
                        .setContentTitle( context.getString( R.string.app_name ) )
                        .setContentText( context.getString( R.string.just_turned_wifi_on) );

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        mNotifyMgr.notify( JUST_STARTED_WIFI_NOTIFICATION, mBuilder.build() );
    }

    public void hideWeStartedWifi( Context context ) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService( ns );
        nMgr.cancel( JUST_STARTED_WIFI_NOTIFICATION );
    }
}
