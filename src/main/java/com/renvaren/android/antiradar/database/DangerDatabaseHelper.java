/*
 * Keeps a local SQLite cache of dangers in table_danger1 and fills it from an encrypted SQLCipher
 * database of cameras near a location. saveDangers opens the encrypted file. saveDangersByLocation
 * queries its Camera table inside a box around a point, converts each row's flags and type through
 * the flag helpers and getType, and hands each danger to the private saveDanger, which inserts
 * only ids not yet stored. Most read methods turn rows back into Danger objects, shifting
 * directions above 180 down by 360 and adding an opposite direction when directionType is 2.
 */
package com.renvaren.android.antiradar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.location.Location;

import com.renvaren.android.antiradar.manager.MapManager;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.models.DangerFlag;
import com.google.android.libraries.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DangerDatabaseHelper extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "danger.db";
    private static final String TABLE_DANGER = "danger ";
    private static final String ID = "id";
    private static final String KEY_ID = "key_id";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String TYPE = "type";
    private static final String FLAGS = "flags";
    private static final String DIRECTION = "direction";
    private static final String DIRECTION_TYPE = "direction_type";
    private static final String SPEED_LIMIT = "speed_limit";
    /**
     * Set to 1 for dangers stored through the public saveDanger and to 0 for rows copied from the
     * encrypted camera database.
     */
    private static final String CREATION = "creation";
    private static final String TABLE_DANGER1 = "table_danger1 ";

    public DangerDatabaseHelper(Context context) {
        // Database version 2: a fresh install runs onCreate, and an install still at version 1
        // runs onUpgrade, which builds the same table.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_DANGER_TABLE = "CREATE TABLE " + TABLE_DANGER1 +
                "("
                + KEY_ID + " INTEGER PRIMARY KEY," // Define a primary key
                + LATITUDE + " REAL,"
                + LONGITUDE + " REAL,"
                + TYPE + " INTEGER,"
                + FLAGS + " INTEGER,"
                + DIRECTION + " INTEGER,"
                + DIRECTION_TYPE + " INTEGER,"
                + SPEED_LIMIT + " INTEGER,"
                + CREATION + " INTEGER"
                + ")";

        sqLiteDatabase.execSQL(CREATE_DANGER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Acts only when the target version is 2. The new table is created first and then the old
        // danger table is dropped, so its rows are not carried over.
        if (newVersion == 2) {
            String CREATE_DANGER_TABLE = "CREATE TABLE " + TABLE_DANGER1 +
                    "("
                    + KEY_ID + " INTEGER PRIMARY KEY," // Define a primary key
                    + LATITUDE + " REAL,"
                    + LONGITUDE + " REAL,"
                    + TYPE + " INTEGER,"
                    + FLAGS + " INTEGER,"
                    + DIRECTION + " INTEGER,"
                    + DIRECTION_TYPE + " INTEGER,"
                    + SPEED_LIMIT + " INTEGER,"
                    + CREATION + " INTEGER"
                    + ")";

            db.execSQL(CREATE_DANGER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DANGER);
        }
    }

    /**
     * Stores one danger with creation 1 and closes the handle afterwards. No existence check is
     * made here; when the id is already present, SQLiteDatabase.insert returns -1 instead of
     * throwing.
     */
    public void saveDanger(Danger danger) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ID, danger.id);
        values.put(LATITUDE, danger.latitude);
        values.put(LONGITUDE, danger.longitude);
        values.put(TYPE, danger.type);
        values.put(FLAGS, danger.flags);
        values.put(DIRECTION, danger.direction);
        values.put(DIRECTION_TYPE, danger.directionType);
        values.put(SPEED_LIMIT, danger.speedLimit);
        values.put(CREATION, 1);

        db.insert(TABLE_DANGER1, null, values);
        db.close();
    }


    /**
     * Used while copying from the camera database. It works on the caller's open handle and leaves
     * it open, because saveDangersByLocation reuses that handle for every row.
     */
    private void saveDanger(SQLiteDatabase dataBase, Danger danger) {

        String myquery = "Select * from " + TABLE_DANGER1 + " where " + KEY_ID + " = " + danger.id;
        try (Cursor cursor = dataBase.rawQuery(myquery, null)) {
            // Insert only if no danger with this id exists yet
            if (cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();

                values.put(KEY_ID, danger.id);
                values.put(LATITUDE, danger.latitude);
                values.put(LONGITUDE, danger.longitude);
                values.put(TYPE, danger.type);
                values.put(FLAGS, danger.flags);
                values.put(DIRECTION, danger.direction);
                values.put(DIRECTION_TYPE, danger.directionType);
                values.put(SPEED_LIMIT, danger.speedLimit);
                values.put(CREATION, 0);

                dataBase.insert(TABLE_DANGER1, null, values);
            }
        }
    }

    /**
     * Removes every row but keeps the table, and leaves the handle open.
     */
    public void deleteDangers() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.execSQL("delete from " + TABLE_DANGER1);
    }

    /**
     * Deletes by primary key with a bound argument; an id that is not present changes nothing.
     */
    public void deleteDanger(long dangerId) {

        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_DANGER1, KEY_ID + " = ? ", new String[]{String.valueOf(dangerId)});
        db.close();
    }


    /**
     * Matches on exact latitude equality alone; longitude is not compared, and when several rows
     * match only the first row from the cursor is used. With no match, a fresh default Danger is
     * returned rather than null.
     */
    public Danger getDangerByLocation(LatLng latLng) {
        Danger danger = new Danger();
        String search = "SELECT * FROM " + TABLE_DANGER1 + " WHERE " + LATITUDE + " = " + latLng.latitude;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(search, null);
        if (cursor.moveToFirst()) {
            danger.id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
            danger.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
            danger.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
            danger.type = cursor.getInt(cursor.getColumnIndex(TYPE));
            danger.flags = cursor.getInt(cursor.getColumnIndex(FLAGS));
            Integer newDirection = cursor.getInt(cursor.getColumnIndex(DIRECTION));
            danger.directionType = cursor.getInt(cursor.getColumnIndex(DIRECTION_TYPE));
            danger.speedLimit = cursor.getInt(cursor.getColumnIndex(SPEED_LIMIT));
            danger.creation = cursor.getInt(cursor.getColumnIndex(CREATION));

            // Stored directions above 180 move into the negative range, e.g. 270 becomes -90; 180
            // and smaller values are kept.
            if (newDirection > 180) {
                newDirection = newDirection - 360;
            }

            danger.direction = newDirection;

            // For directionType 2, direction2 points the opposite way: -90 gives 90, 90 gives -90,
            // and 0 takes the else branch and gives 180.
            if (danger.directionType == 2) {
                if (newDirection > 0) {
                    danger.direction2 = newDirection - 180;
                } else {
                    danger.direction2 = newDirection + 180;
                }
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return danger;
    }

    /**
     * Unlike the other readers, this one leaves id unset and returns direction exactly as stored,
     * with no shift and no direction2.
     */
    public Danger getDanger(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DANGER1, new String[]{KEY_ID, LATITUDE, LONGITUDE, TYPE, FLAGS,
                        DIRECTION, DIRECTION_TYPE, SPEED_LIMIT, CREATION}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        Danger danger = new Danger();
        danger.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
        danger.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
        danger.type = cursor.getInt(cursor.getColumnIndex(TYPE));
        danger.flags = cursor.getInt(cursor.getColumnIndex(FLAGS));
        danger.direction = cursor.getInt(cursor.getColumnIndex(DIRECTION));
        danger.directionType = cursor.getInt(cursor.getColumnIndex(DIRECTION_TYPE));
        danger.speedLimit = cursor.getInt(cursor.getColumnIndex(SPEED_LIMIT));
        danger.creation = cursor.getInt(cursor.getColumnIndex(CREATION));

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return danger;
    }

    /**
     * The x fields hold latitude and the y fields longitude. Only pointS.x, pointN.x, pointE.y and
     * pointW.y are used, and the bounds are strict, so points on an edge are left out.
     */
    public ArrayList<Danger> getDangers(PointF pointN, PointF pointE, PointF pointS, PointF pointW) {


        ArrayList<Danger> dangersList = new ArrayList<>();

        String search = "SELECT * FROM " + TABLE_DANGER1 +
                " WHERE " + LATITUDE + " > " + pointS.x +
                " AND " + LATITUDE + " < " + pointN.x +
                " AND " + LONGITUDE + " < " + pointE.y +
                " AND " + LONGITUDE + " > " + pointW.y;


        SQLiteDatabase db = this.getReadableDatabase();
        // try-with-resources closes the cursor on every path, including an empty result, where the
        // inner close is never reached.
        try (Cursor cursor = db.rawQuery(search, null)) {
            if (cursor.moveToFirst()) {
                do {
                    Danger danger = new Danger();
                    danger.id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
                    danger.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
                    danger.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
                    danger.type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    danger.flags = cursor.getInt(cursor.getColumnIndex(FLAGS));
                    Integer newDirection = cursor.getInt(cursor.getColumnIndex(DIRECTION));
                    danger.directionType = cursor.getInt(cursor.getColumnIndex(DIRECTION_TYPE));
                    danger.speedLimit = cursor.getInt(cursor.getColumnIndex(SPEED_LIMIT));
                    danger.creation = cursor.getInt(cursor.getColumnIndex(CREATION));

                    // Same direction handling as getDangerByLocation: values above 180 lose 360,
                    // and directionType 2 adds the opposite direction2.
                    if (newDirection > 180) {
                        newDirection = newDirection - 360;
                    }

                    danger.direction = newDirection;

                    if (danger.directionType == 2) {
                        if (newDirection > 0) {
                            danger.direction2 = newDirection - 180;
                        } else {
                            danger.direction2 = newDirection + 180;
                        }
                    }
                    dangersList.add(danger);

                } while (cursor.moveToNext());

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return dangersList;
    }


    /**
     * Opens, or creates when absent, db/2dBase.bin under the external cache directory as an
     * SQLCipher database with a fixed key. It then copies nearby cameras into the local table. The
     * callee closes the encrypted database.
     */
    public void saveDangers(Context context, Location location) {

        File externalCacheDir = context.getExternalCacheDir();
        File myDir = new File(externalCacheDir, "db");

        myDir.mkdir();
        File file;
        String name = "2dBase.bin";
        file = new File(myDir + File.separator + name);
        net.sqlcipher.database.SQLiteDatabase database =
                net.sqlcipher.database.SQLiteDatabase.
                        openOrCreateDatabase(file,
                                "YOUR_DATABASE_PASSWORD", null);

        saveDangersByLocation(database, location);
    }

    /**
     * Owns the encrypted database it is given and closes it at the end; the local handle from
     * getWritableDatabase stays open.
     */
    private void saveDangersByLocation(net.sqlcipher.database.SQLiteDatabase
                                               database, Location location) {

        PointF position = new PointF((float) location.getLatitude(),
                (float) location.getLongitude());

        // Four points 5000 away at bearings 0, 90, 180 and 270 give the north, east, south and
        // west edges of the search box; as in getDangers, x is latitude and y is longitude.
        PointF pointN = MapManager.getInstance().calculateDerivedPosition(position, 5000, 0);
        PointF pointE = MapManager.getInstance().calculateDerivedPosition(position, 5000, 90);
        PointF pointS = MapManager.getInstance().calculateDerivedPosition(position, 5000, 180);
        PointF pointW = MapManager.getInstance().calculateDerivedPosition(position, 5000, 270);

        SQLiteDatabase dataBase = this.getWritableDatabase();

        // The Camera table uses directionType and speedLimit where the local table has snake_case
        // names, so each value below is read by its source column name.
        String search = "SELECT * FROM Camera" +
                " WHERE latitude" + " > " + pointS.x +
                " AND latitude" + " < " + pointN.x +
                " AND longitude" + " < " + pointE.y +
                " AND longitude" + " > " + pointW.y;

        Cursor cursor = database.rawQuery(search, null);

        // getCount is checked before moveToFirst so that an empty result skips the do-while, which
        // would otherwise read an invalid row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Long id = cursor.getLong(cursor.getColumnIndex("id"));
                Double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
                Double lon = cursor.getDouble(cursor.getColumnIndex("longitude"));
                Integer type = cursor.getInt(cursor.getColumnIndex("type"));
                // From here on flags holds the pin value from getMapPinImage, not the source bit
                // mask. That value is what the local flags column stores.
                Integer flags = getMapPinImage(cursor.getInt(cursor.getColumnIndex("flags")));
                Integer direction = cursor.getInt(cursor.getColumnIndex("direction"));
                Integer shotType = cursor.getInt(cursor.getColumnIndex("directionType"));
                Integer speedLimit = cursor.getInt(cursor.getColumnIndex("speedLimit"));

                // Type 1 becomes flags plus 2, e.g. a single flag at position 3 gives type 5. With
                // no flag set, the pin value is -1 and the type stays 1. With several flags set,
                // the pin value is not a position and the type stays 1 too.
                if (type == 1) {
                    if (flags != MULTIPLE_FLAGS_PIN) {
                        type = type + flags + 1;
                    }
                } else {
                    // Every type other than 1 is remapped through getType.
                    type = getType(type);
                }

                Danger danger = new Danger();
                danger.id = id;
                danger.latitude = lat;
                danger.longitude = lon;
                danger.type = type;
                danger.flags = flags;
                danger.directionType = shotType;
                danger.speedLimit = speedLimit;
                danger.direction = direction;

                // Inserted with creation 0 and skipped when the id is already cached, so repeated
                // calls near one place add no duplicate rows.
                saveDanger(dataBase, danger);

            } while (cursor.moveToNext());

        }

        cursor.close();
        database.close();
    }


    // Drawable resource used when several flags are set
    private static final int MULTIPLE_FLAGS_PIN = 0x7f0200E8;

    /**
     * Returns the value of the single set flag, the multiple-flags constant when two or more flags
     * are set, or -1 when none is. E.g. raw 0 gives -1.
     */
    private static int getMapPinImage(Integer flags) {
        int pinImage = -1;

        if (hasOnlyOneFlag(flags)) {
            pinImage = getNumber(flags);
        } else if (hasMultipleFlags(flags)) {
            pinImage = MULTIPLE_FLAGS_PIN;
        }

        return pinImage;
    }

    private static boolean hasMultipleFlags(Integer flags) {

        return flagObjects(flags).size() > 1;
    }

    private static List<DangerFlag> flagObjects(Integer flags) {
        List<DangerFlag> list = new ArrayList<>();
        // Tests only the flags that DangerFlag.fromInt returns for 0 through 8, so only bits at
        // those flags' values can count.
        for (int i = 0; i < 9; i++) {

            DangerFlag currentFlag = DangerFlag.fromInt(i);
            if (hasFlag(currentFlag, flags)) {
                list.add(currentFlag);
            }
        }
        return list;

    }

    private static boolean hasOnlyOneFlag(Integer flags) {
        return flagObjects(flags).size() == 1;
    }

    private static boolean hasFlag(DangerFlag flag, Integer rawValue) {

        // A flag whose value is 3 tests bit 1 << 3 = 8: raw 12 (bits 2 and 3) contains it, raw 4
        // does not.
        int offset = 1 << (flag.getValue());
        return (rawValue & offset) != 0;
    }

    /**
     * Returns the value of the first set flag in fromInt order 0 to 8, or -1 when none is set.
     */
    private static int getNumber(Integer flags) {

        List<DangerFlag> objects = flagObjects(flags);
        if (objects.size() == 0) {
            return -1;
        }
        return objects.get(0).getValue();
    }

    /**
     * Maps source type codes to local ones. 11 and 261 both give 16, 259 gives 8, and any unlisted
     * code, such as 7 or 106, gives 9.
     */
    private static Integer getType(Integer type) {
        int currentType = type;
        switch (currentType) {
            case 2:
                currentType = 11;
                break;
            case 3:
                currentType = 12;
                break;
            case 4:
                currentType = 13;
                break;
            case 5:
                currentType = 14;
                break;
            case 6:
                currentType = 15;
                break;
            case 11:
                currentType = 16;
                break;
            case 100:
                currentType = 17;
                break;
            case 101:
                currentType = 18;
                break;
            case 102:
                currentType = 19;
                break;
            case 103:
                currentType = 20;
                break;
            case 104:
                currentType = 21;
                break;
            case 105:
                currentType = 22;
                break;
            case 256:
                currentType = 23;
                break;
            case 257:
                currentType = 24;
                break;
            case 258:
                currentType = 25;
                break;
            case 259:
                currentType = 8;
                break;
            case 260:
                currentType = 26;
                break;
            case 261:
                currentType = 16;
                break;
            case 262:
                currentType = 27;
                break;
            case 263:
                currentType = 28;
                break;
            default:
                currentType = 9;
                break;
        }

        return currentType;
    }
}
