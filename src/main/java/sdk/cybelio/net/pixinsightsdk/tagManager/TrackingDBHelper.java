/*
 * Keeps tracking events in a local SQLite table so they can be read back and removed later. One
 * helper is shared through getInstance, and its constructor opens a static writable database
 * handle that each data method refreshes from getWritableDatabase before use. addData maps each
 * TrackingData field to a column. The read methods turn rows back into TrackingData through
 * getRecord, while delete and removeTable clear one row or the whole table. getRecord reads
 * columns by position, so it depends on the column order fixed in onCreate.
 */
package sdk.cybelio.net.pixinsightsdk.tagManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import sdk.cybelio.net.pixinsightsdk.tracking.TrackingData;

public class TrackingDBHelper extends SQLiteOpenHelper {

    /**
     * Shared helper returned by getInstance, created on the first call.
     */
    private static TrackingDBHelper mInstance = null;
    /**
     * Static handle shared by every helper; the context-only constructor opens it and each data
     * method reassigns it before use.
     */
    private static SQLiteDatabase db = null;

    public static TrackingDBHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is used so the long-lived shared helper does not keep the
            // caller's context, such as an Activity, alive.
            mInstance = new TrackingDBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    public static final String DATABASE_NAME = "trackingData.db";
    /**
     * Schema version given to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
     * an existing database file.
     */
    private static final int VERSION = 1;
    public static final String TABLE_NAME = "trackingData";
    public static final String ID_COLUMN = "id";
    public static final String APPID_COLUMN = "app_id";
    public static final String USERID_COLUMN = "userID";
    public static final String TRACKING_PA_CODE = "trackingPaCode";
    public static final String TIMESTAMP_COLUMN = "timestamp";
    public static final String TIMEZONE_COLUMN = "timezone";
    public static final String NETWORK_CONNECTION_WAY_COLUMN = "networkConnectionWay";
    public static final String APP_VERSION_COLUMN = "appVersion";
    public static final String OS_COLUMN = "os";
    public static final String OS_VERSION_COLUMN = "osVersion";
    public static final String DEVICE_ID_COLUMN = "deviceId";
    public static final String HAS_PHONE_COLUMN = "hasPhone";
    public static final String MODEL_COLUMN = "model";
    public static final String BRAND_COLUMN = "brand";
    public static final String MANUFACTURER_COLUMN = "manufacturer";
    public static final String DEVICE_LANGUAGE_COLUMN = "language";
    public static final String NFC_COLUMN = "nfc";
    public static final String BLUETOOTH_COLUMN = "bluetooth";
    public static final String SCREEN_DPI_COLUMN = "screenDPI";
    public static final String SCREEN_WIDTH_COLUMN = "screenWidth";
    public static final String SCREEN_HEIGHT_COLUMN = "screenHeight";
    public static final String IP = "ip";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CARRIER_NAME_COLUMN = "CarrierName";
    public static final String SDK_VERSION_COLUMN = "sdkVersion";
    public static final String CREATE_DATE_COLUMN = "createDate";
    public static final String EVENT_CATEGORY_COLUMN = "eventCategory";
    public static final String EVENT_ACTION_COLUMN = "eventAction";
    public static final String EVENT_LABEL_COLUMN = "eventLabel";
    public static final String EVENT_VALUE_COLUMN = "eventValue";

    public TrackingDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    public TrackingDBHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    public TrackingDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public TrackingDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        // Only this constructor opens the database eagerly, and it reopens when the handle is
        // missing or closed; the first open of a new file runs onCreate.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here is the order getRecord reads by index: id is 0, createDate 6,
        // screenDpi 20, screenHeight 21 before screenWidth 22, and eventValue 30, so inserting or
        // moving a column shifts those indexes. createDate defaults to CURRENT_TIMESTAMP, which
        // SQLite fills as UTC text because addData never supplies it.
        final String CREATE_TABLE = "create table "
                + TABLE_NAME + "("
                + ID_COLUMN + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,"
                + APPID_COLUMN + " TEXT,"
                + USERID_COLUMN + " TEXT,"
                + TRACKING_PA_CODE + " TEXT,"
                + TIMESTAMP_COLUMN + " TEXT,"
                + TIMEZONE_COLUMN + " TEXT,"
                + CREATE_DATE_COLUMN + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + NETWORK_CONNECTION_WAY_COLUMN + " TEXT,"
                + APP_VERSION_COLUMN + " TEXT,"
                + OS_COLUMN + " TEXT,"
                + OS_VERSION_COLUMN + " TEXT,"
                + SDK_VERSION_COLUMN + " TEXT,"
                + DEVICE_LANGUAGE_COLUMN + " TEXT,"
                + DEVICE_ID_COLUMN + " TEXT,"
                + HAS_PHONE_COLUMN + " TEXT,"
                + MODEL_COLUMN + " TEXT,"
                + BRAND_COLUMN + " TEXT,"
                + MANUFACTURER_COLUMN + " TEXT,"
                + NFC_COLUMN + " TEXT,"
                + BLUETOOTH_COLUMN + " TEXT,"
                + SCREEN_DPI_COLUMN + " TEXT,"
                + SCREEN_HEIGHT_COLUMN + " TEXT,"
                + SCREEN_WIDTH_COLUMN + " TEXT,"
                + IP + " TEXT,"
                + LATITUDE + " TEXT,"
                + LONGITUDE + " TEXT,"
                + CARRIER_NAME_COLUMN + " TEXT,"
                + EVENT_CATEGORY_COLUMN + " TEXT,"
                + EVENT_ACTION_COLUMN + " TEXT,"
                + EVENT_LABEL_COLUMN + " TEXT,"
                + EVENT_VALUE_COLUMN + " TEXT"
                + ");";
        db.execSQL(CREATE_TABLE);
        // Adds a separate index on id, named trackingData_id_idx.
        db.execSQL("create INDEX " + TABLE_NAME + "_id_idx ON " + TABLE_NAME + "(" + ID_COLUMN + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row, then onCreate rebuilds the empty table and
        // its index.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    protected void addData(TrackingData data) {
        db = getWritableDatabase();
        new DatabaseUtils.InsertHelper(db, TABLE_NAME);
        db = getWritableDatabase();
        // Every value goes to a TEXT column; id and createDate are left out so SQLite assigns the
        // autoincrement id and the default timestamp.
        ContentValues cv = new ContentValues();

        cv.put(APPID_COLUMN, data.appID);
        cv.put(USERID_COLUMN, data.userID);
        cv.put(TRACKING_PA_CODE, data.trackingPaCode);
        cv.put(TIMESTAMP_COLUMN, data.timestamp);
        cv.put(TIMEZONE_COLUMN, data.timezone);
        cv.put(NETWORK_CONNECTION_WAY_COLUMN, data.networkConnectionWay);
        cv.put(APP_VERSION_COLUMN, data.appVersion);
        cv.put(OS_COLUMN, data.os);
        cv.put(OS_VERSION_COLUMN, data.osVersion);
        cv.put(SDK_VERSION_COLUMN, data.sdkVersion);
        cv.put(DEVICE_LANGUAGE_COLUMN, data.deviceLanguage);
        cv.put(DEVICE_ID_COLUMN, data.deviceID);
        cv.put(HAS_PHONE_COLUMN, data.hasTelphone);
        cv.put(MODEL_COLUMN, data.deviceModel);
        cv.put(BRAND_COLUMN, data.deviceBrand);
        cv.put(MANUFACTURER_COLUMN, data.deviceManufacturer);
        cv.put(NFC_COLUMN, data.deviceNFC);
        cv.put(BLUETOOTH_COLUMN, data.deviceBluetooth);
        cv.put(SCREEN_DPI_COLUMN, data.screenDpi);
        cv.put(SCREEN_WIDTH_COLUMN, data.screenWidth);
        cv.put(SCREEN_HEIGHT_COLUMN, data.screenHeight);
        cv.put(IP, data.ip);
        cv.put(LATITUDE, data.latitude);
        cv.put(LONGITUDE, data.longitude);
        cv.put(CARRIER_NAME_COLUMN, data.carrier);
        cv.put(EVENT_CATEGORY_COLUMN, data.eventCategory);
        cv.put(EVENT_ACTION_COLUMN, data.eventAction);
        cv.put(EVENT_LABEL_COLUMN, data.eventLabel);
        cv.put(EVENT_VALUE_COLUMN, data.eventValue);
        // The insert runs in its own transaction; if an exception skips setTransactionSuccessful,
        // endTransaction rolls the insert back and the exception is only printed.
        db.beginTransaction();
        try {
            db.insert(TABLE_NAME, null, cv);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    protected void removeTable() {
        db = getWritableDatabase();
        // Dropping and recreating empties the table and rebuilds its index in one step, instead of
        // deleting rows one by one.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;

        db.execSQL(sql);
        onCreate(db);
    }

    protected boolean delete(int id) {
        db = getWritableDatabase();
        // The id is an int, so the concatenated clause is always a plain numeric comparison.
        // Because id is the primary key, at most one row matches, and the result is true only if
        // that row existed.
        String where = ID_COLUMN + "=" + id;
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    protected List<TrackingData> readLast() {
        List<TrackingData> result = new ArrayList<TrackingData>();
        db = getWritableDatabase();
        // A query with every argument null returns all columns of all rows, with no ORDER BY, so
        // row order is SQLite's default.
        Cursor cursor = db.query(
                TABLE_NAME, null, null, null, null, null, null, null);
        // The result of moveToLast is ignored and getRecord reads the current row, so the table
        // must hold at least one row; the returned list then holds one record.
        cursor.moveToLast();
        result.add(getRecord(cursor));

        cursor.close();
        return result;
    }

    protected List<TrackingData> readFirst() {
        List<TrackingData> result = new ArrayList<TrackingData>();
        db = getWritableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME, null, null, null, null, null, null, null);
        // Same precondition as readLast: at least one row must exist, and the list holds the
        // single first record.
        cursor.moveToFirst();
        result.add(getRecord(cursor));

        cursor.close();
        return result;
    }

    protected List<TrackingData> readAll() {
        List<TrackingData> result = new ArrayList<TrackingData>();
        db = getWritableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME, null, null, null, null, null, null, null);

        // The cursor starts before the first row, so moveToNext visits each row once; an empty
        // table yields an empty list.
        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    /**
     * Reads by column position, not name, so it matches only the column order from onCreate and
     * the full-column queries above. Every value comes back as a string, including id and
     * createDate.
     */
    protected TrackingData getRecord(Cursor cursor) {
        TrackingData result = new TrackingData();

        result.id = (cursor.getString(0));
        result.appID = (cursor.getString(1));
        result.userID = (cursor.getString(2));
        result.trackingPaCode = (cursor.getString(3));
        result.timestamp = (cursor.getString(4));
        result.timezone = (cursor.getString(5));
        result.create_date = (cursor.getString(6));
        result.networkConnectionWay = (cursor.getString(7));
        result.appVersion = (cursor.getString(8));
        result.os = (cursor.getString(9));
        result.osVersion = (cursor.getString(10));
        result.sdkVersion = (cursor.getString(11));
        result.deviceLanguage = (cursor.getString(12));

        result.deviceID = (cursor.getString(13));
        result.hasTelphone = (cursor.getString(14));
        result.deviceModel = (cursor.getString(15));
        result.deviceBrand = (cursor.getString(16));
        result.deviceManufacturer = (cursor.getString(17));
        result.deviceNFC = (cursor.getString(18));
        result.deviceBluetooth = (cursor.getString(19));
        result.screenDpi = (cursor.getString(20));
        result.screenHeight = (cursor.getString(21));
        result.screenWidth = (cursor.getString(22));
        result.ip = (cursor.getString(23));
        result.latitude = (cursor.getString(24));
        result.longitude = (cursor.getString(25));
        result.carrier = (cursor.getString(26));
        result.eventCategory = (cursor.getString(27));

        result.eventAction = (cursor.getString(28));
        result.eventLabel = (cursor.getString(29));
        result.eventValue = (cursor.getString(30));
        return result;
    }
}
