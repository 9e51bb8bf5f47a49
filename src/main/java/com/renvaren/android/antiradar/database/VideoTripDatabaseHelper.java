/*
 * Stores recorded video trips in a local SQLite database and reads them back as Trip objects, each
 * with its speed samples and danger entries. A trip row is linked to speed rows and to danger type
 * rows through two mapping tables. Each danger type row is linked to its distance samples through
 * a third mapping table. Saving writes the trip, then its speeds, danger types and distances, all
 * through one writable handle; loading runs joins outward from the trip row to fill the Trip's
 * lists. Deleting removes the video file, then the child rows, then the trip row, and listing all
 * trips also deletes trips whose video file no longer exists.
 */
package com.renvaren.android.antiradar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvaren.android.antiradar.models.DangerTypeDistance;
import com.renvaren.android.antiradar.models.Trip;

import java.io.File;
import java.util.ArrayList;

/**
 * As a SQLiteOpenHelper, the framework calls onCreate when the database file is first made and
 * onUpgrade when the stored version is below the version passed to super, each time with the open
 * database.
 */
public class VideoTripDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper, which opens or creates this database on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private static final String DATABASE_NAME = "videoTrips.db";

    /**
     * The seven current tables: the trip table, the speed and distance sample tables, the danger
     * type table, and three mapping tables that pair key_id values.
     */
    private static final String TABLE_VIDEO_TRIP = "VIDEO_TRIP";
    private static final String TABLE_VIDEO_SPEED = "table_video_speed";
    private static final String TABLE_VIDEO_TRIP_SPEED = "table_video_trip_speed";
    private static final String TABLE_VIDEO_DANGER_TYPE = "table_video_danger_type";
    private static final String TABLE_VIDEO_TRIP_DANGER = "table_video_trip_danger";
    private static final String TABLE_DANGER_DISTANCE = "table_danger_distance";
    private static final String TABLE_DANGER_TYPE_DISTANCE = "table_danger_type_distance";

    // Legacy table names, dropped on upgrade
    private static final String TABLE_DATE = "table_date";
    private static final String TABLE_DANGER_STARTING_SHOW_DATE = "table_danger_starting_show_date";
    private static final String TABLE_DANGER_ENDING_SHOW_DATE = "table_danger_ending_show_date";
    private static final String TABLE_DANGER_TYPE = "table_danger_type";
    private static final String TABLE_SPEED = "table_speed";

    /**
     * Every table built here declares this column INTEGER PRIMARY KEY, which in SQLite aliases the
     * rowid. An insert that leaves it out gets a fresh id, and db.insert returns that id.
     */
    private static final String KEY_ID = "key_id";
    private static final String CREATED_AT = "created_at";
    private static final String VIDEO_PATH = "video_path";
    private static final String ADDRESS = "address";
    private static final String PERIOD = "period";
    private static final String CREATED_DATE = "created_date";
    private static final String SPEED_DATE = "speed_date";
    private static final String SPEED = "speed";
    /**
     * VIDEO_TRIP_ID appears in both the trip-speed and the trip-danger mapping tables.
     * DANGER_TYPE_ID appears in the trip-danger and the danger-distance mapping tables.
     */
    private static final String VIDEO_TRIP_ID = "video_trip_id";
    private static final String SPEED_ID = "speed_id";
    private static final String DANGER_STARTING_SHOW_DATE = "danger_starting_show_date";
    private static final String DANGER_ENDING_SHOW_DATE = "danger_ending_show_date";
    private static final String DANGER_TYPE = "danger_type";
    private static final String DANGER_TYPE_ID = "danger_type_id";
    private static final String ACTIVE_DANGER_DISTANCE = "active_danger_distance";
    private static final String DANGER_DISTANCE = "danger_distance";
    private static final String DANGER_DISTANCE_DATE = "danger_distance_date";
    private static final String DANGER_DISTANCE_ID = "danger_distance_id";


    public VideoTripDatabaseHelper(Context context) {
        // Version 3 means a fresh install runs onCreate, and an install still at version 1 or 2
        // runs onUpgrade with newVersion 3.
        super(context, DATABASE_NAME, null, 3);
    }

    /**
     * Builds the version 3 schema in one pass. A LONG column gets NUMERIC affinity in SQLite,
     * because the type name matches none of the INT, TEXT, BLOB or REAL rules. The mapping tables
     * declare no foreign keys, so the links between rows are kept only by the save and delete
     * methods below.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Table for Video Trip
        String CREATE_VIDEO_TRIP_TABLE = "CREATE TABLE " + TABLE_VIDEO_TRIP
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + CREATED_AT + " TEXT,"
                + VIDEO_PATH + " TEXT,"
                + ADDRESS + " TEXT,"
                + PERIOD + " LONG,"
                + CREATED_DATE + " LONG"
                + ")";

        // Table for Speeds, which belong to Video Trip
        String CREATE_VIDEO_SPEED_TABLE = "CREATE TABLE " + TABLE_VIDEO_SPEED
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + SPEED_DATE + " LONG,"
                + SPEED + " INTEGER"
                + ")";

        // Table for mapping video trip to speed
        String CREATE_VIDEO_TRIP_SPEED_TABLE = "CREATE TABLE " + TABLE_VIDEO_TRIP_SPEED
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + SPEED_ID + " LONG,"
                + VIDEO_TRIP_ID + " LONG"
                + ")";

        // Table for Danger Types, which belong to Video Trip
        String CREATE_VIDEO_DANGER_TYPE_TABLE = "CREATE TABLE " + TABLE_VIDEO_DANGER_TYPE
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + DANGER_STARTING_SHOW_DATE + " LONG,"
                + DANGER_ENDING_SHOW_DATE + " LONG,"
                + DANGER_TYPE + " INTEGER"
                + ")";

        // Table for Danger Distances, which belong to Danger Type
        String CREATE_DANGER_DISTANCE_TABLE = "CREATE TABLE " + TABLE_DANGER_DISTANCE
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + DANGER_DISTANCE + " INTEGER,"
                + DANGER_DISTANCE_DATE + " LONG,"
                + ACTIVE_DANGER_DISTANCE + " REAL"
                + ")";

        // Table for mapping danger type to distance
        String CREATE_DANGER_TYPE_DISTANCE_TABLE = "CREATE TABLE " + TABLE_DANGER_TYPE_DISTANCE
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + DANGER_TYPE_ID + " LONG,"
                + DANGER_DISTANCE_ID + " LONG"
                + ")";

        // Table for mapping trip to danger type
        String CREATE_VIDEO_DANGER_TABLE = "CREATE TABLE " + TABLE_VIDEO_TRIP_DANGER
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + VIDEO_TRIP_ID + " LONG,"
                + DANGER_TYPE_ID + " INTEGER "
                + ")";

        // No table references another, so creation order does not matter, but all seven must exist
        // before any save or load runs.
        sqLiteDatabase.execSQL(CREATE_VIDEO_TRIP_TABLE);
        sqLiteDatabase.execSQL(CREATE_VIDEO_SPEED_TABLE);
        sqLiteDatabase.execSQL(CREATE_VIDEO_TRIP_SPEED_TABLE);
        sqLiteDatabase.execSQL(CREATE_VIDEO_DANGER_TYPE_TABLE);
        sqLiteDatabase.execSQL(CREATE_DANGER_DISTANCE_TABLE);
        sqLiteDatabase.execSQL(CREATE_DANGER_TYPE_DISTANCE_TABLE);
        sqLiteDatabase.execSQL(CREATE_VIDEO_DANGER_TABLE);
    }

    /**
     * Branches first on the target version and then, for target 3, on the installed version. Every
     * path only adds tables or columns, and the paths that start from version 1 also drop the
     * legacy tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The constructor passes 3, so newVersion is 3 whenever this helper is upgraded; the case
        // 2 branch runs only if that constructor value is 2.
        switch (newVersion) {
            // In this version 2 layout, active_danger_distance is a column of the danger type
            // table, not of the distance table.
            case 2: {
                // Adding new Column for Video Trip
                sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_VIDEO_TRIP + " ADD COLUMN " + CREATED_DATE + " LONG");

                // Table for Speeds, which belong to Video Trip
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_SPEED
                        + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + SPEED_DATE + " LONG,"
                        + SPEED + " INTEGER"
                        + ")");

                // Table for mapping video trip to speed
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_TRIP_SPEED
                        + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + SPEED_ID + " LONG,"
                        + VIDEO_TRIP_ID + " LONG"
                        + ")");

                // Table for Danger Types, which belong to Video Trip
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_DANGER_TYPE
                        + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + DANGER_STARTING_SHOW_DATE + " LONG,"
                        + DANGER_ENDING_SHOW_DATE + " LONG,"
                        + DANGER_TYPE + " INTEGER,"
                        + ACTIVE_DANGER_DISTANCE + " REAL"
                        + ")");

                // Table for Danger Distances, which belong to Danger Type
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DANGER_DISTANCE
                        + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + DANGER_DISTANCE + " INTEGER,"
                        + DANGER_DISTANCE_DATE + " LONG"
                        + ")");

                // Table for mapping danger type to distance
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DANGER_TYPE_DISTANCE
                        + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + DANGER_TYPE_ID + " LONG,"
                        + DANGER_DISTANCE_ID + " LONG"
                        + ")");

                // Table for mapping trip to danger type
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_TRIP_DANGER
                        + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + VIDEO_TRIP_ID + " LONG,"
                        + DANGER_TYPE_ID + " INTEGER "
                        + ")");

                // Removing useless tables
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DATE);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DANGER_STARTING_SHOW_DATE);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DANGER_ENDING_SHOW_DATE);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DANGER_TYPE);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SPEED);

                // The break keeps a version 2 target from running into the version 3 steps.
                break;
            }
            // For target 3, the installed version picks the steps. From version 1, the whole
            // version 3 layout is built as in onCreate; from version 2, only the column that the
            // version 2 distance table lacks is added.
            case 3:
                switch (oldVersion) {
                    case 1: {
                        // Trip rows made under version 1 get NULL in the new created_date column.
                        sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_VIDEO_TRIP + " ADD COLUMN " + CREATED_DATE + " LONG");

                        // Table for Speeds, which belong to Video Trip
                        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_SPEED
                                + "("
                                + KEY_ID + " INTEGER PRIMARY KEY,"
                                + SPEED_DATE + " LONG,"
                                + SPEED + " INTEGER"
                                + ")");

                        // Table for mapping video trip to speed
                        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_TRIP_SPEED
                                + "("
                                + KEY_ID + " INTEGER PRIMARY KEY,"
                                + SPEED_ID + " LONG,"
                                + VIDEO_TRIP_ID + " LONG"
                                + ")");

                        // Table for Danger Types, which belong to Video Trip
                        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_DANGER_TYPE
                                + "("
                                + KEY_ID + " INTEGER PRIMARY KEY,"
                                + DANGER_STARTING_SHOW_DATE + " LONG,"
                                + DANGER_ENDING_SHOW_DATE + " LONG,"
                                + DANGER_TYPE + " INTEGER"
                                + ")");

                        // Table for Danger Distances, which belong to Danger Type
                        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DANGER_DISTANCE
                                + "("
                                + KEY_ID + " INTEGER PRIMARY KEY,"
                                + DANGER_DISTANCE + " INTEGER,"
                                + DANGER_DISTANCE_DATE + " LONG,"
                                + ACTIVE_DANGER_DISTANCE + " REAL"
                                + ")");

                        // Table for mapping danger type to distance
                        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DANGER_TYPE_DISTANCE
                                + "("
                                + KEY_ID + " INTEGER PRIMARY KEY,"
                                + DANGER_TYPE_ID + " LONG,"
                                + DANGER_DISTANCE_ID + " LONG"
                                + ")");

                        // Table for mapping trip to danger type
                        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_VIDEO_TRIP_DANGER
                                + "("
                                + KEY_ID + " INTEGER PRIMARY KEY,"
                                + VIDEO_TRIP_ID + " LONG,"
                                + DANGER_TYPE_ID + " INTEGER "
                                + ")");

                        // Removing useless tables
                        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DATE);
                        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DANGER_STARTING_SHOW_DATE);
                        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DANGER_ENDING_SHOW_DATE);
                        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DANGER_TYPE);
                        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SPEED);
                        break;
                    }
                    // A version 2 database already has every table, so only active_danger_distance
                    // is added to the distance table. It is declared LONG here, which gives
                    // NUMERIC affinity where onCreate's REAL gives REAL affinity.
                    case 2: {
                        sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_DANGER_DISTANCE + " ADD COLUMN " + ACTIVE_DANGER_DISTANCE + " LONG");
                        break;
                    }
                }
            // There is no break after the inner switch, so every target 3 path ends here. Default
            // does nothing, so a target other than 2 or 3 changes nothing.
            default: {
                break;
            }
        }
    }

    /**
     * Inserts the trip under its own id rather than a generated one, then passes that id and the
     * same handle to the child savers. The insert result is not checked: if a row with that id
     * already exists, db.insert returns -1 and the speeds and dangers are still written under
     * trip.getId(). No transaction wraps these calls, so each insert commits on its own.
     */
    public void saveVideoTrip(Trip trip) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ID, trip.getId());
        values.put(CREATED_AT, trip.getDateTime());
        values.put(VIDEO_PATH, trip.getPath());
        values.put(ADDRESS, trip.getAddress());
        values.put(PERIOD, trip.getPeriod());
        values.put(CREATED_DATE, trip.getCreatedDate());

        db.insert(TABLE_VIDEO_TRIP, null, values);
        saveSpeeds(trip.getSpeeds(), trip.getSpeedDates(), trip.getId(), db);
        saveDangerTypeDistances(trip.dangerTypeDistances, trip.getId(), db);
    }

    /**
     * speeds and speedDates are parallel lists, and entry i of each forms one row. speedDates
     * needs at least speeds.size() entries or get(i) throws IndexOutOfBoundsException; extra dates
     * are ignored. Example: speeds [40, 55] with dates [t1, t2] give two speed rows with generated
     * ids, say 7 and 8, and two mapping rows pairing 7 and 8 with the trip id.
     */
    private void saveSpeeds(ArrayList<Integer> speeds, ArrayList<Long> speedDates, long videoTripId, SQLiteDatabase db) {
        for (int i = 0; i < speeds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(SPEED_DATE, speedDates.get(i));
            values.put(SPEED, speeds.get(i));
            long speedId = db.insert(TABLE_VIDEO_SPEED, null, values);

            ContentValues mappingValues = new ContentValues();
            mappingValues.put(VIDEO_TRIP_ID, videoTripId);
            mappingValues.put(SPEED_ID, speedId);
            db.insert(TABLE_VIDEO_TRIP_SPEED, null, mappingValues);
        }
    }

    /**
     * Each entry's own id serves as the danger type key, as the mapping row's danger_type_id and
     * as the link for its distance rows. If an id repeats one already stored, the danger type
     * insert returns -1, but the mapping and distance rows are still written.
     */
    private void saveDangerTypeDistances(ArrayList<DangerTypeDistance> dangerTypeDistances, long videoTripId, SQLiteDatabase db) {
        for (int i = 0; i < dangerTypeDistances.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, dangerTypeDistances.get(i).id);
            values.put(DANGER_STARTING_SHOW_DATE, dangerTypeDistances.get(i).startingDate);
            values.put(DANGER_ENDING_SHOW_DATE, dangerTypeDistances.get(i).endingDate);
            values.put(DANGER_TYPE, dangerTypeDistances.get(i).dangerType);
            db.insert(TABLE_VIDEO_DANGER_TYPE, null, values);

            ContentValues mappingValues = new ContentValues();
            mappingValues.put(VIDEO_TRIP_ID, videoTripId);
            mappingValues.put(DANGER_TYPE_ID, dangerTypeDistances.get(i).id);

            db.insert(TABLE_VIDEO_TRIP_DANGER, null, mappingValues);
            // Passes the entry's three lists as parallel lists; saveDangerDistances relies on them
            // lining up by index.
            saveDangerDistances(dangerTypeDistances.get(i).distances, dangerTypeDistances.get(i).distanceDates, dangerTypeDistances.get(i).activeDangerDistances, dangerTypeDistances.get(i).id, db);
            // Reads back the distances just stored through the join and replaces the entry's three
            // lists with them. The returned object is the same entry, so the result is not needed.
            getVideoTripDangerDistances(db, dangerTypeDistances.get(i));
        }
    }

    /**
     * Follows the same pattern as saveSpeeds, with three parallel lists: distanceDates and
     * activeDistances need at least distances.size() entries. Each distance row gets a generated
     * id, which the mapping row pairs with dangerTypeId.
     */
    private void saveDangerDistances(ArrayList<Integer> distances, ArrayList<Long> distanceDates, ArrayList<Double> activeDistances, long dangerTypeId, SQLiteDatabase db) {
        for (int i = 0; i < distances.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(DANGER_DISTANCE, distances.get(i));
            values.put(DANGER_DISTANCE_DATE, distanceDates.get(i));
            values.put(ACTIVE_DANGER_DISTANCE, activeDistances.get(i));
            long dangerDistanceId = db.insert(TABLE_DANGER_DISTANCE, null, values);

            ContentValues mappingValues = new ContentValues();
            mappingValues.put(DANGER_TYPE_ID, dangerTypeId);
            mappingValues.put(DANGER_DISTANCE_ID, dangerDistanceId);
            db.insert(TABLE_DANGER_TYPE_DISTANCE, null, mappingValues);
        }
    }

    /**
     * Loads one trip by id, then fills its speeds and danger entries through the same readable
     * handle before closing the trip cursor. The id must exist; with no matching row the cursor
     * has no current row, and the column reads throw CursorIndexOutOfBoundsException. Because id
     * is a long, concatenating it into the SQL gives a plain number.
     */
    public Trip getVideoTrip(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectVideoTripQuery = "SELECT  * FROM " + TABLE_VIDEO_TRIP + " WHERE " + KEY_ID + " = " + id;

        Cursor c = db.rawQuery(selectVideoTripQuery, null);
        if (c != null) {
            c.moveToFirst();
        }

        Trip videoTrip = new Trip();
        videoTrip.setId(id);
        videoTrip.setDateTime(c.getString(c.getColumnIndex(CREATED_AT)));
        videoTrip.setPath(c.getString(c.getColumnIndex(VIDEO_PATH)));
        videoTrip.setAddress(c.getString(c.getColumnIndex(ADDRESS)));
        videoTrip.setPeriod(c.getLong(c.getColumnIndex(PERIOD)));
        videoTrip.setCreatedDate(c.getLong(c.getColumnIndex(CREATED_DATE)));

        getVideoTripSpeeds(videoTrip, db);
        getVideoTripDangerTypes(videoTrip, db);

        c.close();
        return videoTrip;
    }

    /**
     * Joins the trip, speed and trip-speed mapping tables: the trip row is picked by id, and each
     * mapping row of that trip brings in one speed row. The id is quoted as text, but key_id has
     * INTEGER affinity, so SQLite converts the literal to a number before comparing and the row
     * still matches. There is no ORDER BY, so list order follows SQLite's row order, though speed
     * i and date i always come from the same row. A trip with no speeds gets two empty lists.
     */
    private void getVideoTripSpeeds(Trip videoTrip, SQLiteDatabase db) {
        ArrayList<Integer> speeds = new ArrayList<>();
        ArrayList<Long> speedDates = new ArrayList<>();

        String selectVideoTripSpeedsQuery = "SELECT * " + " FROM "
                + TABLE_VIDEO_TRIP + " video_trip, "
                + TABLE_VIDEO_SPEED + " speed, "
                + TABLE_VIDEO_TRIP_SPEED + " video_trip_speed"
                + " WHERE video_trip." + KEY_ID + " = '" + videoTrip.getId() + "'"
                + "AND speed." + KEY_ID + " = video_trip_speed." + SPEED_ID + " AND video_trip_speed." + VIDEO_TRIP_ID + " =  video_trip." + KEY_ID;

        Cursor c = db.rawQuery(selectVideoTripSpeedsQuery, null);
        if (c.moveToFirst()) {
            do {
                int speed = c.getInt(c.getColumnIndex(SPEED));
                long speedDate = c.getLong(c.getColumnIndex(SPEED_DATE));

                speeds.add(speed);
                speedDates.add(speedDate);
            } while (c.moveToNext());
        }
        videoTrip.setSpeedDates(speedDates);
        videoTrip.setSpeeds(speeds);

        c.close();
    }

    /**
     * Uses the same join shape as the speed lookup, over the danger type and trip-danger mapping
     * tables. Each row yields one entry, whose id comes from the mapping column danger_type_id,
     * equal to the danger type key by the join. Its distance lists are filled before it is added,
     * and the finished list replaces the trip's dangerTypeDistances, empty if nothing matches.
     */
    private void getVideoTripDangerTypes(Trip videoTrip, SQLiteDatabase db) {
        ArrayList<DangerTypeDistance> dangerTypeDistances = new ArrayList<>();

        String selectVideoTripDangerTypesQuery = "SELECT * " + " FROM "
                + TABLE_VIDEO_TRIP + " video_trip, "
                + TABLE_VIDEO_DANGER_TYPE + " danger_type, "
                + TABLE_VIDEO_TRIP_DANGER + " video_trip_danger"
                + " WHERE video_trip." + KEY_ID + " = '" + videoTrip.getId() + "'"
                + "AND danger_type." + KEY_ID + " = video_trip_danger." + DANGER_TYPE_ID + " AND video_trip_danger." + VIDEO_TRIP_ID + " =  video_trip." + KEY_ID;

        Cursor c = db.rawQuery(selectVideoTripDangerTypesQuery, null);
        if (c.moveToFirst()) {
            do {
                DangerTypeDistance dangerTypeDistance = new DangerTypeDistance();
                dangerTypeDistance.id = c.getLong(c.getColumnIndex(DANGER_TYPE_ID));
                dangerTypeDistance.startingDate = c.getLong(c.getColumnIndex(DANGER_STARTING_SHOW_DATE));
                dangerTypeDistance.endingDate = c.getLong(c.getColumnIndex(DANGER_ENDING_SHOW_DATE));
                dangerTypeDistance.dangerType = c.getInt(c.getColumnIndex(DANGER_TYPE));

                dangerTypeDistances.add(getVideoTripDangerDistances(db, dangerTypeDistance));
            } while (c.moveToNext());
        }

        videoTrip.dangerTypeDistances = dangerTypeDistances;
        c.close();
    }

    /**
     * Fills the entry's three distance lists from the rows joined through the danger-distance
     * mapping on the entry's id, overwriting any lists it held, and returns the same object.
     * Example: two mapping rows for danger type 3 that point at distance rows 10 and 11 give lists
     * of size 2. Entry i of each list comes from the same row, in SQLite's row order, since no
     * ORDER BY is given.
     */
    private DangerTypeDistance getVideoTripDangerDistances(SQLiteDatabase db, DangerTypeDistance dangerTypeDistance) {
        ArrayList<Integer> distances = new ArrayList<>();
        ArrayList<Long> distanceDates = new ArrayList<>();
        ArrayList<Double> activeDangerDistances = new ArrayList<>();

        String selectDangerTypeDistanceQuery = "SELECT * " + " FROM "
                + TABLE_VIDEO_DANGER_TYPE + " danger_type, "
                + TABLE_DANGER_DISTANCE + " danger_distance, "
                + TABLE_DANGER_TYPE_DISTANCE + " danger_type_distance"
                + " WHERE danger_type." + KEY_ID + " = '" + dangerTypeDistance.id + "'"
                + "AND danger_distance." + KEY_ID + " = danger_type_distance." + DANGER_DISTANCE_ID + " AND danger_type_distance." + DANGER_TYPE_ID + " =  danger_type." + KEY_ID;

        Cursor c = db.rawQuery(selectDangerTypeDistanceQuery, null);

        if (c.moveToFirst()) {
            do {
                double activeDangerDistance = c.getDouble(c.getColumnIndex(ACTIVE_DANGER_DISTANCE));
                int distance = c.getInt(c.getColumnIndex(DANGER_DISTANCE));
                long distanceDate = c.getLong(c.getColumnIndex(DANGER_DISTANCE_DATE));

                activeDangerDistances.add(activeDangerDistance);
                distances.add(distance);
                distanceDates.add(distanceDate);
            } while (c.moveToNext());
        }

        dangerTypeDistance.activeDangerDistances = activeDangerDistances;
        dangerTypeDistance.distanceDates = distanceDates;
        dangerTypeDistance.distances = distances;
        c.close();

        return dangerTypeDistance;
    }


    /**
     * Reads every trip row with its speeds and dangers and keeps the trips whose video file
     * exists. Trips whose file is missing are removed through deleteTrip, so a call also prunes
     * the database, and that is why the writable handle is opened. Any exception stops the scan,
     * is swallowed after an empty line is printed, and the trips gathered so far are returned.
     */
    public ArrayList<Trip> getVideoTrips() {
        ArrayList<Trip> videoTrips = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Select All Query
            String selectTripsQuery = "SELECT  * FROM " + TABLE_VIDEO_TRIP;

            // Try-with-resources closes the cursor even when the loop throws into the outer catch.
            try (Cursor c = db.rawQuery(selectTripsQuery, null)) {
                // looping through all rows and adding to list
                if (c.moveToFirst()) {
                    do {
                        long id = c.getLong(c.getColumnIndex(KEY_ID));
                        String createdAt = c.getString(c.getColumnIndex(CREATED_AT));
                        String videoPath = c.getString(c.getColumnIndex(VIDEO_PATH));
                        String videoAddress = c.getString(c.getColumnIndex(ADDRESS));
                        Long videoPeriod = c.getLong(c.getColumnIndex(PERIOD));
                        Long videoDate = c.getLong(c.getColumnIndex(CREATED_DATE));


                        Trip videoTrip = new Trip();

                        videoTrip.setId(id);
                        videoTrip.setDateTime(createdAt);
                        videoTrip.setPath(videoPath);
                        videoTrip.setAddress(videoAddress);
                        videoTrip.setPeriod(videoPeriod);
                        videoTrip.setCreatedDate(videoDate);

                        getVideoTripSpeeds(videoTrip, db);
                        getVideoTripDangerTypes(videoTrip, db);

                        // A null videoPath makes new File throw NullPointerException, which ends
                        // the whole loop in the catch below.
                        if (new File(videoPath).exists()) {
                            videoTrips.add(videoTrip);
                        } else {
                            // deleteTrip takes the video path, as TripsAdapter passes it.
                            deleteTrip(videoPath, id);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            System.out.println();
        }
        return videoTrips;
    }

    /**
     * Deletes the file at the path given by videoPath, then the speed and danger rows reached
     * through the mapping tables, with their mapping rows, and last the trip row that the joins
     * start from.
     */
    public void deleteTrip(String videoPath, long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        File dest = new File(videoPath);
        // The result of delete is ignored, so a file that is already gone, as in the pruning case
        // of getVideoTrips, still lets the rows be removed.
        dest.delete();
        deleteTripSpeeds(db, id);
        deleteDangerTypes(db, id);
        // The trip key is passed as a bound argument; an id with no row deletes nothing.
        db.delete(TABLE_VIDEO_TRIP, KEY_ID + " = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Finds the trip's speed ids through the same join as getVideoTripSpeeds, so the trip row must
     * still exist. SPEED_ID is read from the mapping table, the only one of the three that has it.
     * Each speed row is deleted along with every mapping row that names it.
     */
    private void deleteTripSpeeds(SQLiteDatabase db, long id) {
        String selectVideoTripSpeedsQuery = "SELECT * " + " FROM "
                + TABLE_VIDEO_TRIP + " video_trip, "
                + TABLE_VIDEO_SPEED + " speed, "
                + TABLE_VIDEO_TRIP_SPEED + " video_trip_speed"
                + " WHERE video_trip." + KEY_ID + " = '" + id + "'"
                + "AND speed." + KEY_ID + " = video_trip_speed." + SPEED_ID + " AND video_trip_speed." + VIDEO_TRIP_ID + " =  video_trip." + KEY_ID;

        Cursor c = db.rawQuery(selectVideoTripSpeedsQuery, null);

        if (c.moveToFirst()) {
            do {
                long speedId = c.getLong(c.getColumnIndex(SPEED_ID));
                db.delete(TABLE_VIDEO_SPEED, KEY_ID + " = ? ", new String[]{String.valueOf(speedId)});
                db.delete(TABLE_VIDEO_TRIP_SPEED, SPEED_ID + " = ? ", new String[]{String.valueOf(speedId)});
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * For each danger type linked to the trip, deletes the trip-danger mapping rows, then the
     * distances, then the danger type row. The mapping delete matches on danger_type_id alone, not
     * on the trip id, so it removes every mapping row that carries that danger id.
     */
    private void deleteDangerTypes(SQLiteDatabase db, long id) {
        String selectVideoTripDangerTypesQuery = "SELECT * " + " FROM "
                + TABLE_VIDEO_TRIP + " video_trip, "
                + TABLE_VIDEO_DANGER_TYPE + " danger_type, "
                + TABLE_VIDEO_TRIP_DANGER + " video_trip_danger"
                + " WHERE video_trip." + KEY_ID + " = '" + id + "'"
                + "AND danger_type." + KEY_ID + " = video_trip_danger." + DANGER_TYPE_ID + " AND video_trip_danger." + VIDEO_TRIP_ID + " =  video_trip." + KEY_ID;

        Cursor c = db.rawQuery(selectVideoTripDangerTypesQuery, null);
        if (c.moveToFirst()) {
            do {
                long dangerId = c.getLong(c.getColumnIndex(DANGER_TYPE_ID));
                db.delete(TABLE_VIDEO_TRIP_DANGER, DANGER_TYPE_ID + " = ? ", new String[]{String.valueOf(dangerId)});
                // Distances are removed for each danger type found by the join, through the
                // danger type row, which goes after them.
                deleteDangerDistances(db, dangerId);
                db.delete(TABLE_VIDEO_DANGER_TYPE, KEY_ID + " = ? ", new String[]{String.valueOf(dangerId)});
            } while (c.moveToNext());
        }

        c.close();
    }

    /**
     * Uses the same join on the danger type id as getVideoTripDangerDistances, so it must run
     * while the danger type row still exists. Each distance row found is deleted along with every
     * mapping row that names it.
     */
    private void deleteDangerDistances(SQLiteDatabase db, long id) {
        String selectDangerTypeDistanceQuery = "SELECT * " + " FROM "
                + TABLE_VIDEO_DANGER_TYPE + " danger_type, "
                + TABLE_DANGER_DISTANCE + " danger_distance, "
                + TABLE_DANGER_TYPE_DISTANCE + " danger_type_distance"
                + " WHERE danger_type." + KEY_ID + " = '" + id + "'"
                + "AND danger_distance." + KEY_ID + " = danger_type_distance." + DANGER_DISTANCE_ID + " AND danger_type_distance." + DANGER_TYPE_ID + " =  danger_type." + KEY_ID;

        Cursor c = db.rawQuery(selectDangerTypeDistanceQuery, null);

        if (c.moveToFirst()) {
            do {
                long distanceId = c.getLong(c.getColumnIndex(DANGER_DISTANCE_ID));
                db.delete(TABLE_DANGER_DISTANCE, KEY_ID + " = ? ", new String[]{String.valueOf(distanceId)});
                db.delete(TABLE_DANGER_TYPE_DISTANCE, DANGER_DISTANCE_ID + " = ? ", new String[]{String.valueOf(distanceId)});
            } while (c.moveToNext());
        }
        c.close();
    }
}
