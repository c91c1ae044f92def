/*
 * Holds the table names, column names and the CREATE and DROP statements for six tables: offers,
 * shop, category, transition, favorites and items. Each CREATE string is assembled from the name
 * constants, so the schema text and every column constant always spell a column the same way.
 * Every table has an integer primary key column named id. Fields declared in an interface are
 * implicitly public, static and final, so these are compile-time constants shared by any
 * implementer.
 */
package com.zalvivan.shoployal.bl.db;

public interface IDbConstants {

    //Tables
    String TABLE_NAME_OFFER = "offers";
    String TABLE_NAME_SHOP = "shop";
    String TABLE_NAME_CATEGORY = "category";
    String TABLE_NAME_TRANSITION = "transition";
    String TABLE_NAME_FAVORITES = "favorites";
    String TABLE_NAME_ITEMS = "items";

    //Columns
    String TRANSITION_COLUMN_ID = "id";
    String TRANSITION_COLUMN_TYPE = "type";
    String TRANSITION_COLUMN_TIMESTAMP = "timestamp";
    String TRANSITION_COLUMN_LEVEL = "level";
    String TRANSITION_COLUMN_SHOP_ID = "shop_id";
    String TRANSITION_COLUMN_EXTRA = "extra";

    String SHOP_COLUMN_ID = "id";
    String SHOP_COLUMN_NAME = "name";
    String SHOP_COLUMN_DESCRIPTION = "description";
    String SHOP_COLUMN_LONGITUDE = "longitude";
    String SHOP_COLUMN_LATITUDE = "latitude";
    String SHOP_COLUMN_RADIUS = "radius";
    String SHOP_COLUMN_WIFI_STRENGTH = "wifi_strength";
    /**
     * The constant is spelled LOYALITY, but the column text is "loyalty", the same as the
     * favorites loyalty column.
     */
    String SHOP_COLUMN_LOYALITY = "loyalty";
    String SHOP_COLUMN_TIME_IN_RANGE = "time_in_range";
    String SHOP_COLUMN_WIFI_MAC = "wifi_mac";
    String SHOP_COLUMN_ZIP = "zip";
    String SHOP_COLUMN_STREAT = "streat";
    String SHOP_COLUMN_COUNTRY = "country";
    String SHOP_COLUMN_CATEGORY = "category";
    String SHOP_COLUMN_PIN_TYPE = "pinType";

    String CATEGORY_COLUMN_ID = "id";
    String CATEGORY_NAME = "name";
    String CATEGORY_PARENT_ID = "parentId";

    String OFFER_COLUMN_ID = "id";
    String OFFER_COLUMN_CONTENT_ID = "contentID";
    String OFFER_COLUMN_CONTENT_TYPE = "offerType";
    String OFFER_COLUMN_DESCRIPTION = "description";
    String OFFER_COLUMN_REQUIRED_LOYALITY_LEVEL = "requiredLoyaltyLevel";
    String OFFER_COLUMN_DATE = "date";
    String OFFER_COLUMN_EXPIRATION_TIME = "expirationTime";
    String OFFER_COLUMN_COUPON = "cupon";
    String OFFER_COLUMN_COUPON_TYPE = "cuponType";
    String OFFER_COLUMN_DISCOUNT = "discount";
    String OFFER_COLUMN_SHOP_ID = "shopId";
    String OFFER_COLUMN_NAME = "name";

    String FAVORITES_COLUMN_ID = "id";
    String FAVORITES_COLUMN_NAME = "name";
    String FAVORITES_COLUMN_DATE_ADDED = "dateAdded";
    String FAVORITES_COLUMN_LOYALTY = "loyalty";

    String ITEMS_COLUMN_ID = "id";
    String ITEMS_COLUMN_NAME = "name";
    String ITEMS_COLUMN_DETAILS = "detaiils";
    String ITEMS_COLUMN_PRICE = "price";
    String ITEMS_COLUMN_PRICE_WITH_TAX = "priceWithTax";
    String ITEMS_COLUMN_UNIT = "unit";
    String ITEMS_COLUMN_SHOP_NAME = "shopName";

    /**
     * Where a type is followed by "," with no space, as in "shop_id INTEGER,extra TEXT", the
     * statement still parses, because whitespace after a comma is optional.
     */
    public static final String SQL_CREATE_TRANSITION =
      "CREATE TABLE " + TABLE_NAME_TRANSITION + "(" +
        TRANSITION_COLUMN_ID + " INTEGER PRIMARY KEY, " +
        TRANSITION_COLUMN_TYPE + " TEXT, " +
        TRANSITION_COLUMN_TIMESTAMP + " INTEGER, " +
        TRANSITION_COLUMN_LEVEL + " INTEGER, " +
        TRANSITION_COLUMN_SHOP_ID + " INTEGER," +
        TRANSITION_COLUMN_EXTRA + " TEXT)";

    /**
     * IF EXISTS lets this run before the table was ever created without raising an error.
     */
    public static final String SQL_DELETE_TRANSITION = "DROP TABLE IF EXISTS " +  TABLE_NAME_TRANSITION;


    /**
     * Coordinates are REAL. Radius, wifi strength, loyalty, time in range and pin type are
     * INTEGER. Address parts and the category are TEXT.
     */
    public static final String SQL_CREATE_SHOP =
      "CREATE TABLE " + TABLE_NAME_SHOP + "(" +
        SHOP_COLUMN_ID + " INTEGER PRIMARY KEY, " +
        SHOP_COLUMN_NAME + " TEXT, " +
        SHOP_COLUMN_DESCRIPTION + " TEXT, " +
        SHOP_COLUMN_LONGITUDE + " REAL, " +
        SHOP_COLUMN_LATITUDE + " REAL, " +
        SHOP_COLUMN_RADIUS + " INTEGER, " +
        SHOP_COLUMN_WIFI_STRENGTH + " INTEGER, " +
        SHOP_COLUMN_LOYALITY + " INTEGER, " +
        SHOP_COLUMN_TIME_IN_RANGE + " INTEGER, " +
        SHOP_COLUMN_WIFI_MAC + " TEXT, " +
        SHOP_COLUMN_ZIP + " TEXT, " +
        SHOP_COLUMN_STREAT + " TEXT, " +
        SHOP_COLUMN_COUNTRY + " TEXT, " +
        SHOP_COLUMN_CATEGORY + " TEXT," +
        SHOP_COLUMN_PIN_TYPE + " INTEGER )";

    public static final String SQL_DELETE_SHOPS = "DROP TABLE IF EXISTS " + TABLE_NAME_SHOP;


    /**
     * Columns are created in the order id, parentId, name, which differs from the order the
     * constants are declared in. parentId is stored as TEXT.
     */
    public static final String SQL_CREATE_CATEGORY =
      "CREATE TABLE " + TABLE_NAME_CATEGORY + "(" +
        CATEGORY_COLUMN_ID + " INTEGER PRIMARY KEY, " +
        CATEGORY_PARENT_ID + " TEXT, " +
        CATEGORY_NAME + " TEXT )";

    public static final String SQL_DELETE_CATEGORIES = "DROP TABLE IF EXISTS " + TABLE_NAME_CATEGORY;


    /**
     * Date and expiration time are kept as TEXT, and coupon type, discount and shopId as INTEGER.
     * There is no FOREIGN KEY clause, so the schema does not tie shopId to a row in shop.
     */
    public static final String SQL_CREATE_OFFER =
        "CREATE TABLE " + TABLE_NAME_OFFER + "(" +
          OFFER_COLUMN_ID + " INTEGER PRIMARY KEY, " +
          OFFER_COLUMN_CONTENT_ID + " INTEGER, " +
          OFFER_COLUMN_CONTENT_TYPE + " TEXT, " +
          OFFER_COLUMN_DESCRIPTION + " TEXT, " +
          OFFER_COLUMN_REQUIRED_LOYALITY_LEVEL + " INTEGER, " +
          OFFER_COLUMN_DATE + " TEXT, " +
          OFFER_COLUMN_EXPIRATION_TIME + " TEXT, " +
          OFFER_COLUMN_COUPON + " TEXT, " +
          OFFER_COLUMN_COUPON_TYPE + " INTEGER, " +
          OFFER_COLUMN_DISCOUNT + " INTEGER," +
          OFFER_COLUMN_SHOP_ID + " INTEGER," +
          OFFER_COLUMN_NAME + " TEXT)";

    public static final String SQL_DELETE_OFFERS = "DROP TABLE IF EXISTS " + TABLE_NAME_OFFER;


    /**
     * dateAdded is INTEGER, matching the numeric timestamp that Favorite stores.
     */
    public static final String SQL_CREATE_FAVORITES =
      "CREATE TABLE " + TABLE_NAME_FAVORITES + " (" +
        FAVORITES_COLUMN_ID + " INTEGER PRIMARY KEY, " +
        FAVORITES_COLUMN_NAME + " TEXT, " +
        FAVORITES_COLUMN_DATE_ADDED + " INTEGER, " +
        FAVORITES_COLUMN_LOYALTY + " INTEGER)";

    public static final String SQL_DELETE_FAVORITES = "DROP TABLE IF EXISTS " + TABLE_NAME_FAVORITES;

    /**
     * Both prices are REAL. The shop is recorded by its name text, not by a shop id.
     */
    public static final String SQL_CREATE_ITEMS =
      "CREATE TABLE " + TABLE_NAME_ITEMS + " (" +
        ITEMS_COLUMN_ID + " INTEGER PRIMARY KEY, " +
        ITEMS_COLUMN_NAME + " TEXT, " +
        ITEMS_COLUMN_DETAILS + " TEXT, " +
        ITEMS_COLUMN_PRICE + " REAL, " +
        ITEMS_COLUMN_PRICE_WITH_TAX + " REAL, " +
        ITEMS_COLUMN_UNIT + " TEXT, " +
        ITEMS_COLUMN_SHOP_NAME + " TEXT)";

      public static final String SQL_DELETE_ITEMS = "DROP TABLE IF EXISTS " + TABLE_NAME_ITEMS;
}
