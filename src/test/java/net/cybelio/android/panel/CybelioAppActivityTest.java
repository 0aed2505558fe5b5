/*
 * Runs CybelioAppActivity against a StandIn started before and stopped after each test, with no
 * sign-in. open idles the main looper in rounds until the list adapter has rows, then requires
 * exactly two. The tests check a row's title and that tapping an app that is not installed starts
 * ACTION_VIEW on its market URI. They also check that a tap with no store app, and a tap on an
 * installed package without a launcher activity, start nothing and leave the activity open. Last,
 * destroying the activity while it loads must dismiss its loading dialog.
 */
package net.cybelio.android.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/**
 * Job 9: the maker's apps list from the stand-in; a tap on an app that is not installed opens its
 * store page, a tap with nothing to open does nothing, and a list left while it loads closes its dialog.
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

    /** Opens the list and waits until the stand-in's two Android apps are in it. */
    private static CybelioAppActivity open(ActivityController<CybelioAppActivity> controller) throws Exception {
        CybelioAppActivity activity = controller.get();
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter can still be null before the first answer, so both null and empty keep the
        // loop waiting; 300 rounds of 20 ms cap it at about six seconds.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getCount());
        return activity;
    }

    @Test
    public void listsTheAndroidAppsAndOpensTheStorePageOfOneNotInstalled() throws Exception {
        CybelioAppActivity activity = open(Robolectric.buildActivity(CybelioAppActivity.class).setup());
        ListView list = activity.findViewById(android.R.id.list);
        // populateItems creates the child views, so getChildAt(1) returns the second app's row.
        shadowOf(list).populateItems();
        assertEquals("Cybelio 相簿", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI carries the tapped app's package name.
        assertEquals("market://details?id=net.cybelio.android.album", store.getDataString());
    }

    @Test
    public void aTapWithNothingToOpenLeavesTheListShown() throws Exception {
        CybelioAppActivity activity = open(Robolectric.buildActivity(CybelioAppActivity.class).setup());
        ListView list = activity.findViewById(android.R.id.list);
        // With activity checking on, starting an intent that no activity resolves throws, as on a
        // phone with no store app; the tap that follows must not end the activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(list).performItemClick(1); // no store app on the phone
        PackageInfo installed = new PackageInfo();
        installed.packageName = "net.cybelio.android.album";
        // Once the package is installed, the next tap takes the installed-app path, which finds no
        // launcher activity to open.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        shadowOf(list).performItemClick(1); // installed, with no launcher activity
        // Neither tap started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTheListWhileItLoadsClosesItsDialog() throws Exception {
        // Stops at resume without waiting, so the loading dialog is showing and the list request
        // is still pending when the activity is torn down.
        ActivityController<CybelioAppActivity> controller = Robolectric.buildActivity(CybelioAppActivity.class).create().start().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
