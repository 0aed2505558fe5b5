/*
 * Checks that Tracker.trackAppPageHome sends a "Page Home" event through Mixpanel to StandIn,
 * which records received events under its "mixpanel" key. The event must carry the stored user id
 * as its CYBELIO_ID property. The Mixpanel instance for the app's key is pointed at StandIn before
 * tracking, and flush pushes the queued event out at once rather than on the library's own
 * schedule.
 */
package net.cybelio.android.panel;

import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** Job 11: a Tracker event goes through Mixpanel to the stand-in's events endpoint. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void trackerEventReachesTheEventsEndpoint() throws Exception {
        StandIn standIn = StandIn.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Helper.setUserId(context, "emma");
            // The server URL is set before tracking so that the queued event goes to StandIn.
            MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_key)).setServerURL(standIn.base + "/api.mixpanel.com");

            Tracker.trackAppPageHome(context);
            MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_key)).flush();

            waitFor(() -> {
                synchronized (standIn) { // the stand-in's handlers write its data under this lock
                    return standIn.data.toString().contains("Page Home");
                }
            });
            assertTrue("no event reached the stand-in", standIn.data.has("mixpanel"));
            JSONArray events = standIn.data.getJSONArray("mixpanel");
            // The last element is the most recently recorded event.
            JSONObject event = events.getJSONObject(events.length() - 1);
            assertEquals("Page Home", event.getString("event"));
            assertEquals("emma", event.getJSONObject("properties").getString("CYBELIO_ID"));
        } finally {
            // Stopped in finally so the server shuts down even when an assertion fails.
            standIn.stop();
        }
    }
}
