/*
 * Keeps the last modifier choice for each product in a local SQLite table, one row per product id
 * holding the product as LoganSquare JSON. Both static methods reach the database through one
 * lazily built helper made from the application context, so callers may pass any Context.
 * saveProduct overwrites an earlier row for the same id, and readProduct parses it back or returns
 * null.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Product;

import java.io.IOException;

/**
 * Keeps the last modifier choice made for each product: one row per product id holding the whole
 * product serialized as JSON.
 */
public class ModifiersChoiceDataBase extends SQLiteOpenHelper {

    /**
     * Shared by saveProduct and readProduct; created on the first getInstance call.
     */
    private static ModifiersChoiceDataBase mInstance = null;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "modifiers_choice_database.db";

    private static final String TABLE_NAME = "modifiers_table";
    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_SERIALIZED = "product_serialized";

    /**
     * product_id is the primary key, so the CONFLICT_REPLACE insert in saveProduct replaces an
     * earlier row instead of adding a second one.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
            PRODUCT_ID + " TEXT PRIMARY KEY, " +
            PRODUCT_SERIALIZED + " TEXT);";

    private ModifiersChoiceDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so two threads arriving together build only one helper; the application context
     * keeps the helper from holding on to an activity.
     */
    private static synchronized ModifiersChoiceDataBase getInstance(Context context) {
        if (mInstance == null)
            mInstance = new ModifiersChoiceDataBase(context.getApplicationContext());
        return mInstance;
    }

    /**
     * Replaces any choice saved for the same product id. Nothing is saved if serialization fails.
     */
    public static void saveProduct(Product product, Context ctx) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(PRODUCT_ID, product.getId());
            cv.put(PRODUCT_SERIALIZED, LoganSquare.serialize(product));
            getInstance(ctx).getWritableDatabase()
                    .insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved product, or null when nothing is saved for the id or it cannot be parsed.
     */
    public static Product readProduct(String productId, Context ctx) {
        Cursor cursor = getInstance(ctx).getReadableDatabase().query(TABLE_NAME,
                new String[]{PRODUCT_SERIALIZED}, PRODUCT_ID + "=?", new String[]{productId},
                null, null, null);
        try {
            // moveToFirst is false when no row matches, giving null; column 0 is
            // product_serialized, the only column queried.
            return cursor.moveToFirst() ? LoganSquare.parse(cursor.getString(0), Product.class) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including a failed parse, so the cursor is always closed.
            cursor.close();
        }
    }
}
