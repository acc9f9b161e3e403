/*
 * Stores location tracking rows in a local SQLite table and reads them back as TrackingModel
 * lists. A caller constructs it with a Context, calls open() to create the helper and the writable
 * database, then uses save, deleteById and the three queries, and finally calls close(). open()
 * and every public method that reads or writes rows synchronize on the static lock string, so all
 * instances share one monitor. Each query goes through readModels, which turns the cursor into
 * models and closes it; the public query methods return null in place of an empty list.
 */
package tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.res.ResourceIds;

import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;

import java.util.ArrayList;

public class TrackingDatabase {

    /**
     * Because the field is static, this monitor is shared by all instances; it guards open() and
     * every row read or write.
     */
    public static String lock = "dbLock";
    /**
     * Both fields stay null until open() runs; every data method dereferences database, so calling
     * one first throws NullPointerException.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private Context context;

    public TrackingDatabase(Context context){
        // A null context leaves the field null, and open() then fails with NullPointerException
        // when the helper reads resources.
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Names the database file from a string resource plus ".db" at schema version 1, and builds
     * the schema when the file is first created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, context.getResources().getString(ResourceIds.databaseName) + ".db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE TABLE_EVENTS (FILE_NAME TEXT, FIREBASE_ID TEXT)");
            database.execSQL("CREATE TABLE TABLE_TRACKING (UNIQUE_ID INTEGER PRIMARY KEY AUTOINCREMENT, COMPANY_CODE TEXT, EMPLOYEE_FIREBASE_KEY TEXT, LATITUDE REAL, LONGITUDE REAL, ACCURACY REAL, DATE TEXT, DATE_TIME TEXT, DATE_IN_MILLIS TEXT, DATE_TIME_IN_MILLIS TEXT)");
        }

        /**
         * Any version change drops both tables and recreates them, so all stored rows are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            database.execSQL("DROP TABLE IF EXISTS TABLE_EVENTS");
            database.execSQL("DROP TABLE IF EXISTS TABLE_TRACKING");
            onCreate(database);
        }
    }

    /**
     * UNIQUE_ID is left out, so SQLite assigns it through the AUTOINCREMENT key of TABLE_TRACKING.
     */
    private ContentValues toContentValues(TrackingModel model) {
        ContentValues values = new ContentValues();
        values.put("COMPANY_CODE", model.getCompanyCode());
        values.put("EMPLOYEE_FIREBASE_KEY", model.getFirebaseKey());
        values.put("LATITUDE", model.getLatitude());
        values.put("LONGITUDE", model.getLongitude());
        values.put("ACCURACY", model.getAccuracy());
        values.put("DATE", model.getDate());
        values.put("DATE_TIME", model.getDateTime());
        values.put("DATE_IN_MILLIS", model.getDateInMillis());
        values.put("DATE_TIME_IN_MILLIS", model.getDateTimeInMillis());

        return values;
    }

    /**
     * Resolves each column index once, then copies every cursor row into a new TrackingModel. An
     * empty cursor gives an empty list, because after moveToFirst it is already past the last row.
     * The cursor is closed in the finally block even if a read throws, so callers must not use it
     * afterwards. open() must have run, since database begins and ends a transaction around the
     * read.
     */
    private ArrayList readModels(Cursor cursor) {
        ArrayList<TrackingModel> models = new ArrayList<>();
        database.beginTransaction();
        try {
            int uniqueIdColumnIndex = cursor.getColumnIndex("UNIQUE_ID");
            int companyCodeColumnIndex = cursor.getColumnIndex("COMPANY_CODE");
            int employeeFirebaseKeyColumnIndex = cursor.getColumnIndex("EMPLOYEE_FIREBASE_KEY");
            int latitudeColumnIndex = cursor.getColumnIndex("LATITUDE");
            int longitudeColumnIndex = cursor.getColumnIndex("LONGITUDE");
            int accuracyColumnIndex = cursor.getColumnIndex("ACCURACY");
            int dateColumnIndex = cursor.getColumnIndex("DATE");
            int dateTimeColumnIndex = cursor.getColumnIndex("DATE_TIME");
            int dateInMillisColumnIndex = cursor.getColumnIndex("DATE_IN_MILLIS");
            int dateTimeInMillisColumnIndex = cursor.getColumnIndex("DATE_TIME_IN_MILLIS");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                TrackingModel model = new TrackingModel();
                model.setUniqueId(cursor.getInt(uniqueIdColumnIndex));
                model.setCompanyCode(cursor.getString(companyCodeColumnIndex));
                model.setFirebaseKey(cursor.getString(employeeFirebaseKeyColumnIndex));
                model.setLatitude(cursor.getDouble(latitudeColumnIndex));
                model.setLongitude(cursor.getDouble(longitudeColumnIndex));
                model.setAccuracy(cursor.getDouble(accuracyColumnIndex));
                model.setDate(cursor.getString(dateColumnIndex));
                model.setDateTime(cursor.getString(dateTimeColumnIndex));
                model.setDateInMillis(cursor.getLong(dateInMillisColumnIndex));
                model.setDateTimeInMillis(cursor.getLong(dateTimeInMillisColumnIndex));
                models.add(model);
            }
            database.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }
        return models;
    }

    private long insertModel(TrackingModel model) {
        // Returns the new row id, or -1 when the insert fails; save ignores this value.
        long newRowId = database.insert("TABLE_TRACKING", null, toContentValues(model));
        return newRowId;
    }

    /**
     * Runs the insert in its own transaction under the shared lock; if the insert throws,
     * endTransaction without setTransactionSuccessful rolls the insert back.
     */
    public void save(TrackingModel attendanceModel) {
        synchronized (lock) {
            database.beginTransaction();
            try {
                insertModel(attendanceModel);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Does nothing before open(); otherwise it closes the helper and the database the helper
     * opened, so open() must run again before any data method.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Deletes the row with the given UNIQUE_ID through a bound argument; an unknown id deletes
     * nothing.
     */
    public void deleteById(int uniqueId) {
        synchronized (lock) {
            String whereClause = "UNIQUE_ID =?";
            String[] whereArgs = {String.valueOf(uniqueId)};
            database.delete("TABLE_TRACKING", whereClause, whereArgs);
        }
    }

    /**
     * Reads every tracking row and returns null, not an empty list, when the table is empty, so
     * callers must check for null.
     */
    public ArrayList getAllTracking() {
        ArrayList<TrackingModel> models;
        synchronized (lock) {
            Cursor cursor = database.query("TABLE_TRACKING", getColumnNames(), null, null, null, null, null, null);
            models = readModels(cursor);
            if (models == null || models.size() <= 0) {
                return null;
            }
        }
        return models;
    }

    /**
     * Returns the rows whose COMPANY_CODE and EMPLOYEE_FIREBASE_KEY both equal the given keys,
     * passed as bound arguments, or null when none match.
     */
    public ArrayList getTrackingByCompanyAndEmployee(String companyKey, String employeeKey) {
        ArrayList<TrackingModel> models;
        synchronized (lock) {
            String WHERE = "COMPANY_CODE =? AND EMPLOYEE_FIREBASE_KEY =? ";
            String[] whereArgs = {companyKey, employeeKey};
            Cursor cursor = database.query("TABLE_TRACKING", getColumnNames(), WHERE, whereArgs, null, null, null, null);
            models = readModels(cursor);

            if (models == null || models.size() <= 0) {
                return null;
            }
        }
        return models;
    }

    /**
     * Groups by EMPLOYEE_FIREBASE_KEY without aggregates, so SQLite returns one row per employee
     * key, with the other columns taken from one row of that group; returns null when the table is
     * empty.
     */
    public ArrayList getTrackingGroupedByEmployee() {
        ArrayList<TrackingModel> models;
        synchronized (lock) {
            String GROUP_BY = "EMPLOYEE_FIREBASE_KEY";
            Cursor cursor = database.query("TABLE_TRACKING", getColumnNames(), null, null, GROUP_BY, null, null, null);
            models = readModels(cursor);

            if (models == null || models.size() <= 0) {
                return null;
            }
        }
        return models;
    }

    /**
     * readModels looks columns up by name, so this order fixes only the cursor layout, not the
     * mapping to model fields.
     */
    private String[] getColumnNames() {
        String[] columnNames = {"UNIQUE_ID", "COMPANY_CODE", "EMPLOYEE_FIREBASE_KEY", "LATITUDE", "LONGITUDE", "ACCURACY", "DATE", "DATE_TIME", "DATE_IN_MILLIS", "DATE_TIME_IN_MILLIS"};
        return columnNames;
    }

    /**
     * Creates a fresh helper and opens the writable database, which runs onCreate or onUpgrade as
     * needed; it returns this so calls can chain, as in new
     * TrackingDatabase(ctx).open().save(model).
     */
    public TrackingDatabase open() {
        synchronized (lock) {
            helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();
            return this;
        }
    }
}
