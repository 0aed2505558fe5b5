/*
 * Drives the tag pipeline under Robolectric: TagDataManager.addTagData queues work on AsyncTask's
 * serial executor that writes a TrackingData row into TrackingDBHelper and starts
 * PIXinsightService. That service then uploads the stored rows one at a time, deleting each row
 * once its answer arrives. The tests call drain() so the executor and the main looper settle
 * before they check the database or what StandIn recorded under "tracker". The cases cover row
 * contents, a retry after the endpoint could not be reached, overlapping start commands, and rows
 * queued while the worker is held back.
 */
package sdk.cybelio.net.pixinsightsdk.tagManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import sdk.cybelio.net.pixinsightsdk.tracking.TrackingData;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TagDataManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn standIn;

    /**
     * Stops any StandIn a test started and clears the redirect property, so a later test never
     * sends to an address that is no longer listening.
     */
    @After
    public void stopStandIn() {
        if (standIn != null) {
            standIn.stop();
        }
        System.clearProperty("cybelio.redirect");
    }

    @Test
    public void tagsAreStoredThenUploadedInOrderAndDeleted() throws Exception {
        standIn = StandIn.start();
        TagDataManager manager = new TagDataManager(app, "PA-42");
        manager.addTagData(app, "user7", "article", "publish", "post-9", "1");
        drain();
        manager.addTagData(app, "user7", "share");
        drain();
        TrackingDBHelper store = TrackingDBHelper.getInstance(app);
        List<TrackingData> rows = store.readAll();
        assertEquals(2, rows.size());
        TrackingData row = rows.get(0);
        // 160 is the densityDpi of Robolectric's default mdpi display, and the model, brand and
        // package name come from the same runtime.
        assertEquals("PA-42|user7|" + app.getPackageName() + "|android|" + Build.MODEL + "|" + Build.BRAND + "|160|article|publish|post-9|1",
                row.trackingPaCode + "|" + row.userID + "|" + row.appID + "|" + row.os + "|" + row.deviceModel + "|" + row.deviceBrand
                        + "|" + row.screenDpi + "|" + row.eventCategory + "|" + row.eventAction + "|" + row.eventLabel + "|" + row.eventValue);
        // A shorter call leaves no event field of the earlier one behind.
        assertEquals("share||", rows.get(1).eventCategory + "|" + rows.get(1).eventAction + "|" + rows.get(1).eventLabel);

        // Replays the intent that addTagData started on a created service, with flags 0 and start
        // id 1.
        Robolectric.buildService(PIXinsightService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        drain(); // one round per row: each answer deletes its row and sends the next
        drain();
        JSONArray sent = standIn.data.getJSONArray("tracker");
        assertEquals(2, sent.length());
        assertEquals("PA-42 article publish post-9 " + Build.MODEL, sent.getJSONObject(0).getString("ac") + " "
                + sent.getJSONObject(0).getString("et_c") + " " + sent.getJSONObject(0).getString("et_a") + " "
                + sent.getJSONObject(0).getString("et_l") + " " + sent.getJSONObject(0).getString("dm"));
        assertEquals("share", sent.getJSONObject(1).getString("et_c"));
        assertTrue(store.readAll().isEmpty());
    }

    @Test
    public void rowStaysWhileTheTrackerIsDownAndGoesOnTheNextTry() throws Exception {
        standIn = StandIn.start();
        String base = standIn.base;
        standIn.stop();
        // The address belonged to a StandIn that is already stopped, so the first upload fails and
        // the row must stay in the store.
        System.setProperty("cybelio.redirect", base);
        new TagDataManager(app, "PA-42").addTagData(app, "user7", "article");
        drain();
        ServiceController<PIXinsightService> service =
                Robolectric.buildService(PIXinsightService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        drain();
        TrackingDBHelper store = TrackingDBHelper.getInstance(app);
        assertEquals(1, store.readAll().size());

        // A fresh StandIn and a second start command give the stored row its next try, after which
        // it is sent and deleted.
        standIn = StandIn.start();
        service.startCommand(0, 2);
        drain();
        assertEquals(1, standIn.data.getJSONArray("tracker").length());
        assertTrue(store.readAll().isEmpty());
    }

    @Test
    public void tagsAddedBeforeTheWorkerRunsKeepTheirOwnValues() throws Exception {
        TagDataManager manager = new TagDataManager(app, "PA-42");
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the single serial executor so that both addTagData jobs queue up behind it,
        // showing that each job keeps the arguments of its own call.
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> hold.await(20, TimeUnit.SECONDS)));
        manager.addTagData(app, "user7", "article", "publish");
        manager.addTagData(app, "user8", "share");
        hold.countDown();
        drain();
        List<TrackingData> rows = TrackingDBHelper.getInstance(app).readAll();
        manager.clearTagData();
        // The second call passes no action, so the expected string ends in a space.
        assertEquals("user7 article publish|user8 share ", rows.get(0).userID + " " + rows.get(0).eventCategory + " "
                + rows.get(0).eventAction + "|" + rows.get(1).userID + " " + rows.get(1).eventCategory + " " + rows.get(1).eventAction);
    }

    @Test
    public void aSecondStartWhileARowUploadsSendsItOnce() throws Exception {
        standIn = StandIn.start();
        new TagDataManager(app, "PA-42").addTagData(app, "user7", "article");
        drain();
        // Two start commands arrive before the first upload answers, and the row must still be
        // uploaded exactly once.
        Robolectric.buildService(PIXinsightService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
        drain();
        drain();
        assertEquals(1, standIn.data.getJSONArray("tracker").length());
        assertTrue(TrackingDBHelper.getInstance(app).readAll().isEmpty());
    }

    @Test
    public void theNextRowStillGoesWhenTheOldestIsRemovedDuringItsUpload() throws Exception {
        standIn = StandIn.start();
        TagDataManager manager = new TagDataManager(app, "PA-42");
        manager.addTagData(app, "user7", "article");
        drain();
        manager.addTagData(app, "user7", "share");
        drain();
        CountDownLatch hold = new CountDownLatch(1); // the first upload answers only after the second start
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> hold.await(20, TimeUnit.SECONDS)));
        ServiceController<PIXinsightService> service =
                Robolectric.buildService(PIXinsightService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // removeTagData runs while the first upload is still held on the executor.
        manager.removeTagData();
        service.startCommand(0, 2);
        hold.countDown();
        drain();
        drain();
        JSONArray sent = standIn.data.getJSONArray("tracker");
        // Both rows still go out, oldest first, even though one was removed during its upload.
        assertEquals("article share", sent.getJSONObject(0).getString("et_c") + " " + sent.getJSONObject(1).getString("et_c"));
        assertTrue(TrackingDBHelper.getInstance(app).readAll().isEmpty());
    }

    /** Waits for the AsyncTasks queued so far (the tag worker, the upload), then runs what they posted back. */
    private static void drain() throws Exception {
        // Because SERIAL_EXECUTOR runs one task at a time, this marker finishes only after every
        // task queued before it, waiting up to 20 seconds.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, TimeUnit.SECONDS);
        // Idling the main looper runs the results that the tasks posted back, which can queue a
        // further upload, so tests call drain once per round.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
