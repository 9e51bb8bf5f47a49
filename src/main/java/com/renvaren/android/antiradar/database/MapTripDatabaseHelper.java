/*
 * Stores recorded trips in a SQLite database with three tables: one summary row per trip, the
 * trip's track points, and the dangers met on it. saveTrip writes the summary row and then passes
 * the same writable database to two private helpers. Each helper adds one row per point or danger,
 * keyed by the trip's id, and the database is closed once both are done. The readers fetch every
 * trip, or the points or dangers of one trip id, by walking a cursor from the first row to the
 * last and copying columns into new model objects. deleteTrip removes one trip's rows from all
 * three tables.
 */
package com.renvaren.android.antiradar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvaren.android.antiradar.models.Coordinate;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.Trip;

import java.util.ArrayList;

public class MapTripDatabaseHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "tripCoordinates.db";

    private static final String TABLE_COORDINATE = "trip_coordinate";
    private static final String TABLE_TRIP = "trip";
    private static final String TABLE_DANGER = "trip_danger";

    private static final String KEY_ID = "key_id";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String TRIP_ID = "trip_id";
    private static final String DATE = "date";
    private static final String PERIOD = "period";
    private static final String CREATED_DATE = "created_date";
    private static final String CREATED_AT = "created_at";
    private static final String AVERAGE_SPEED = "averageSpeed";
    private static final String LENGTH = "length";
    private static final String ADDRESS = "address";
    private static final String DANGER_ID = "danger_id";
    private static final String TYPE = "type";
    private static final String FLAGS = "flags";
    private static final String DIRECTION = "direction";
    private static final String DIRECTION_TYPE = "direction_type";
    private static final String SPEED_LIMIT = "speed_limit";

    public MapTripDatabaseHelper(Context context) {
        // Schema version 2. On an existing install whose stored version is lower, Android calls
        // onUpgrade instead of onCreate.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An exception from any statement is printed and not rethrown, so the tables after the
        // failing statement are not created, and opening the database still goes on.
        try {
            // key_id is SQLite's integer primary key, so it gets its own value per row. trip_id
            // holds the app's trip id, which the point and danger rows refer to.
            db.execSQL("CREATE TABLE "
                    + TABLE_TRIP + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + TRIP_ID + " LONG,"
                    + AVERAGE_SPEED + " INTEGER,"
                    + LENGTH + " INTEGER,"
                    + ADDRESS + " TEXT,"
                    + CREATED_AT + " TEXT,"
                    + PERIOD + " LONG,"
                    + CREATED_DATE + " LONG)");
            // One row per track point. The date is kept as whatever text the Coordinate returns.
            db.execSQL("CREATE TABLE "
                    + TABLE_COORDINATE + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + TRIP_ID + " INTEGER,"
                    + LATITUDE + " DOUBLE,"
                    + LONGITUDE + " DOUBLE,"
                    + DATE + " TEXT)");
            // Latitude and longitude are declared INTEGER here, while getDangers reads them back
            // with getDouble.
            db.execSQL("CREATE TABLE "
                    + TABLE_DANGER + "(" + KEY_ID
                    + " INTEGER PRIMARY KEY,"
                    + DANGER_ID + " INTEGER,"
                    + LATITUDE + " INTEGER,"
                    + LONGITUDE + " INTEGER,"
                    + TYPE + " INTEGER,"
                    + FLAGS + " INTEGER,"
                    + DIRECTION + " INTEGER,"
                    + DIRECTION_TYPE + " INTEGER,"
                    + TRIP_ID + " INTEGER,"
                    + SPEED_LIMIT + " INTEGER)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A fresh install already gets created_date from onCreate. So this column is added only to
        // databases created under an earlier version.
        if (newVersion == 2) {
            db.execSQL("ALTER TABLE " + TABLE_TRIP + " ADD COLUMN " + CREATED_DATE + " LONG");
        }
    }

    /**
     * Inserts one row per coordinate in list order, and an empty list inserts nothing. The
     * database handle belongs to the caller and is left open here.
     */
    private void saveTripCoordinates(ArrayList<Coordinate> coordinates, Long tripId, SQLiteDatabase db) {
        for (int i = 0; i < coordinates.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(TRIP_ID, tripId);
            values.put(LATITUDE, coordinates.get(i).getLatitude());
            values.put(LONGITUDE, coordinates.get(i).getLongitude());
            values.put(DATE, coordinates.get(i).getDate());

            db.insert(TABLE_COORDINATE, null, values);
        }
    }

    public void saveTrip(Trip trip, ArrayList<Coordinate> trackPoint, ArrayList<Danger> dangers) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TRIP_ID, trip.getId());
        values.put(AVERAGE_SPEED, trip.getAverageSpeed());
        values.put(LENGTH, trip.getLength());
        values.put(ADDRESS, trip.getAddress());
        values.put(CREATED_AT, trip.getDateTime());
        values.put(PERIOD, trip.getPeriod());

        // The summary row goes in first, and then the points and dangers are tagged with the same
        // trip id on the same handle.
        db.insert(TABLE_TRIP, null, values);
        saveTripCoordinates(trackPoint, trip.getId(), db);
        saveDangers(dangers, trip.getId(), db);
        // Closed only after both helpers have run, because they write through this handle.
        db.close();
    }

    /**
     * Follows the same pattern as saveTripCoordinates: one insert per danger on the caller's open
     * handle.
     */
    private void saveDangers(ArrayList<Danger> dangers, Long tripId, SQLiteDatabase db) {
        for (int i = 0; i < dangers.size(); i++) {
            ContentValues values = new ContentValues();
            // the danger_id column holds the id of the owning trip, and the trip_id column the
            // danger's own id, which getDangers reads back
            values.put(DANGER_ID, tripId);
            values.put(TRIP_ID, dangers.get(i).id);
            values.put(LATITUDE, dangers.get(i).latitude);
            values.put(LONGITUDE, dangers.get(i).longitude);
            values.put(TYPE, dangers.get(i).type);
            values.put(FLAGS, dangers.get(i).flags);
            values.put(DIRECTION, dangers.get(i).direction);
            values.put(DIRECTION_TYPE, dangers.get(i).directionType);
            values.put(SPEED_LIMIT, dangers.get(i).speedLimit);

            db.insert(TABLE_DANGER, null, values);
        }
    }

    public ArrayList<Danger> getDangers(Long tripId) {
        ArrayList<Danger> dangerList = new ArrayList<>();
        // Matches on danger_id, because saveDangers stores the owning trip's id in that column.
        String selectQuery = "SELECT  * FROM " + TABLE_DANGER + " WHERE " + DANGER_ID + " = " + tripId;

        SQLiteDatabase db = this.getReadableDatabase();
        // try-with-resources closes the cursor even if a read throws. The database itself stays
        // open.
        try (Cursor c = db.rawQuery(selectQuery, null)) {
            // moveToFirst returns false on an empty result, so a trip with no dangers yields an
            // empty list rather than null.
            if (c.moveToFirst()) {
                do {
                    Danger danger = new Danger();
                    danger.latitude = c.getDouble(c.getColumnIndex(LATITUDE));
                    danger.longitude = c.getDouble(c.getColumnIndex(LONGITUDE));
                    danger.type = c.getInt(c.getColumnIndex(TYPE));
                    danger.flags = c.getInt(c.getColumnIndex(FLAGS));
                    danger.direction = c.getInt(c.getColumnIndex(DIRECTION));
                    danger.directionType = c.getInt(c.getColumnIndex(DIRECTION_TYPE));
                    // The danger's own id is read from the trip_id column, mirroring how
                    // saveDangers wrote it.
                    danger.id = c.getLong(c.getColumnIndex(TRIP_ID));
                    danger.speedLimit = c.getInt(c.getColumnIndex(SPEED_LIMIT));

                    dangerList.add(danger);
                } while (c.moveToNext());
            }
        }
        return dangerList;
    }

    public ArrayList<Coordinate> getCoordinates(Long tripId) {
        ArrayList<com.renvaren.android.antiradar.models.Coordinate> coordinateList = new ArrayList<>();

        // With no ORDER BY, points come back in whatever order SQLite returns them.
        String selectQuery = "SELECT  * FROM " + TABLE_COORDINATE + " WHERE " + TRIP_ID + " = " + tripId;

        SQLiteDatabase db = this.getReadableDatabase();
        try (Cursor c = db.rawQuery(selectQuery, null)) {
            if (c.moveToFirst()) {
                do {
                    Coordinate coordinate = new Coordinate();
                    coordinate.setLatitude(c.getDouble(c.getColumnIndex(LATITUDE)));
                    coordinate.setLongitude(c.getDouble(c.getColumnIndex(LONGITUDE)));
                    coordinate.setDate(c.getString(c.getColumnIndex(DATE)));
                    coordinateList.add(coordinate);
                } while (c.moveToNext());
            }
        }
        return coordinateList;
    }

    public ArrayList<Trip> getTrips() {
        ArrayList<Trip> tripList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_TRIP;
        SQLiteDatabase db = this.getWritableDatabase();

        try (Cursor c = db.rawQuery(selectQuery, null)) {
            if (c.moveToFirst()) {
                do {
                    // Each column is looked up by name through getColumnIndex, so the values do
                    // not depend on the order of columns in the table.
                    Long tripId = c.getLong(c.getColumnIndex(TRIP_ID));
                    Integer tripAverageSpeed = c.getInt(c.getColumnIndex(AVERAGE_SPEED));
                    Integer tripLength = c.getInt(c.getColumnIndex(LENGTH));
                    String tripAddress = c.getString(c.getColumnIndex(ADDRESS));
                    String tripDateTime = c.getString(c.getColumnIndex(CREATED_AT));
                    Long tripPeriod = c.getLong(c.getColumnIndex(PERIOD));

                    Trip trip = new Trip();
                    trip.setId(tripId);
                    trip.setAverageSpeed(tripAverageSpeed);
                    trip.setLength(tripLength);
                    trip.setAddress(tripAddress);
                    trip.setDateTime(tripDateTime);
                    trip.setPeriod(tripPeriod);

                    tripList.add(trip);
                } while (c.moveToNext());
            }
        }

        return tripList;
    }

    public void deleteTrip(Long tripId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is passed as a bound argument, and every trip row whose trip_id matches is
        // removed, with the trip's points and dangers.
        db.delete(TABLE_TRIP, TRIP_ID + " = ? ", new String[]{String.valueOf(tripId)});
        // Track points are matched on trip_id, which saveTripCoordinates fills with the trip's id.
        db.delete(TABLE_COORDINATE, TRIP_ID + " = ? ", new String[]{String.valueOf(tripId)});
        // Dangers are matched on danger_id, because that column holds the trip id in the layout
        // saveDangers uses.
        db.delete(TABLE_DANGER, DANGER_ID + " = ? ", new String[]{String.valueOf(tripId)});
    }
}
