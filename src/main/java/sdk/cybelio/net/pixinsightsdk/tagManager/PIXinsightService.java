/*
 * Holds queued tracking rows in the local database and sends them to the server one row at a time.
 * onCreate loads the shared row count into rowCont. Each start command broadcasts the time and
 * count, then calls uploadTag. uploadTag sends the oldest row. When an answer arrives, it deletes
 * that row and calls itself again, so rows drain in order until the table is empty, the network is
 * down, or a request fails. TagDataManager raises rowCont as it stores rows, and this service
 * lowers it as rows are sent.
 */
package sdk.cybelio.net.pixinsightsdk.tagManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import java.util.Date;
import java.util.List;

import sdk.cybelio.net.pixinsightsdk.tagData.NetWorkDetectionTool;
import sdk.cybelio.net.pixinsightsdk.tracking.TrackingData;
import sdk.cybelio.net.pixinsightsdk.utils.BasicResponse;
import sdk.cybelio.net.pixinsightsdk.utils.Helper;
import sdk.cybelio.net.pixinsightsdk.utils.Request;

public class PIXinsightService extends Service {

    public static final String TAG = "PIXinsightService";

    public static final String URL_PIXINSIGHT_API = "https://m.tracker.example/batch.php";

    /**
     * Static, so every instance of the service and its upload callbacks share the one helper that
     * onCreate sets.
     */
    private static TrackingDBHelper dbHelper;

    private final IBinder mBinder = new LocalBinder();

    protected DataProxyListener listener;

    protected Context context;

    private SQLiteDatabase db;

    /**
     * Queued-row count shared with TagDataManager, which adds one for each stored row; onCreate
     * sets it from the table size, and each answered upload lowers it by one but not below zero.
     */
    public static int rowCont;

    private List<TrackingData> trackingData;

    /**
     * True while an upload waits for its answer; the answer's callback goes on to the next row.
     */
    private boolean uploading;

    private int counter;

    /**
     * One intent reused for every status broadcast, so each DisplayDBInfo call overwrites the
     * extras of the previous one.
     */
    private Intent intent;

    public static final String BROADCAST_ACTION = "sdk.pixnet.net.pixinsightsdk.tagManager.displayevent";


    /**
     * Callbacks for data responses and errors
     */

    public interface DataProxyListener {
        public void onError(String errorMsg);

        public boolean onDataResponse(BasicResponse response);
    }


    /**
     * Binder handed to clients so they can reach this service.
     */
    public class LocalBinder extends Binder {
        PIXinsightService getService() {
            // Return this instance so clients can call public methods
            return PIXinsightService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(BROADCAST_ACTION);

        Helper.log("PIXinsightService onCreate()");

        dbHelper = TrackingDBHelper.getInstance(getApplication());
        db = dbHelper.getReadableDatabase();

        // Seeds rowCont from the real table size, so rows left from an earlier run are counted and
        // uploaded.
        rowCont = (int) DatabaseUtils.queryNumEntries(db, "trackingData");

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getApplication().getPackageManager().queryIntentActivities(i, 0);
        Helper.log("pkgAppsList" + pkgAppsList.get(0));


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Helper.log("PIXinsightService onStartCommand()");

        DisplayDBInfo();

        // The first and last rows are only read when the count says rows exist, because get(0) on
        // an empty list would throw.
        if (rowCont > 0) {
            Helper.log("Last_Data id " + dbHelper.readLast().get(0).id);
            Helper.log("====size=====" + rowCont);
            trackingData = dbHelper.readFirst();
        }

        uploadTag();

        DisplayDBInfo();


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Helper.log("PIXinsightService onDestroy()");
    }

    /**
     * method for clients
     */
    @Override
    public IBinder onBind(Intent intent) {

        Helper.log("PIXinsightService onBind()");

        return mBinder;
    }


    /**
     * Listeners for BROADCAST_ACTION receive the time as a locale string and the count as text,
     * for example "3" when rowCont is 3.
     */
    public void DisplayDBInfo() {
        // Broadcast the current time and number of queued rows
        intent.putExtra("time", new Date().toLocaleString());
        intent.putExtra("counter", String.valueOf(rowCont));
        sendBroadcast(intent);
    }

    public void uploadTag() {
        DisplayDBInfo();
        // A start command while an upload is pending leaves the queue to that upload's chain.
        if (uploading) {
            return;
        }
        if (rowCont > 0) {
            // Kept per upload, so the callback deletes the row it sent.
            final List<TrackingData> trackingData = dbHelper.readFirst();

            Helper.log("NetWork isConnected?" + NetWorkDetectionTool.isConnected(getApplication()));
            // Without a connection it returns before setting uploading, so no chain is started and
            // the row stays queued until the next start command.
            if (!NetWorkDetectionTool.isConnected(getApplication())) {
                return;
            }

            Helper.log("trackingData="+ trackingData.get(0));
            uploading = true;
            // The callback reads the final local list, so it deletes the row this call sent even
            // if the table has changed meanwhile.
            new UploadTask().getInstance().upLoadData(this.getApplicationContext(), trackingData.get(0), new Request.RequestCallback() {
                @Override
                public void onResponse(String response) {
                    Helper.log("The Response is" + response);
                    uploading = false;
                    // A null answer clears the pending flag but deletes nothing and does not call
                    // itself again, so the row stays first in the queue for the next start
                    // command.
                    if (response == null) {
                        Helper.log("URL get fail!!!!!");
                    } else {
                        if (rowCont != 0) {
                            rowCont--;
                        }

                        db = dbHelper.getReadableDatabase();
                        int count = (int) DatabaseUtils.queryNumEntries(db, "trackingData");
                        // The row is only deleted while the table still has entries; its text id
                        // is parsed to the int key that delete expects.
                        if (count > 0) {
                            dbHelper.delete(Integer.parseInt(trackingData.get(0).id));
                        }

                        DisplayDBInfo();

                        // Calling itself only after the delete makes the next readFirst return the
                        // following row; for example, with three rows queued, three answers in a
                        // row empty the table.
                        uploadTag();
                    }

                }
            });

        } else {
            Helper.log("trackingData Empty!");
        }

    }


}
