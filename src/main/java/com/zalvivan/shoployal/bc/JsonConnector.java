/*
 * Builds JSON-RPC calls to a backend split into module paths (users, categories, shops, offers,
 * favorites, watchlist, geofence and a root path), and turns each reply into a typed response
 * object. Callers get the one shared instance through getInstance, which also loads the auth token
 * from UserManager while none is cached. Every public call takes the same path: a module helper
 * creates the request for a method name, attaches the cached token where that helper does so, the
 * call adds its own parameters, and execute deserializes the reply using a Type captured from an
 * anonymous TypeReference. Apart from getRequest rewrapping setup errors, failures pass to the
 * caller as IOException, JsonRpcException or JSONException, and nothing here retries.
 */
package com.zalvivan.shoployal.bc;

import com.zalvivan.shoployal.bl.UserManager;
import com.zalvivan.shoployal.bo.JsonResponse.JsonAuthTokenResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonCategoriesResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonFavoritesListResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonFindResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonIsSyncNeededResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonMyLoyaltiesResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonOffersListResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonPreferedCategoriesResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonPreferedShopResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonSimpleShopResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonStatusResponse;
import com.zalvivan.shoployal.bo.JsonResponse.JsonWatchlistResponse;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.bo.WatchlistItemType;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.ListHelper;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import jsonrpc.JsonRpcException;
import jsonrpc.JsonRpcRequest;

import org.json.JSONException;

public class JsonConnector
{

    /**
     * Parameter keys written into request bodies. Several are reused across modules;
     * PARAM_SHOP_ID, for example, serves shops, favorites and geofence calls, so changing one
     * value changes every call that uses it.
     */
    private static final String PARAM_SERVER = "server";
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    private static final String PARAM_AGE = "age";
    private static final String PARAM_GENDER = "gender";
    private static final String PARAM_DEVICE_NUMBER = "device_number";
    private static final String PARAM_PREFERED_SHOPS = "preferedShops";
    private static final String PARAM_PREFERED_CATEGORIES = "preferedCategories";
    private static final String PARAM_CATEGORY_ID = "category_id";
    private static final String PARAM_LANGUAGE = "language";
    private static final String PARAM_SHOP_ID = "shopId";
    private static final String PARAM_KEYWORD = "keyword";
    private static final String PARAM_COORDINATES = "coordinates";
    private static final String PARAM_ID = "id";
    private static final String PARAM_ITEM_TYPE = "itemType";
    private static final String PARAM_OFFER_ID = "offerId";
    private static final String PARAM_TIMESTAMP = "timeStamp";
    private static final String PARAM_LEVEL = "level";
    private static final String PARAM_LAST_SYNC = "lastSync";
    private static final String PARAM_AUTH_TOKEN = "authToken";
    private static final String PARAM_REEDEM_CODE = "redeemCode";
    private static final String PARAM_WIFI_AUTO_STATE = "state";

    /**
     * Sent only by findByKeyword, carrying its boolean flag.
     */
    private static final String PARAM_ONLY_WITH_MY_LOYALTY_LEVEL = "onlyWithMyLoyalityLevel";

    /**
     * Each module request appends a path such as "/users" or "/offers" to this base. The system
     * property shoployal.backend.url sets it, e.g. to the stand-in backend in stubs/.
     */
    private static final String URL_BASE = System.getProperty( "shoployal.backend.url", "https://backend.example/api" );

    // Methods
    private static final String METHOD_RESTORE = "restore";
    /**
     * Server-side method names. The public method that uses a name pairs it with a module path, so
     * a name's grouping here does not show its path: getMyLoyalties, setAutoWifiState and
     * setServer all go to the users path.
     */
    private static final String METHOD_REGISTER_NEW_USER = "registerNewUser";
    private static final String METHOD_DELETE_USER = "deleteUser";
    private static final String METHOD_CHANGE_USER_DATA = "changeUserData";
    private static final String METHOD_SET_SERVER = "setServer";

    private static final String METHOD_GET_CATEGORIES = "getCategories";
    private static final String METHOD_GET_PREFERED_CATEGORIES = "getPreferedCategories";
    private static final String METHOD_SET_PREFERED_CATEGORIES = "setPreferedCategories";

    /**
     * The string value is what the server receives. Here, and for shop by id, my offers and
     * geofence enter, it carries a version suffix that the constant name omits.
     */
    private static final String METHOD_GET_SHOPS = "getShopsV2";
    private static final String METHOD_GET_PREFERED_SHOP = "getPreferedShop";
    private static final String METHOD_GET_SHOP_BY_ID = "getShopByIdV2";
    private static final String METHOD_SET_PREFERED_SHOPS = "setPreferedShops";

    private static final String METHOD_FIND_BY_KEYWORD = "findByKeyword";

    private static final String METHOD_GET_MY_OFFERS = "getMyOffersV4";
    private static final String METHOD_GET_COMMON_OFFERS = "getCommonOffers";
    private static final String METHOD_GET_MY_LOYALTIES = "getMyLoyalties";

    private static final String METHOD_GET_WATCHLIST = "getWatchlist";
    private static final String METHOD_ADD_TO_WATCHLIST = "addToWatchlist";
    private static final String METHOD_DELETE_FROM_WATCHLIST = "deleteFromWatchlist";

    private static final String METHOD_GET_FAVORITES_LIST = "getFavoritesList";
    private static final String METHOD_ADD_TO_FAVORITES = "addToFavorites";
    private static final String METHOD_DELETE_FROM_FAVORITES = "deleteFromFavorites";

    private static final String METHOD_GEOFENCE_TRANSITION_ENTER = "geofenceTransitionEnterV2";
    private static final String METHOD_GEOFENCE_TRANSITION_EXIT = "geofenceTransitionExit";
    private static final String METHOD_ON_WIFI_STRENGTH_REACHED = "onWifiStrengthReached";
    private static final String METHOD_GPS_DROPPED = "gpsDropped";
    private static final String METHOD_GPS_SWITCHED_OFF = "gpsSwitchedOffByUser";

    private static final String METHOD_ON_OFFER_ACCEPTED = "onOfferAccepted";
    private static final String METHOD_ON_OFFER_DECILINED = "onOfferDeclined";
    private static final String METHOD_REDEEM = "redeem";

    private static final String METHOD_IS_SYNC_NEEDED = "isSyncNeeded";

    private static final String METHOD_AUTO_WIFI_STATE = "setAutoWifiState";
    
    /**
     * Sent to the geofence path with a shop id, and its reply is read as a bare Integer rather
     * than a response object.
     */
    private static final String METHOD_GET_MAX_TRY_NUMBER = "getMaxTryNumber";

    /**
     * getInstance creates this on first use and keeps it for the life of the process. Because the
     * constructor is private, this is the only instance.
     */
    private static JsonConnector mInstance;
    /**
     * Cached token that is added as the authToken parameter. It is read from UserManager only
     * while it is null, so once set, a newer token stored in UserManager is never picked up here.
     */
    private String authToken;

    /**
     * Creates the instance on the first call and tries to fill a missing token on every call.
     */
    public static JsonConnector getInstance()
    {
        if ( mInstance == null )
        {
            mInstance = new JsonConnector();
        }
        // Must run after the instance exists, because refreshTokenFromPreferences reads
        // mInstance's field. Running it first would dereference null on the very first call.
        refreshTokenFromPreferences();
        return mInstance;
    }

    private JsonConnector()
    {
    }

    // Request

    private static void refreshTokenFromPreferences()
    {

        // Only a null token triggers a lookup. If UserManager also returns null, the lookup simply
        // repeats on the next getInstance call.
        if ( mInstance.authToken == null )
        {
            mInstance.authToken = UserManager.getInstance().getAuthToken();
        }
    }

    /**
     * Builds the raw request for a full URL and method name. Any exception from parsing the URI or
     * constructing the request is printed and replaced by a bare IOException with no message or
     * cause, so callers can only tell that setup failed.
     */
    private JsonRpcRequest getRequest( String url, String method ) throws IOException
    {
        try
        {
            // Every request built in this class passes true as the third constructor argument.
            return new JsonRpcRequest( new URI( url ), method, true );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Mutates the given request and returns the same object, so the module helpers can chain it
     * inline. The token sent is whatever is cached at call time, which may be null if none was
     * ever loaded.
     */
    private JsonRpcRequest getAuthTokenIncludedRequest( JsonRpcRequest request )
    {
        request.setParameter( PARAM_AUTH_TOKEN, authToken );
        return request;
    }

    /**
     * Only the users path makes the token optional. restore, registerNewUser and deleteUser pass
     * false and send device_number instead, while changeUserData, getMyLoyalties, setAutoWifiState
     * and setServer pass true.
     */
    private JsonRpcRequest getUsersModuleRequest( String method, boolean isIncludeAuthToken ) throws IOException
    {
        // With the property unset, the URL is the default base followed by /users. The base is
        // read once when the class loads, so setting the property later has no effect.
        JsonRpcRequest request = getRequest( URL_BASE + "/users", method );
        if ( isIncludeAuthToken )
        {
            request = getAuthTokenIncludedRequest( request );
        }
        return request;

    }

    /**
     * The categories, shops, root, offers, favorites, watchlist and geofence helpers differ only
     * in their path, and each one always attaches the token.
     */
    private JsonRpcRequest getCategoriesModuleRequest( String method ) throws IOException
    {
        return getAuthTokenIncludedRequest( getRequest( URL_BASE + "/categories", method ) );
    }

    private JsonRpcRequest getShopsModuleRequest( String method ) throws IOException
    {
        return getAuthTokenIncludedRequest( getRequest( URL_BASE + "/shops", method ) );
    }

    /**
     * The root path is the base plus a trailing slash; findByKeyword and isSyncNeeded send their
     * calls here.
     */
    private JsonRpcRequest getEmptyNamespaceRequest( String method ) throws IOException
    {
        return getAuthTokenIncludedRequest( getRequest( URL_BASE + "/", method ) );
    }

    private JsonRpcRequest getOffersModuleRequest( String method ) throws IOException
    {
        return getAuthTokenIncludedRequest( getRequest( URL_BASE + "/offers", method ) );
    }

    private JsonRpcRequest getFavoritesRequest( String method ) throws IOException
    {
        return getAuthTokenIncludedRequest( getRequest( URL_BASE + "/favorites", method ) );
    }

    private JsonRpcRequest getWatchlistRequest( String method ) throws IOException
    {
        return getAuthTokenIncludedRequest( getRequest( URL_BASE + "/watchlist", method ) );
    }

    private JsonRpcRequest getGeofenceRequest( String method ) throws IOException
    {
        return getAuthTokenIncludedRequest( getRequest( URL_BASE + "/geofence", method ) );
    }

    private JsonStatusResponse getJsonStatusResponse( JsonRpcRequest request ) throws JsonRpcException, JSONException,
            IOException
    {
        // The empty anonymous subclass is what lets TypeReference capture its type argument.
        // getType then yields JsonStatusResponse as a Type for execute.
        Type jsonType = new TypeReference<JsonStatusResponse>()
        {
        }
                .getType();

        return request.execute( jsonType );
    }

    // Jsoncalls

    //****************************** USERS ************************************************************************************************
    public JsonAuthTokenResponse restore( String device_number ) throws IOException, JsonRpcException, JSONException
    {
        // Sent without the token; the device number and Config.DEVICE_TYPE are the only
        // parameters.
        JsonRpcRequest request = getUsersModuleRequest( METHOD_RESTORE, false );

        request.setParameter( PARAM_DEVICE_NUMBER, device_number );
        request.setParameter( PARAM_DEVICE_TYPE, Config.DEVICE_TYPE );

        Type jsonType = new TypeReference<JsonAuthTokenResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    /**
     * Registers a device without a token and returns the same response type as restore. age,
     * gender and serverType are passed through as strings with no local checks, and the server key
     * used here is the same one setServer sends later.
     */
    public JsonAuthTokenResponse registerNewUser( String device_number, String age, String gender,
                                                  String serverType ) throws IOException, JsonRpcException,
            JSONException
    {
        JsonRpcRequest request = getUsersModuleRequest( METHOD_REGISTER_NEW_USER, false );

        request.setParameter( PARAM_DEVICE_NUMBER, device_number );
        request.setParameter( PARAM_AGE, age );
        request.setParameter( PARAM_GENDER, gender );
        request.setParameter( PARAM_SERVER, serverType );
        request.setParameter( PARAM_DEVICE_TYPE, Config.DEVICE_TYPE );

        Type jsonType = new TypeReference<JsonAuthTokenResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonStatusResponse changeUserData( String age, String gender ) throws IOException, JsonRpcException,
            JSONException
    {
        // Unlike registration, this goes to the users path with the token, and sends only age and
        // gender.
        JsonRpcRequest request = getUsersModuleRequest( METHOD_CHANGE_USER_DATA, true );

        request.setParameter( PARAM_AGE, age );
        request.setParameter( PARAM_GENDER, gender );

        return getJsonStatusResponse( request );
    }

    public JsonStatusResponse deleteUser( String device_number ) throws IOException, JsonRpcException, JSONException
    {
        // Sent without the token, so the device number alone selects the account.
        JsonRpcRequest request = getUsersModuleRequest( METHOD_DELETE_USER, false );

        request.setParameter( PARAM_DEVICE_NUMBER, device_number );

        return getJsonStatusResponse( request );
    }


    //                   ****************************** CATEGORIES ************************************************************************************************

    public JsonCategoriesResponse getCategories( String language ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getCategoriesModuleRequest( METHOD_GET_CATEGORIES );
        // language is sent unchanged; getShopById sends the same key.
        request.setParameter( PARAM_LANGUAGE, language );

        Type jsonType = new TypeReference<JsonCategoriesResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonPreferedCategoriesResponse getPreferedCategories() throws IOException, JsonRpcException, JSONException
    {
        // No parameter besides the token is sent.
        JsonRpcRequest request = getCategoriesModuleRequest( METHOD_GET_PREFERED_CATEGORIES );

        Type jsonType = new TypeReference<JsonPreferedCategoriesResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }


    public JsonStatusResponse setPreferedCategories( ArrayList<Integer> preferedCategories ) throws IOException,
            JsonRpcException, JSONException
    {
        JsonRpcRequest request = getCategoriesModuleRequest( METHOD_SET_PREFERED_CATEGORIES );

        // ListHelper.getStringIdList converts the list before it is sent. The reply is read
        // through executeSpecialRequest with a Class rather than through execute with a Type, and
        // setPreferedShops follows the same pattern.
        request.setParameter( PARAM_PREFERED_CATEGORIES, ListHelper.getStringIdList( preferedCategories ) );
        return request.executeSpecialRequest( JsonStatusResponse.class );
    }

    //                   ****************************** SHOPS ************************************************************************************************

    public JsonSimpleShopResponse getShops( String categoryId ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getShopsModuleRequest( METHOD_GET_SHOPS );
        // categoryId travels as a string under category_id to the V2 shops method.
        request.setParameter( PARAM_CATEGORY_ID, categoryId );

        Type jsonType = new TypeReference<JsonSimpleShopResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }


    public JsonPreferedShopResponse getPreferedShop() throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getShopsModuleRequest( METHOD_GET_PREFERED_SHOP );

        Type jsonType = new TypeReference<JsonPreferedShopResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonStatusResponse setPreferedShops( List<Integer> preferedShops ) throws IOException, JsonRpcException,
            JSONException
    {
        JsonRpcRequest request = getShopsModuleRequest( METHOD_SET_PREFERED_SHOPS );
        request.setParameter( PARAM_PREFERED_SHOPS, ListHelper.getStringIdList( preferedShops ) );
        return request.executeSpecialRequest( JsonStatusResponse.class );
    }

    // ****************************** FIND ************************************************************************************************

    public JsonFindResponse findByKeyword( String keyword, boolean onlyWithMyLoyaltyLevel ) throws IOException,
            JsonRpcException, JSONException
    {
        // Sent to the root path rather than a module path. The loyalty flag goes as a boolean, not
        // a string.
        JsonRpcRequest request = getEmptyNamespaceRequest( METHOD_FIND_BY_KEYWORD );

        request.setParameter( PARAM_KEYWORD, keyword );
        request.setParameter( PARAM_ONLY_WITH_MY_LOYALTY_LEVEL, onlyWithMyLoyaltyLevel );
        Type jsonType = new TypeReference<JsonFindResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    //                  ****************************** SHOP BY ID ************************************************************************************************

    public Shop getShopById( String shopId, String language ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getShopsModuleRequest( METHOD_GET_SHOP_BY_ID );
        request.setParameter( PARAM_SHOP_ID, shopId );
        request.setParameter( PARAM_LANGUAGE, language );

        // Unlike the other shop calls, the reply is read directly into a Shop rather than into a
        // response wrapper.
        Type jsonType = new TypeReference<Shop>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    //                  ****************************** OFFERS ************************************************************************************************

    public JsonOffersListResponse getMyOffers( String language, String coordinates ) throws IOException,
            JsonRpcException, JSONException
    {
        // Both arguments are sent as the caller built them to the V4 offers method; nothing here
        // checks the coordinates format.
        JsonRpcRequest request = getOffersModuleRequest( METHOD_GET_MY_OFFERS );
        request.setParameter( PARAM_LANGUAGE, language );
        request.setParameter( PARAM_COORDINATES, coordinates );

        Type jsonType = new TypeReference<JsonOffersListResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonWatchlistResponse getWatchlist() throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getWatchlistRequest( METHOD_GET_WATCHLIST );

        Type jsonType = new TypeReference<JsonWatchlistResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonStatusResponse addToWatchlist( String id, WatchlistItemType itemType ) throws IOException,
            JsonRpcException, JSONException
    {
        JsonRpcRequest request = getWatchlistRequest( METHOD_ADD_TO_WATCHLIST );

        request.setParameter( PARAM_ID, id );
        // itemType must not be null, because toString is called before the request is sent, so a
        // null throws NullPointerException here.
        request.setParameter( PARAM_ITEM_TYPE, itemType.toString() );
        return getJsonStatusResponse( request );
    }

    public JsonStatusResponse deleteFromWatchlist( String id, WatchlistItemType itemType ) throws IOException,
            JsonRpcException, JSONException
    {
        JsonRpcRequest request = getWatchlistRequest( METHOD_DELETE_FROM_WATCHLIST );

        request.setParameter( PARAM_ID, id );
        // Uses the same key pair as addToWatchlist, so an add and its matching delete send the id
        // and type in the same form.
        request.setParameter( PARAM_ITEM_TYPE, itemType.toString() );
        return getJsonStatusResponse( request );
    }

    public JsonFavoritesListResponse getFavoritesList() throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getFavoritesRequest( METHOD_GET_FAVORITES_LIST );


        Type jsonType = new TypeReference<JsonFavoritesListResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonStatusResponse addToFavorites( String id ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getFavoritesRequest( METHOD_ADD_TO_FAVORITES );

        // The id is sent under the shopId key, and deleteFromFavorites uses the same key.
        request.setParameter( PARAM_SHOP_ID, id );
        return getJsonStatusResponse( request );
    }

    public JsonStatusResponse deleteFromFavorites( String id ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getFavoritesRequest( METHOD_DELETE_FROM_FAVORITES );

        request.setParameter( PARAM_SHOP_ID, id );
        return getJsonStatusResponse( request );

    }

    public JsonMyLoyaltiesResponse getMyLoyalties() throws JsonRpcException, JSONException, IOException
    {
        // Although grouped with the offer calls, this uses the users path with the token included.
        final JsonRpcRequest request = getUsersModuleRequest( METHOD_GET_MY_LOYALTIES, true );
        final Type jsonType = new TypeReference<JsonMyLoyaltiesResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonOffersListResponse getCommonOffers() throws IOException, JsonRpcException, JSONException
    {
        // Sends no filter. The reply shares JsonOffersListResponse with getMyOffers and
        // geofenceTransitionEnter.
        JsonRpcRequest request = getOffersModuleRequest( METHOD_GET_COMMON_OFFERS );
        Type jsonType = new TypeReference<JsonOffersListResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonStatusResponse onOfferAccepted( String offerId ) throws IOException, JsonRpcException, JSONException
    {
        // Accept, decline and redeem all send offerId to the offers path and read back only a
        // status.
        JsonRpcRequest request = getOffersModuleRequest( METHOD_ON_OFFER_ACCEPTED );

        request.setParameter( PARAM_OFFER_ID, offerId );
        return getJsonStatusResponse( request );
    }

    public JsonStatusResponse onOfferDecilined( String offerId ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getOffersModuleRequest( METHOD_ON_OFFER_DECILINED );

        request.setParameter( PARAM_OFFER_ID, offerId );
        return getJsonStatusResponse( request );
    }

    public JsonStatusResponse redeem( String offerId, String redeemCode ) throws IOException, JsonRpcException,
            JSONException
    {
        JsonRpcRequest request = getOffersModuleRequest( METHOD_REDEEM );

        request.setParameter( PARAM_OFFER_ID, offerId );
        // The redeem code is sent alongside the offer id, and no local check is made on either
        // value.
        request.setParameter( PARAM_REEDEM_CODE, redeemCode );

        return getJsonStatusResponse( request );
    }

    public JsonOffersListResponse geofenceTransitionEnter( TransitionSync transitionSync ) throws IOException,
            JsonRpcException, JSONException
    {
        // Entering a geofence is the only transition call that returns offers rather than a
        // status. It sends the shop id and timestamp taken from the TransitionSync.
        JsonRpcRequest request = getGeofenceRequest( METHOD_GEOFENCE_TRANSITION_ENTER );
        request.setParameter( PARAM_SHOP_ID, transitionSync.shopId );
        request.setParameter( PARAM_TIMESTAMP, transitionSync.timeStamp );

        Type jsonType = new TypeReference<JsonOffersListResponse>()
        {
        }
                .getType();

        return request.execute( jsonType );

    }

    public JsonStatusResponse geofenceTransitionExit( TransitionSync transitionSync ) throws IOException,
            JsonRpcException, JSONException
    {
        JsonRpcRequest request = getGeofenceRequest( METHOD_GEOFENCE_TRANSITION_EXIT );
        request.setParameter( PARAM_SHOP_ID, transitionSync.shopId );
        request.setParameter( PARAM_TIMESTAMP, transitionSync.timeStamp );
        // extra is optional; when it is null, the coordinates key is left out of the request
        // entirely.
        if ( transitionSync.extra != null )
        {
            request.setParameter( PARAM_COORDINATES, transitionSync.extra );
        }

        return getJsonStatusResponse( request );
    }

    public JsonStatusResponse onWifiStrengthReached( TransitionSync transitionSync ) throws IOException,
            JsonRpcException, JSONException
    {
        JsonRpcRequest request = getGeofenceRequest( METHOD_ON_WIFI_STRENGTH_REACHED );
        request.setParameter( PARAM_SHOP_ID, transitionSync.shopId );
        // Adds the level reached to the shop id and timestamp.
        request.setParameter( PARAM_LEVEL, transitionSync.level );
        request.setParameter( PARAM_TIMESTAMP, transitionSync.timeStamp );

        return getJsonStatusResponse( request );
    }

    public JsonStatusResponse onGpsDropped( TransitionSync transitionSync ) throws IOException, JsonRpcException,
            JSONException
    {
        JsonRpcRequest request = getGeofenceRequest( METHOD_GPS_DROPPED );
        // Only the timestamp is read from transitionSync and its shopId is not sent, the same as
        // in onGpsSwitchedOff.
        request.setParameter( PARAM_TIMESTAMP, transitionSync.timeStamp );

        return getJsonStatusResponse( request );

    }

    public JsonStatusResponse onGpsSwitchedOff( TransitionSync transitionSync ) throws IOException, JsonRpcException,
            JSONException
    {
        JsonRpcRequest request = getGeofenceRequest( METHOD_GPS_SWITCHED_OFF );
        request.setParameter( PARAM_TIMESTAMP, transitionSync.timeStamp );

        return getJsonStatusResponse( request );
    }

    public JsonIsSyncNeededResponse isSyncNeeded( long timeStamp ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getEmptyNamespaceRequest( METHOD_IS_SYNC_NEEDED );
        // The long timestamp goes under lastSync to the root path.
        request.setParameter( PARAM_LAST_SYNC, timeStamp );

        Type jsonType = new TypeReference<JsonIsSyncNeededResponse>()
        {
        }
                .getType();
        return request.execute( jsonType );
    }

    public JsonStatusResponse setAutoWifiState( boolean state ) throws IOException,
            JsonRpcException, JSONException
    {
        JsonRpcRequest request = getUsersModuleRequest( METHOD_AUTO_WIFI_STATE, true );
        request.setParameter( PARAM_WIFI_AUTO_STATE, state );
        // Builds the status type inline instead of calling getJsonStatusResponse; the result is
        // the same execute call. state is sent as a boolean under the key state.
        return request.execute( new TypeReference<JsonStatusResponse>()
        {
        }
                .getType() );
    }

    public JsonStatusResponse setServer( String server ) throws IOException,
            JsonRpcException, JSONException
    {
        JsonRpcRequest request = getUsersModuleRequest( METHOD_SET_SERVER, true );
        // Sends the same server key as registerNewUser, but here for an existing user and with the
        // token.
        request.setParameter( PARAM_SERVER, server );
        return request.execute( new TypeReference<JsonStatusResponse>()
        {
        }
                .getType() );
    }
    
    
    public Integer getMaxTryNumber( String shopId ) throws IOException, JsonRpcException, JSONException
    {
        JsonRpcRequest request = getGeofenceRequest( METHOD_GET_MAX_TRY_NUMBER );
        request.setParameter( PARAM_SHOP_ID, shopId );

        // A TypeReference of Integer gives the plain Integer type, so the reply is read as a
        // single number rather than a response object.
        Type jsonType = new TypeReference<Integer>(){}.getType();
        return request.execute( jsonType );
    }

}
