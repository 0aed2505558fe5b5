package net.cybelio.android.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Job 9: the maker's apps list from the stand-in; a tap on an app that is not installed opens its
 * store page.
 */
@RunWith(RobolectricTestRunner.class)
public class CybelioAppActivityTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void stop() {
        standIn.stop();
    }

    @Test
    public void listsTheAndroidAppsAndOpensTheStorePageOfOneNotInstalled() throws Exception {
        CybelioAppActivity activity = Robolectric.buildActivity(CybelioAppActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("Cybelio 相簿", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.cybelio.android.album", store.getDataString());
    }
}
