/*
 * Keeps a local history of orders in one SQLite table, where each row holds the order's own id,
 * its status and the whole order serialized to JSON with LoganSquare. Every public static method
 * follows the same pattern: it gets the lazily created helper, takes the cached writable handle,
 * does one insert, query or update, and then closes both the helper and the handle. Status has its
 * own column so it can be changed without re-serializing the order. When history is read back, the
 * column's value replaces whatever status the stored JSON holds.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.OrderHistory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrdersHistoryDataBase extends SQLiteOpenHelper implements BaseColumns {

    /**
     * One writable handle is shared by every static call. close() sets it back to null, so the
     * next getMyWritableDatabase() reopens it.
     */
    private static SQLiteDatabase myWritableDb;
    private static OrdersHistoryDataBase mInstance = null;

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "orders_history_database.db";

    private static final String ORDER_ID = "id";
    private static final String ORDER_SERIALIZED = "order_serialized";
    private static final String ORDER_STATUS = "status";

    private static final String TABLE_NAME = "history_table";

    /**
     * _ID is the local autoincrement key. ORDER_ID is the order's own id and is the key that both
     * update methods match on.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ORDER_ID + " INTEGER, " +
            ORDER_STATUS + " INTEGER, " +
            ORDER_SERIALIZED + " TEXT);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private OrdersHistoryDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public void close() {
        super.close();
        if (myWritableDb != null){
            myWritableDb.close();
            myWritableDb  = null;
        }
    }

    /**
     * Reopens the handle when it is null or was closed by an earlier call. Each static method
     * closes it at its end, so in practice every call reopens it.
     */
    SQLiteDatabase getMyWritableDatabase() {
        if (myWritableDb == null || !myWritableDb.isOpen()){
            myWritableDb = getWritableDatabase();
        }

        return myWritableDb;
    }

    /**
     * The helper is created once from the first context passed in, and that one instance is reused
     * by every later call.
     */
    private static OrdersHistoryDataBase getInstance(Context context){
        if(mInstance == null) {
            mInstance = new OrdersHistoryDataBase(context);
        }
        return mInstance;
    }

    /**
     * If serialization fails, the row is still inserted with ORDER_SERIALIZED left null.
     * readHistoryFromDataBase later fails to parse that row and skips it.
     */
    public static void addOrderToHistoryDataBase(OrderHistory mOrder, Context ctx){
        OrdersHistoryDataBase sqh = getInstance(ctx);
        SQLiteDatabase sqdb = sqh.getMyWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ORDER_ID, mOrder.getOrderID());
            cv.put(ORDER_STATUS, mOrder.getStatus());

            try {
                cv.put(ORDER_SERIALIZED, LoganSquare.serialize(mOrder));
            }catch (IOException ex){
                Log.e("error", "error");
                ex.printStackTrace();
            }
            sqdb.insert(TABLE_NAME, null, cv);

            sqh.close();
            sqdb.close();
        } catch (SQLiteException exception) {
            exception.printStackTrace();
            sqh.close();
            sqdb.close();
            Log.e("error", "error db");
        }

    }

    /**
     * Reads every row into a list. Parse failures are caught per row, so a bad row is dropped
     * rather than aborting the read. On an empty table, moveToFirst() returns false but the
     * do-while body still runs once. getString then throws inside the try, that exception is
     * caught, and the method returns an empty list.
     */
    public static List<OrderHistory> readHistoryFromDataBase(Context ctx){
        OrdersHistoryDataBase sqh = getInstance(ctx);
        SQLiteDatabase sqdb = sqh.getMyWritableDatabase();
        String orderSerialized;
        int orderStatus;

        List<OrderHistory> history = new ArrayList<OrderHistory>();

        Cursor cursor = sqdb.query(TABLE_NAME, null, null, null, null, null, null);

        cursor.moveToFirst();

        do {
            try {
                orderSerialized = cursor.getString(cursor.getColumnIndex(ORDER_SERIALIZED));
                orderStatus = cursor.getInt(cursor.getColumnIndex(ORDER_STATUS));

                OrderHistory order = LoganSquare.parse(orderSerialized, OrderHistory.class);
                // The status column takes precedence, because updateStatusHistoryDataBase changes
                // only that column and leaves the JSON as it was.
                order.setStatus(orderStatus);

                history.add(order);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } while (cursor.moveToNext());

        cursor.close();
        sqh.close();
        sqdb.close();

        // Reverses the cursor order, so rows returned last by the query come first. With rows
        // inserted A, B, C, the list is C, B, A.
        Collections.reverse(history);

        return history;
    }

    /**
     * Changes only the status column of every row whose id matches; the serialized JSON keeps its
     * old status. If several rows share the id, all of them are updated.
     */
    public static void updateStatusHistoryDataBase(OrderHistory orderHistory, Context ctx){
        OrdersHistoryDataBase sqh = getInstance(ctx);
        SQLiteDatabase sqdb = sqh.getMyWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ORDER_STATUS, orderHistory.getStatus() );

        sqdb.update(TABLE_NAME, cv, "id=?", new String[]{String.valueOf(orderHistory.getOrderID())});

        sqh.close();
        sqdb.close();
    }

    /**
     * Replaces the serialized JSON of the matching rows and leaves the status column unchanged.
     */
    public static void updateTimeHistoryDataBase(OrderHistory orderHistory, Context ctx){
        OrdersHistoryDataBase sqh = getInstance(ctx);
        SQLiteDatabase sqdb = sqh.getMyWritableDatabase();

        ContentValues cv = new ContentValues();

        try {
            cv.put(ORDER_SERIALIZED, LoganSquare.serialize(orderHistory));
        } catch (IOException ex){
            ex.printStackTrace();
        }
        sqdb.update(TABLE_NAME, cv, "id=?", new String[]{orderHistory.getOrderID()});

        sqh.close();
        sqdb.close();
    }
}
