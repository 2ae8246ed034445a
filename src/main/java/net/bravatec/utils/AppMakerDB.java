/*
 * Wraps one SQLite database with two tables: favourites keyed by (id, type), and coupons keyed by
 * coupon_id. Each coupon row keeps the server JSON plus separate earned and redeemed columns.
 * Every query goes through db(), which opens a writable connection when none is open, so callers
 * need not call open() first. A coupon refresh first collects the stored local state, then
 * rewrites the table inside one transaction so a stored "1" for earned or redeemed survives.
 */
package net.bravatec.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.bravatec.apis.Coupon;
import net.bravatec.apis.FavoriteParam;

/**
 * Local SQLite store: favourites (id, type) and coupons (server copy as JSON plus the local earned/redeemed state).
 */
public class AppMakerDB {

    private static final String DATABASE_NAME = "appmaker.db";
    /**
     * Raising this version runs onUpgrade, which drops both tables and their data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_COUPONS = "coupons";
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_COUPON_ID = "coupon_id";
    private static final String KEY_JSON = "json";
    private static final String KEY_EARNED = "earned";
    private static final String KEY_REDEEMED = "redeemed";

    private final OpenHelper mHelper;
    private final Gson mGson = new Gson();
    /**
     * Null until open or openReadOnly runs, and set back to null by close.
     */
    private SQLiteDatabase mDb;

    public AppMakerDB(Context context) {
        mHelper = new OpenHelper(context.getApplicationContext());
    }

    public void open() {
        mDb = mHelper.getWritableDatabase();
    }

    public void openReadOnly() {
        mDb = mHelper.getReadableDatabase();
    }

    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    public void close() {
        mHelper.close();
        mDb = null;
    }

    /**
     * Opens lazily, so after close() the next call reconnects in writable mode.
     */
    private SQLiteDatabase db() {
        if (!isOpen()) {
            open();
        }
        return mDb;
    }

    public void clear() {
        db().delete(TABLE_FAVORITES, null, null);
        db().delete(TABLE_COUPONS, null, null);
    }

    /**
     * Returns false for a pair already stored and also when insert reports failure with -1.
     */
    public boolean addFavorite(String id, String type) {
        if (isFavorite(id, type)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_TYPE, type);
        return db().insert(TABLE_FAVORITES, null, values) != -1;
    }

    public void deleteFavorite(String id, String type) {
        db().delete(TABLE_FAVORITES, KEY_ID + "=? AND " + KEY_TYPE + "=?", new String[]{id, type});
    }

    public boolean isFavorite(String id, String type) {
        Cursor cursor = db().query(TABLE_FAVORITES, new String[]{KEY_ID},
                KEY_ID + "=? AND " + KEY_TYPE + "=?", new String[]{id, type}, null, null, null);
        try {
            // True exactly when at least one row matches the id and type pair.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public List<String> getFavoriteTitles() {
        List<String> titles = new ArrayList<String>();
        // The query reads distinct types sorted by type. Upper-casing with Locale.US keeps letters
        // like "i" from changing under other locales. The contains check then merges types that
        // differ only in case, so "news" and "News" give one "NEWS".
        Cursor cursor = db().query(true, TABLE_FAVORITES, new String[]{KEY_TYPE}, null, null, null, null, KEY_TYPE, null);
        try {
            while (cursor.moveToNext()) {
                String title = cursor.getString(0).toUpperCase(Locale.US);
                if (!titles.contains(title)) {
                    titles.add(title);
                }
            }
        } finally {
            cursor.close();
        }
        return titles;
    }

    public List<FavoriteParam> getFavorites() {
        List<FavoriteParam> favorites = new ArrayList<FavoriteParam>();
        // Ordering by rowid returns favourites in the order they were inserted.
        Cursor cursor = db().query(TABLE_FAVORITES, new String[]{KEY_ID, KEY_TYPE}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                favorites.add(new FavoriteParam(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    public List<Coupon> getCoupons() {
        List<Coupon> coupons = new ArrayList<Coupon>();
        Cursor cursor = db().query(TABLE_COUPONS, new String[]{KEY_JSON, KEY_EARNED, KEY_REDEEMED}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // The JSON gives the coupon body; the earned and redeemed columns then override
                // whatever values the JSON held.
                Coupon coupon = mGson.fromJson(cursor.getString(0), Coupon.class);
                coupon.setEarned(cursor.getString(1));
                coupon.setRedeemed(cursor.getString(2));
                coupons.add(coupon);
            }
        } finally {
            cursor.close();
        }
        return coupons;
    }

    /** Stores the coupon as given (local state changes such as earned/redeemed). */
    public void updateCoupon(Coupon coupon) {
        // CONFLICT_REPLACE on the coupon_id primary key overwrites the existing row or inserts a
        // new one.
        db().insertWithOnConflict(TABLE_COUPONS, null, toValues(coupon, coupon.getEarned(), coupon.getRedeemed()),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces the stored coupons by the server list, keeping a local earned/redeemed "1". */
    public void updateCoupons(List<Coupon> coupons) {
        // The old state is read before the delete, mapped as coupon_id to {earned, redeemed}.
        Map<String, String[]> states = new HashMap<String, String[]>();
        Cursor cursor = db().query(TABLE_COUPONS, new String[]{KEY_COUPON_ID, KEY_EARNED, KEY_REDEEMED}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                states.put(cursor.getString(0), new String[]{cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        // The delete and all inserts commit together. If anything throws, the transaction ends
        // without setTransactionSuccessful and the old rows stay.
        db().beginTransaction();
        try {
            db().delete(TABLE_COUPONS, null, null);
            for (Coupon coupon : coupons) {
                // A stored "1" always wins. For example, stored earned "1" with server "0" keeps
                // "1", while stored "0" with server "1" takes "1". Coupons missing from the new
                // list are gone after the delete.
                String[] state = states.get(coupon.getId());
                String earned = coupon.getEarned();
                String redeemed = coupon.getRedeemed();
                if (state != null) {
                    earned = "1".equals(state[0]) ? "1" : earned;
                    redeemed = "1".equals(state[1]) ? "1" : redeemed;
                }
                db().insertWithOnConflict(TABLE_COUPONS, null, toValues(coupon, earned, redeemed), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    private ContentValues toValues(Coupon coupon, String earned, String redeemed) {
        // The coupon is serialized to a JSON tree so the "filtered" member can be dropped before
        // storing.
        JsonObject json = mGson.toJsonTree(coupon).getAsJsonObject();
        json.remove("filtered");
        ContentValues values = new ContentValues();
        values.put(KEY_COUPON_ID, coupon.getId());
        values.put(KEY_JSON, json.toString());
        values.put(KEY_EARNED, earned);
        values.put(KEY_REDEEMED, redeemed);
        return values;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + KEY_ID + " TEXT NOT NULL, " + KEY_TYPE
                    + " TEXT NOT NULL, PRIMARY KEY (" + KEY_ID + ", " + KEY_TYPE + "))");
            // The coupon_id primary key is what lets CONFLICT_REPLACE in updateCoupon and
            // updateCoupons overwrite by id.
            db.execSQL("CREATE TABLE " + TABLE_COUPONS + " (" + KEY_COUPON_ID + " TEXT PRIMARY KEY, " + KEY_JSON
                    + " TEXT NOT NULL, " + KEY_EARNED + " TEXT, " + KEY_REDEEMED + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUPONS);
            onCreate(db);
        }
    }
}
