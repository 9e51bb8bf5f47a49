/*
 * Keeps a list of speed limit values in its own SQLite database, one integer per row.
 * saveSpeedLimit appends a row, getSpeedLimits reads every row back in cursor order, and
 * deleteSpeedLimit removes rows by value.
 */
package com.renvaren.android.antiradar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SpeedLimitDatabaseHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "speedLimit.db";
    private static final String TABLE_SPEED_LIMIT = "speed_limit";
    private static final String KEY_ID = "key_id";
    private static final String SPEED_LIMIT = "speed_limit";

    public SpeedLimitDatabaseHelper(Context context) {
        // Schema version 1. onUpgrade does nothing, so raising this number alone leaves the stored
        // table unchanged.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE "
                    + TABLE_SPEED_LIMIT + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + SPEED_LIMIT + " INTEGER)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveSpeedLimit(int speedLimit) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(SPEED_LIMIT, speedLimit);
        // Nothing stops a duplicate, so saving the same value twice stores two rows.
        db.insert(TABLE_SPEED_LIMIT, null, values);
        db.close();
    }

    public ArrayList<Integer> getSpeedLimits() {
        ArrayList<Integer> speedLimitList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_SPEED_LIMIT;
        // If the table is empty, moveToFirst below returns false and an empty list is returned.
        SQLiteDatabase db = this.getWritableDatabase();

        try (Cursor c = db.rawQuery(selectQuery, null)) {
            if (c.moveToFirst()) {
                do {
                    int speedLimit = c.getInt(c.getColumnIndex(SPEED_LIMIT));
                    speedLimitList.add(speedLimit);
                } while (c.moveToNext());
            }
        }

        return speedLimitList;
    }

    public void deleteSpeedLimit(int speedLimit) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this value. For example, saving 60 twice and then deleting 60
        // leaves no 60 in the list.
        db.delete(TABLE_SPEED_LIMIT, SPEED_LIMIT + " = ? ", new String[]{String.valueOf(speedLimit)});
    }
}
