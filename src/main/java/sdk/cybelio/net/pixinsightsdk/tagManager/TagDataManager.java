/*
 * Builds one tracking row per addTagData call and queues it for upload by PIXinsightService. The
 * constructor fetches the shared database helper and starts the service. Each addTagData overload
 * resets the four event fields and sets the user and any given event values. It then hands them to
 * a TagWorker, which runs tagDataProcess off the main thread. tagDataProcess gathers device,
 * screen, network, location and time details into fields, stores a TrackingData row, raises the
 * service's shared row count, and restarts the service so the upload chain runs.
 */
package sdk.cybelio.net.pixinsightsdk.tagManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import java.util.TimeZone;

import sdk.cybelio.net.pixinsightsdk.tagData.AppInfo;
import sdk.cybelio.net.pixinsightsdk.tagData.BluetoothStatus;
import sdk.cybelio.net.pixinsightsdk.tagData.BuildInfo;
import sdk.cybelio.net.pixinsightsdk.tagData.CarrierName;
import sdk.cybelio.net.pixinsightsdk.tagData.DeviceLanguage;
import sdk.cybelio.net.pixinsightsdk.tagData.DisplayStatus;
import sdk.cybelio.net.pixinsightsdk.tagData.LocationInfo;
import sdk.cybelio.net.pixinsightsdk.tagData.NetWorkDetectionTool;
import sdk.cybelio.net.pixinsightsdk.tagData.NfcStatus;
import sdk.cybelio.net.pixinsightsdk.tagData.SerialID;
import sdk.cybelio.net.pixinsightsdk.tagData.TelephonyStatus;
import sdk.cybelio.net.pixinsightsdk.tracking.TrackingData;
import sdk.cybelio.net.pixinsightsdk.utils.Helper;

public class TagDataManager {

    /**
     * Static and set by every addTagData call, so the worker uses the context from the most recent
     * call.
     */
    private static Context mContext = null;

    /**
     * Created in the constructor; tagDataProcess starts the service with it again for every row.
     */
    private static Intent startIntent;


    private static TrackingDBHelper dbHelper;

    /**
     * The device values below are kept between calls: a field that a later call does not
     * overwrite, such as latitude when location is unavailable, keeps its earlier value.
     */
    private String networkConnectionWay = "";
    private String appVersion = "";
    private String userID = "";
    private String packageName = "";
    private String osVersion = "";
    private String language = "";
    private String deviceId = "";
    private String hasPhone = "";
    private String model = "";
    private String brand = "";
    private String manufacturer = "";
    private String nfc = "";
    private String bluetooth = "";
    private String screenDpi = "";
    private String screenWidth = "";
    private String screenHeight = "";
    private String latitude = "";
    private String longitude = "";
    private String carrierName = "";

    private String timestamp = "";
    private String timezone = "";
    private String eventCategory = "";
    private String eventAction = "";
    private String eventLabel = "";
    private String eventValue = "";

    /**
     * Sent unchanged with every row this instance stores.
     */
    private String trackingPaCode = "";

    private SQLiteDatabase db;

    /**
     * Starting the service here makes it load rows left from earlier runs and begin uploading them
     * before any new tag is added.
     */
    public TagDataManager(Context context, String pixPaCode) {

        Helper.log("startIntent!!!!");

        trackingPaCode = pixPaCode;

        dbHelper = TrackingDBHelper.getInstance(context);

        startIntent = new Intent(context, PIXinsightService.class);
        context.startService(startIntent);

    }

    /**
     * Only the user is given, so the four event values go out as empty strings.
     */
    public void addTagData(Context context, String userID) {
        clearEventString();

        mContext = context;
        this.userID = userID;

        // The worker takes the user and event values now, so a later call cannot change them.
        runTagWorker();
    }

    public void addTagData(Context context, String userID, String eventCategory) {
        clearEventString();

        mContext = context;
        this.userID = userID;
        this.eventCategory = eventCategory;

        runTagWorker();
    }

    public void addTagData(Context context, String userID, String eventCategory, String eventAction) {
        clearEventString();

        mContext = context;
        this.userID = userID;
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;

        runTagWorker();
    }

    public void addTagData(Context context, String userID, String eventCategory, String eventAction, String eventLabel) {
        clearEventString();

        mContext = context;
        this.userID = userID;
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventLabel = eventLabel;

        runTagWorker();
    }

    public void addTagData(Context context, String userID, String eventCategory, String eventAction, String eventLabel, String eventValue) {
        clearEventString();

        mContext = context;
        this.userID = userID;
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventLabel = eventLabel;
        this.eventValue = eventValue;

        runTagWorker();
    }

    private PIXinsightService pixInsightService;
    private boolean mBounded;

    /**
     * Each overload calls this first so that event values from a previous call do not carry into a
     * shorter overload's row.
     */
    private void clearEventString() {
        eventCategory = "";
        eventAction = "";
        eventLabel = "";
        eventValue = "";
    }

    /**
     * The worker gets its own copies of the current values in this order: user, category, action,
     * label, value. tagDataProcess reads them by those indexes, so the order must match.
     */
    private void runTagWorker() {
        new TagWorker().execute(userID, eventCategory, eventAction, eventLabel, eventValue);
    }


    /**
     * Runs on the TagWorker background thread and expects values to hold at least five entries.
     */
    private void tagDataProcess(Context context, String... values) {
        // Sending a start command causes onStartCommand to call uploadTag again, which restarts
        // draining if an earlier chain stopped after a failure or while offline.
        context.startService(startIntent);

        // The connection type is only read when the app holds this permission; otherwise the
        // previous value, empty at first, is stored.
        if (Helper.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            Helper.log("CurrentConnected is = " + NetWorkDetectionTool.getCurrentConnected(context));
            networkConnectionWay = NetWorkDetectionTool.getCurrentConnected(context);
        }

        /*
        * GET GPS INFO
        * */
        if (Helper.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {

            // Coordinates are only refreshed when permission is held and a location is available;
            // otherwise the last stored values are kept.
            if (LocationInfo.hasLocation(context)) {
                latitude = String.valueOf(LocationInfo.getLatitude());
                longitude = String.valueOf(LocationInfo.getLongitude());

                Helper.log("latitude is = " + latitude + "longitude is = " + longitude);
            } else
                Helper.log("NO GPS Feature or GPS Not Enable");
        } else {
            Helper.log("GPS No permission!");
        }

        Helper.log("HAS TELEPHONY:" + TelephonyStatus.getTelephonyStatus(context));
        hasPhone = TelephonyStatus.getTelephonyStatus(context);

        Helper.log("versionName==:" + AppInfo.getAppVersion(context));
        appVersion = AppInfo.getAppVersion(context);

        Helper.log("packageName==:" + AppInfo.getAppID(context));
        packageName = AppInfo.getAppID(context);

        deviceId = SerialID.getSerialID(context);

        Helper.log("___SerialID__" + deviceId);

        Helper.log("___manufacturer__" + BuildInfo.getBuildManufacturer());
        manufacturer = BuildInfo.getBuildManufacturer();

        Helper.log("___model__" + BuildInfo.getBuildModel());

        model = BuildInfo.getBuildModel();

        Helper.log("___brand__" + BuildInfo.getBuildBrand());
        brand = BuildInfo.getBuildBrand();

        nfc = NfcStatus.getNfcStatus(context);
        bluetooth = BluetoothStatus.getBluetoothStatus(context);

        screenDpi = DisplayStatus.getDensityStatus(context);
        Helper.log("ScreenDpi=" + screenDpi);
        screenWidth = DisplayStatus.screenWidthStatus(context);
        Helper.log("ScreenWidth=" + screenWidth);
        Helper.log("ScreenWidth_metrics=" + DisplayStatus.screenWidthStatus_metrics(context));
        screenHeight = DisplayStatus.screenHeightStatus(context);
        Helper.log("ScreenHeight=" + screenHeight);
        Helper.log("ScreenHeight_metrics=" + DisplayStatus.screenHeightStatus_metrics(context));

        TimeZone tz = TimeZone.getDefault();

        timezone = tz.getID();

        Helper.log(tz.getID());
        // Whole seconds since the epoch, with milliseconds dropped by integer division; for
        // example, 12,345 ms becomes "12".
        timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        Helper.log("timestamp=" + timestamp);
        osVersion = Build.VERSION.RELEASE;
        Helper.log("Release=" + Build.VERSION.RELEASE);

        language = DeviceLanguage.getLanguage();
        Helper.log("DeviceLanguage=" + DeviceLanguage.getLanguage());

        carrierName = CarrierName.getCarrieName(context);
        Helper.log("CarrierName=" + carrierName);

        // User and event values come from the worker arguments rather than the fields, so a later
        // addTagData call cannot change a row that is already being built.
        TrackingData td = new TrackingData();
        td.appID = packageName;
        td.userID = values[0];
        td.trackingPaCode = trackingPaCode;
        td.timestamp = timestamp;
        td.timezone = timezone;
        td.create_date = "2005-10-01";
        td.networkConnectionWay = networkConnectionWay;
        td.appVersion = appVersion;
        td.os = "android";
        td.osVersion = osVersion;
        td.sdkVersion = "1.0";
        td.deviceLanguage = language;
        td.deviceID = deviceId;
        td.hasTelphone = hasPhone;
        td.deviceModel = model;
        td.deviceBrand = brand;
        td.deviceManufacturer = manufacturer;
        td.deviceNFC = nfc;
        td.deviceBluetooth = bluetooth;
        td.screenDpi = screenDpi;
        td.screenHeight = screenHeight;
        td.screenWidth = screenWidth;
        td.ip = "203.0.113.1";
        td.latitude = latitude;
        td.longitude = longitude;
        td.carrier = carrierName;
        td.eventCategory = values[1];
        td.eventAction = values[2];
        td.eventLabel = values[3];
        td.eventValue = values[4];

        dbHelper.addData(td);

        // Keeps the service's count in step with the new row, so the rowCont check in uploadTag
        // sees it; this is a plain static int that both the worker and the service update.
        PIXinsightService.rowCont++;

        // Unbinds only after onServiceConnected has set mBounded, and clears the flag so a later
        // row does not unbind a second time.
        if (mBounded) {
            context.unbindService(mConnection);
            mBounded = false;
        }

    }

    /**
     * Expects at least one stored row, because get(0) on an empty readFirst result would throw. It
     * deletes the oldest row by its parsed id and logs the remaining count and the newest row's
     * fields; PIXinsightService.rowCont is not changed here.
     */
    public void removeTagData() {
        Helper.log(String.valueOf(dbHelper.delete(Integer.parseInt(dbHelper.readFirst().get(0).id))));

        Helper.log("====size=====" + dbHelper.readAll().size());
        if (dbHelper.readAll().size() > 0) {
            Helper.log("Data id " + dbHelper.readAll().get(dbHelper.readAll().size() - 1).id);
            Helper.log("Data create_date " + dbHelper.readAll().get(dbHelper.readAll().size() - 1).create_date);
            Helper.log("Data sdkVersion " + dbHelper.readAll().get(dbHelper.readAll().size() - 1).sdkVersion);
        }
    }

    /**
     * Passes straight to the helper's removeTable and leaves PIXinsightService.rowCont as it was.
     */
    public void clearTagData() {
        dbHelper.removeTable();
    }


    /**
     * Tracks binding state: onServiceConnected gets the service through LocalBinder, and a
     * disconnect clears both the flag and the reference.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            pixInsightService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            PIXinsightService.LocalBinder mLocalBinder = (PIXinsightService.LocalBinder) service;
            pixInsightService = mLocalBinder.getService();
        }
    };

    /**
     * Runs tagDataProcess off the main thread so that the device lookups and database insert do
     * not block the caller; a new worker is made for each row, since each AsyncTask can run only
     * once.
     */
    protected class TagWorker extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... values) {

            // Uses the static mContext, which the addTagData call that made this worker set just
            // before.
            tagDataProcess(mContext, values);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


}
