/*
 * Keeps the app's local SQLite copy of shops, categories, offers, favorites, items and pending
 * transition records, reached through one lazily created instance tied to the application context.
 * Each writer compiles one INSERT OR REPLACE statement per call and rebinds it for every object
 * inside a single transaction, so a row whose key already exists is overwritten rather than
 * duplicated. Each reader scans a whole table with a cursor and maps every row back to a business
 * object through a matching private getter that looks columns up by the names in IDbConstants. A
 * shop's category list is stored as Gson JSON text, and a category tree is flattened into rows
 * that point at their parent id. Shop, category and transition writes call DbExportHelper.export
 * once their transaction has ended.
 */
package com.zalvivan.shoployal.bl.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zalvivan.shoployal.ApplicationObject;
import com.zalvivan.shoployal.bo.Category;
import com.zalvivan.shoployal.bo.Favorite;
import com.zalvivan.shoployal.bo.Item;
import com.zalvivan.shoployal.bo.JsonResponse.JsonFindResponse;
import com.zalvivan.shoployal.bo.Offer;
import com.zalvivan.shoployal.bo.OfferType;
import com.zalvivan.shoployal.bo.Shop;
import com.zalvivan.shoployal.bo.SimpleShop;
import com.zalvivan.shoployal.bo.TransitionSync;
import com.zalvivan.shoployal.bo.db.DbCategory;
import com.zalvivan.shoployal.util.Config;
import com.zalvivan.shoployal.util.DbExportHelper;
import com.zalvivan.shoployal.util.TransitionHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing IDbConstants lets the table names, column names and create or drop SQL be used
 * unqualified throughout the class.
 */
public class DbManager extends SQLiteOpenHelper implements IDbConstants {
    /**
     * Holds the single shared helper, created on the first getInstance call and reused afterwards.
     */
    private static DbManager instance = null;
    /**
     * One Gson instance serves both directions of the shop category conversion, writing in
     * saveSimpleShop and reading in getShopFromCursor.
     */
    private Gson gson = new Gson();

    /**
     * Synchronized on the class so that concurrent first calls construct only one helper; it
     * relies on ApplicationObject.applicationContext already being set when it first runs.
     */
    public synchronized static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager(ApplicationObject.applicationContext);
        }

        return instance;
    }

    /**
     * Private so instances come only from getInstance; Config's name and version decide which
     * database file is opened and whether onUpgrade runs.
     */
    private DbManager(Context context) {
        super(context, Config.DATABASE_NAME, null, Config.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names such as streat are repeated literally in the insert statements, so a rename
        // must change them and IDbConstants.
        db.execSQL(SQL_CREATE_SHOP);
        db.execSQL(SQL_CREATE_CATEGORY);
        db.execSQL(SQL_CREATE_OFFER);
        db.execSQL(SQL_CREATE_TRANSITION);
        db.execSQL(SQL_CREATE_FAVORITES);
        // The detaiils spelling is shared by this table and saveItems, so both must match.
        db.execSQL(SQL_CREATE_ITEMS);
    }

    /**
     * Runs when Config.DATABASE_VERSION is newer than the version stored in the file, and drops
     * every table before recreating it, so any version bump discards all local rows until later
     * saves refill them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_SHOPS);
        db.execSQL(SQL_DELETE_CATEGORIES);
        db.execSQL(SQL_DELETE_OFFERS);
        db.execSQL(SQL_DELETE_TRANSITION);
        db.execSQL(SQL_DELETE_FAVORITES);
        db.execSQL(SQL_DELETE_ITEMS);
        // Recreating through onCreate keeps the schema in one place, so a table added there also
        // needs a matching drop statement in this method.
        onCreate(db);
    }

    // ######## shop table methods ##########
    public void saveShops(List<SimpleShop> shops) {
        SQLiteDatabase db = getWritableDatabase();
        // Compiled once and rebound for every shop; the column order here must match bind indexes
        // 1 to 15 in saveSimpleShop.
        final SQLiteStatement sqLiteStatement = db.compileStatement("INSERT OR REPLACE INTO shop(id,name,description,longitude,latitude,radius,"
                + "wifi_strength,loyalty,time_in_range,wifi_mac,zip,streat,country, category, pinType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        // Wrapping the loop in one transaction commits all shops together instead of opening an
        // implicit transaction for each row.
        db.beginTransaction();

        for (SimpleShop shop : shops) {
            saveSimpleShop(sqLiteStatement, shop);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        DbExportHelper.export();
    }

    /**
     * A null where-clause deletes every row in the shop table.
     */
    public void wipeShopTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME_SHOP, null, null);
    }

    // ######## category table methods ##########

    public void saveCategories(List<Category> categories) {
        SQLiteDatabase db = getWritableDatabase();
        // The parentId column holds -1 for top-level categories and the parent's category_id for
        // every other row.
        final SQLiteStatement sqLiteStatement = db.compileStatement("INSERT OR REPLACE INTO category(id,parentId,name) VALUES (?,?,?)");

        db.beginTransaction();
        for (Category category : categories) {
            // Roots are saved with parent -1, then saveSubcategories walks the tree depth first;
            // for example, category 5 with child 7, which has child 9, yields the rows (5,-1),
            // (7,5) and (9,7).
            saveCategory(sqLiteStatement, category, -1);
            saveSubcategories(sqLiteStatement, category);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        DbExportHelper.export();
    }

    public void wipeCategoriesTable() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME_CATEGORY, null, null);
    }

    // ######## transition table methods ##########

    public List<TransitionSync> getAllTransition() {
        // No ordering is requested, so rows come back in whatever order SQLite returns them; an
        // empty table gives an empty list.
        SQLiteDatabase db = getWritableDatabase();
        List<TransitionSync> result = new ArrayList<TransitionSync>();
        Cursor transitionCursor = db.query(TABLE_NAME_TRANSITION, null, null, null, null, null, null);
        if (transitionCursor.moveToFirst()) {
            do {
                result.add(getTransitionByCursor(transitionCursor));
            } while (transitionCursor.moveToNext());
        }
        transitionCursor.close();
        return result;
    }

    /**
     * Columns are found by name, so the table's column order does not matter; the timestamp is
     * read with getInt.
     */
    private TransitionSync getTransitionByCursor(Cursor transitionCursor) {

        TransitionSync transitionSync = new TransitionSync();
        transitionSync.transitionId = transitionCursor.getInt(transitionCursor.getColumnIndex(TRANSITION_COLUMN_ID));
        transitionSync.shopId = transitionCursor.getInt(transitionCursor.getColumnIndex(TRANSITION_COLUMN_SHOP_ID));
        transitionSync.timeStamp = transitionCursor.getInt(transitionCursor.getColumnIndex(TRANSITION_COLUMN_TIMESTAMP));
        // The type column holds the enum name written by insertTransitionChange, which
        // TransitionHelper turns back into a transition type.
        transitionSync.transitionType = TransitionHelper.parseTransitionType(transitionCursor.getString(transitionCursor.getColumnIndex(TRANSITION_COLUMN_TYPE)));
        transitionSync.level = transitionCursor.getInt(transitionCursor.getColumnIndex(TRANSITION_COLUMN_LEVEL));
        transitionSync.extra = transitionCursor.getString(transitionCursor.getColumnIndex(TRANSITION_COLUMN_EXTRA));
        return transitionSync;
    }

    /**
     * Returns true only when at least one row with this id was removed, and false when no row
     * matched.
     */
    public boolean deleteTransitionById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME_TRANSITION, "id=" + id, null) > 0;
    }

    public void insertTransitionChange(TransitionSync transition) {
        SQLiteDatabase db = getWritableDatabase();
        // The id column is not listed, so each row's id is left to the table definition; that
        // value is what getTransitionByCursor later reads into transitionId.
        final SQLiteStatement sqLiteStatement = db.compileStatement("INSERT OR REPLACE INTO transition(type,timestamp,shop_id,level,extra) VALUES (?,?,?,?,?)");
        db.beginTransaction();
        sqLiteStatement.clearBindings();
        // transitionType must be non-null because name() is called on it.
        sqLiteStatement.bindString(1, transition.transitionType.name());
        sqLiteStatement.bindLong(2, transition.timeStamp);
        sqLiteStatement.bindLong(3, transition.shopId);
        sqLiteStatement.bindLong(4, transition.level);
        // A null extra is stored as an empty string, so reading the row back gives "" rather than
        // null.
        sqLiteStatement.bindString(5, transition.extra != null ? transition.extra : "");
        sqLiteStatement.execute();

        db.setTransactionSuccessful();
        db.endTransaction();
        DbExportHelper.export();
    }

    /**
     * Clearing first ensures no value from the previous shop remains bound; nullable text goes
     * through bindString because SQLiteStatement.bindString rejects null.
     */
    private void saveSimpleShop(SQLiteStatement sqLiteStatement, SimpleShop simpleShop) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, simpleShop.shop_id);
        sqLiteStatement.bindString(2, bindString(simpleShop.name));
        sqLiteStatement.bindString(3, bindString(simpleShop.description));
        sqLiteStatement.bindDouble(4, simpleShop.longitude);
        sqLiteStatement.bindDouble(5, simpleShop.latitude);
        sqLiteStatement.bindDouble(6, simpleShop.radius);
        sqLiteStatement.bindDouble(7, simpleShop.wifi_strength);
        sqLiteStatement.bindLong(8, simpleShop.loyalty);
        sqLiteStatement.bindLong(9, simpleShop.timeInRange);
        sqLiteStatement.bindString(10, bindString(simpleShop.wifi_mac));
        sqLiteStatement.bindString(11, bindString(simpleShop.zip));
        sqLiteStatement.bindString(12, bindString(simpleShop.streat));
        sqLiteStatement.bindString(13, bindString(simpleShop.country));
        // The category list is stored as JSON array text, for example ["a","b"], which
        // getShopFromCursor parses back into a List of String.
        sqLiteStatement.bindString(14, gson.toJson(simpleShop.categories));
        sqLiteStatement.bindLong(15, simpleShop.pinType);
        sqLiteStatement.execute();
    }

    /**
     * Each child is saved with its parent's category_id and then recursed into, so grandchildren
     * point at the child rather than at the root; a null sub_categories list ends the recursion.
     */
    private void saveSubcategories(final SQLiteStatement sqLiteStatement, Category category) {
        if (category.sub_categories != null) {
            for (Category sub : category.sub_categories) {
                saveCategory(sqLiteStatement, sub, category.category_id);
                if (sub.sub_categories != null) {
                    saveSubcategories(sqLiteStatement, sub);
                }
            }
        }
    }

    /**
     * parentId is -1 for roots and the enclosing category's id for every nested category.
     */
    private void saveCategory(final SQLiteStatement sqLiteStatement, Category category, int parentId) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, category.category_id);
        sqLiteStatement.bindLong(2, parentId);
        sqLiteStatement.bindString(3, category.name);
        sqLiteStatement.execute();
    }

    /**
     * Reads every shop row and wraps each rebuilt SimpleShop in a Shop; an empty table gives an
     * empty list.
     */
    public ArrayList<Shop> getAllShops() {
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<Shop> result = new ArrayList<Shop>();
        Cursor shopCursor = db.query(TABLE_NAME_SHOP, null, null, null, null, null, null);
        if (shopCursor.moveToFirst()) {
            do {
                result.add(getShopFromCursor(shopCursor));
            } while (shopCursor.moveToNext());
        }
        shopCursor.close();
        return result;
    }

    public ArrayList<JsonFindResponse.SearchResult> searchShops(String keyWord) {
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<JsonFindResponse.SearchResult> result = new ArrayList<JsonFindResponse.SearchResult>();
        // The keyword is bound as a parameter and wrapped in % on both sides, so it matches
        // anywhere in the name; an empty keyword becomes "%%" and matches every shop, and SQLite's
        // LIKE ignores case for ASCII letters.
        Cursor shopCursor = db.rawQuery("SELECT * FROM shop WHERE name like ?", new String[]{"%" + keyWord + "%"});
        if (shopCursor.moveToFirst()) {
            do {
                // Each matching row is rebuilt as a full Shop and then reduced to its search
                // result form.
                result.add(getShopFromCursor(shopCursor).getSearchResult());
            } while (shopCursor.moveToNext());
        }
        shopCursor.close();
        return result;
    }

    /**
     * Returns the categories as a flat list; callers rebuild the hierarchy from parentId, where -1
     * marks a root.
     */
    public List<DbCategory> getAllCategories() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor categoryCursor = db.query(TABLE_NAME_CATEGORY, null, null, null, null, null, null);
        List<DbCategory> result = new ArrayList<DbCategory>();
        if (categoryCursor.moveToFirst()) {
            do {
                result.add(getDbCategoryFromCursor(categoryCursor));
            } while (categoryCursor.moveToNext());
        }
        categoryCursor.close();
        return result;
    }

    /**
     * Fills a SimpleShop column by column and wraps it in a Shop, mirroring the bind order used in
     * saveSimpleShop.
     */
    private Shop getShopFromCursor(Cursor cursor) {
        SimpleShop result = new SimpleShop();
        result.shop_id = cursor.getInt(cursor.getColumnIndex(SHOP_COLUMN_ID));
        result.name = cursor.getString(cursor.getColumnIndex(SHOP_COLUMN_NAME));
        result.latitude = cursor.getDouble(cursor.getColumnIndex(SHOP_COLUMN_LATITUDE));
        result.longitude = cursor.getDouble(cursor.getColumnIndex(SHOP_COLUMN_LONGITUDE));
        result.loyalty = cursor.getInt(cursor.getColumnIndex(SHOP_COLUMN_LOYALITY));
        result.radius = cursor.getInt(cursor.getColumnIndex(SHOP_COLUMN_RADIUS));
        result.description = cursor.getString(cursor.getColumnIndex(SHOP_COLUMN_DESCRIPTION));
        result.wifi_strength = cursor.getFloat(cursor.getColumnIndex(SHOP_COLUMN_WIFI_STRENGTH));
        result.timeInRange = cursor.getInt(cursor.getColumnIndex(SHOP_COLUMN_TIME_IN_RANGE));
        result.wifi_mac = cursor.getString(cursor.getColumnIndex(SHOP_COLUMN_WIFI_MAC));
        result.zip = cursor.getString(cursor.getColumnIndex(SHOP_COLUMN_ZIP));
        result.streat = cursor.getString(cursor.getColumnIndex(SHOP_COLUMN_STREAT));
        result.country = cursor.getString(cursor.getColumnIndex(SHOP_COLUMN_COUNTRY));
        result.pinType = cursor.getInt(cursor.getColumnIndex(SHOP_COLUMN_PIN_TYPE));

        String cat = cursor.getString(cursor.getColumnIndex(SHOP_COLUMN_CATEGORY));
        // The anonymous TypeToken subclass keeps the List of String element type, which plain
        // generics would lose at runtime.
        result.categories = gson.fromJson(cat, new TypeToken<List<String>>() {
        }.getType());

        return new Shop(result);
    }

    private DbCategory getDbCategoryFromCursor(Cursor cursor) {
        DbCategory result = new DbCategory();
        result.id = cursor.getInt(cursor.getColumnIndex(CATEGORY_COLUMN_ID));
        result.name = cursor.getString(cursor.getColumnIndex(CATEGORY_NAME));
        result.parentId = cursor.getInt(cursor.getColumnIndex(CATEGORY_PARENT_ID));
        return result;
    }


    /**
     * A null where-clause deletes every offer row.
     */
    public void wipeOffersTable() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_NAME_OFFER, null, null);
    }

    /**
     * The try/finally always ends the transaction, so if a bind or execute throws, nothing from
     * this batch is committed; this method does not call DbExportHelper.export.
     */
    public void insertOffers(List<Offer> offers) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        final SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO offers (id, contentID, offerType, description"
                + ", date, expirationTime, requiredLoyaltyLevel, cupon, cuponType, discount, name, shopId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

        sqLiteDatabase.beginTransaction();
        try {
            for (Offer offer : offers) {
                saveOffer(offer, sqLiteStatement);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * offerType is written with toString and read back through OfferType.getOfferTypeByString, so
     * those two conversions must stay in agreement.
     */
    private void saveOffer(Offer offer, SQLiteStatement statement) {
        statement.clearBindings();
        statement.bindLong(1, offer.id);
        statement.bindLong(2, offer.contentId);
        statement.bindString(3, offer.offerType.toString());
        statement.bindString(4, bindString(offer.description));
        statement.bindString(5, bindString(offer.date));
        statement.bindString(6, bindString(offer.expirationTime));
        statement.bindLong(7, offer.requiredLoyalityLevel);
        statement.bindString(8, offer.coupon);
        statement.bindLong(9, offer.couponType);
        statement.bindLong(10, offer.discount);
        statement.bindString(11, offer.name);
        statement.bindLong(12, offer.shopId);
        statement.execute();
    }

    /**
     * Reads every offer row in table order; an empty table gives an empty list.
     */
    public ArrayList<Offer> getAllOffers() {
        ArrayList<Offer> result = new ArrayList<Offer>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME_OFFER, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                result.add(getOfferFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    private Offer getOfferFromCursor(Cursor cursor) {
        Offer result = new Offer();
        result.id = cursor.getInt(cursor.getColumnIndex(OFFER_COLUMN_ID));
        result.contentId = cursor.getInt(cursor.getColumnIndex(OFFER_COLUMN_CONTENT_ID));
        result.offerType = OfferType.getOfferTypeByString(cursor.getString(cursor.getColumnIndex(OFFER_COLUMN_CONTENT_TYPE)));
        result.description = cursor.getString(cursor.getColumnIndex(OFFER_COLUMN_DESCRIPTION));
        result.date = cursor.getString(cursor.getColumnIndex(OFFER_COLUMN_DATE));
        result.expirationTime = cursor.getString(cursor.getColumnIndex(OFFER_COLUMN_EXPIRATION_TIME));
        result.requiredLoyalityLevel = cursor.getInt(cursor.getColumnIndex(OFFER_COLUMN_REQUIRED_LOYALITY_LEVEL));
        result.coupon = cursor.getString(cursor.getColumnIndex(OFFER_COLUMN_COUPON));
        result.couponType = cursor.getInt(cursor.getColumnIndex(OFFER_COLUMN_COUPON_TYPE));
        result.discount = cursor.getInt(cursor.getColumnIndex(OFFER_COLUMN_DISCOUNT));
        result.name = cursor.getString(cursor.getColumnIndex(OFFER_COLUMN_NAME));
        result.shopId = cursor.getInt(cursor.getColumnIndex(OFFER_COLUMN_SHOP_ID));
        return result;
    }

    /**
     * Turns null into "" because SQLiteStatement.bindString rejects null; fields written through
     * it therefore read back as "" rather than null.
     */
    private String bindString(String text) {
        return text == null ? "" : text;
    }

    /**
     * Saves every favorite in one transaction; because of INSERT OR REPLACE keyed on id, saving an
     * existing favorite again overwrites its name, dateAdded and loyalty.
     */
    public void insertFavorites(List<Favorite> favorites) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        final SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO favorites (id, name, dateAdded, loyalty) VALUES (?,?,?,?)");

        sqLiteDatabase.beginTransaction();

        for (Favorite favorite : favorites) {
            saveFavorite(favorite, sqLiteStatement);
        }

        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * dateAdded is bound with bindLong and read with getLong, so the full 64-bit value
     * round-trips.
     */
    private void saveFavorite(Favorite favorite, SQLiteStatement statement) {
        statement.clearBindings();
        statement.bindLong(1, favorite.id);
        statement.bindString(2, bindString(favorite.name));
        statement.bindLong(3, favorite.dateAdded);
        statement.bindLong(4, favorite.loyalty);
        statement.execute();
    }


    public void wipeFavoritesTable() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(TABLE_NAME_FAVORITES, null, null);
    }

    /**
     * Wraps the single favorite in a list so that it goes through the same transactional path as a
     * batch.
     */
    public void saveAFavorite(Favorite favorite) {
        List<Favorite> favorites = new ArrayList<Favorite>();
        favorites.add(favorite);
        insertFavorites(favorites);
    }

    /**
     * Removes the row whose id equals favorite.id; the favorite itself must be non-null.
     */
    public void deleteFavorite(Favorite favorite) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        String whereClause = "id = " + favorite.id;
        sqLiteDatabase.delete(TABLE_NAME_FAVORITES, whereClause, null);
    }

    public ArrayList<Favorite> getAllFavorites() {
        ArrayList<Favorite> result = new ArrayList<Favorite>();
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME_FAVORITES, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                result.add(getFavoriteFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Unlike the other row mappers this one is public, and it expects a cursor whose columns come
     * from the favorites table.
     */
    public Favorite getFavoriteFromCursor(Cursor cursor) {
        Favorite result = new Favorite();
        result.id = cursor.getInt(cursor.getColumnIndex(FAVORITES_COLUMN_ID));
        result.name = cursor.getString(cursor.getColumnIndex(FAVORITES_COLUMN_NAME));
        result.dateAdded = cursor.getLong(cursor.getColumnIndex(FAVORITES_COLUMN_DATE_ADDED));
        result.loyalty = cursor.getInt(cursor.getColumnIndex(FAVORITES_COLUMN_LOYALTY));
        return result;
    }

    public void saveItems(List<Item> items) {
        SQLiteDatabase db = getWritableDatabase();
        // The detaiils column name must stay identical to the one in SQL_CREATE_ITEMS, and
        // ITEMS_COLUMN_DETAILS in getItemFromCursor reads the same column.
        final SQLiteStatement sqLiteStatement = db.compileStatement("INSERT OR REPLACE INTO items( id, name, detaiils, price, priceWithTax, unit, shopName) VALUES (?,?,?,?,?,?,?)");
        db.beginTransaction();
        // Bindings are inline instead of in a helper, but they follow the same clear, bind and
        // execute cycle, with null text turned into "".
        for (Item item : items) {
            sqLiteStatement.clearBindings();
            sqLiteStatement.bindLong(1, item.id);
            sqLiteStatement.bindString(2, bindString(item.name));
            sqLiteStatement.bindString(3, bindString(item.details));
            sqLiteStatement.bindDouble(4, item.price);
            sqLiteStatement.bindDouble(5, item.priceWithTax);
            sqLiteStatement.bindString(6, bindString(item.unit));
            sqLiteStatement.bindString(7, bindString(item.shopName));
            sqLiteStatement.execute();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads every item row; an empty table gives an empty list.
     */
    public ArrayList<Item> getAllItems() {
        ArrayList<Item> result = new ArrayList<Item>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME_ITEMS, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                result.add(getItemFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Reverses saveItems column for column, so price and priceWithTax come back as the doubles
     * that were bound.
     */
    private Item getItemFromCursor(Cursor cursor) {
        Item result = new Item();
        result.id = cursor.getInt(cursor.getColumnIndex(ITEMS_COLUMN_ID));
        result.name = cursor.getString(cursor.getColumnIndex(ITEMS_COLUMN_NAME));
        result.details = cursor.getString(cursor.getColumnIndex(ITEMS_COLUMN_DETAILS));
        result.price = cursor.getDouble(cursor.getColumnIndex(ITEMS_COLUMN_PRICE));
        result.priceWithTax = cursor.getDouble(cursor.getColumnIndex(ITEMS_COLUMN_PRICE_WITH_TAX));
        result.unit = cursor.getString(cursor.getColumnIndex(ITEMS_COLUMN_UNIT));
        result.shopName = cursor.getString(cursor.getColumnIndex(ITEMS_COLUMN_SHOP_NAME));
        return result;
    }
}
