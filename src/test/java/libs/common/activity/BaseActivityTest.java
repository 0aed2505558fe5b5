/*
 * Checks BaseActivity's connectivity check under Robolectric. NetActivity counts calls to
 * netTestPass. offlineActivity builds an activity with no active network and runs netTest, and
 * click presses a dialog button and then drains the main looper so that the click's effects land
 * before the assertions. If the network is still down, a retry must raise a new offline dialog
 * without passing. Once a connected Wi-Fi network is reported, a retry passes exactly once and
 * closes the dialog, and the negative button finishes the activity.
 */
package libs.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * Overrides the success hook so a test can count how often the check succeeded; passed starts
	 * at 0 for each new activity.
	 */
	public static class NetActivity extends BaseActivity {
		int passed;

		@Override
		protected void netTestPass() {
			passed++;
		}
	}

	private NetActivity offlineActivity() {
		NetActivity activity = Robolectric.buildActivity(NetActivity.class).setup().get();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes netTest see no connection, so it shows the offline
		// dialog instead of calling netTestPass.
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.netTest();
		return activity;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs whatever the click posted, such as the dismissal and any new
		// dialog, before the caller inspects the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineDialogRetriesUntilTheNetworkIsBack() {
		NetActivity activity = offlineActivity();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("網路連線失敗!", shadowOf(alert).getMessage().toString());

		click(alert, DialogInterface.BUTTON_POSITIVE);
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A retry that still finds no network shows a fresh dialog rather than the first one
		// again.
		assertNotSame(alert, again);
		assertTrue(again.isShowing());
		assertEquals(0, activity.passed);

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only after the manager reports a connected network does the retry reach netTestPass,
		// taking passed from 0 to 1.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(again, DialogInterface.BUTTON_POSITIVE);
		assertFalse(again.isShowing());
		assertEquals(1, activity.passed);
	}

	@Test
	public void offlineDialogCanEndTheActivity() {
		NetActivity activity = offlineActivity();
		click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}
}
