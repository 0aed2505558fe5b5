package net.cybelio.android.panel;

import static net.cybelio.android.panel.TestSupport.pull;
import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;

import net.cybelio.android.panel.adapter.TwoColumnListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

/**
 * Job 5: the album screens (folders and sets, the sets of a folder, the photos of a set) page past
 * an expired token, stop the spinner of a pull to refresh that fails, and outlive their requests.
 */
@RunWith(RobolectricTestRunner.class)
public class CybelioAlbumActivityTest {
	private StandIn s;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		s = StandIn.start();
		ctx = RuntimeEnvironment.getApplication();
		signIn(s, ctx);
		// 22 of each list: a page of 20 and a second page of 2
		JSONObject album = s.data.getJSONObject("album");
		JSONArray sets = album.getJSONArray("sets"), elements = album.getJSONArray("elements");
		for (int i = 0; i < 20; i++) {
			sets.put(new JSONObject().put("id", "t" + i).put("title", "散景" + i).put("parent_id", ""));
			sets.put(new JSONObject().put("id", "u" + i).put("title", "奈良" + i).put("parent_id", "f1"));
			elements.put(new JSONObject().put("id", "e" + (10 + i)).put("set_id", "s1").put("title", "鹿" + i)
					.put("thumb", s.img("p" + i)).put("original", s.img("p" + i)));
		}
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private static ActivityController<CybelioAlbumActivity> album() {
		return Robolectric.buildActivity(CybelioAlbumActivity.class);
	}

	private ActivityController<CybelioAlbumSetActivity> sets() {
		return Robolectric.buildActivity(CybelioAlbumSetActivity.class,
				new Intent(ctx, CybelioAlbumSetActivity.class).putExtra(CybelioAlbumSetFragment.PARAM_FOLDER_ID, "f1"));
	}

	private ActivityController<CybelioAlbumPhotoActivity> photos() {
		return Robolectric.buildActivity(CybelioAlbumPhotoActivity.class,
				new Intent(ctx, CybelioAlbumPhotoActivity.class).putExtra(CybelioAlbumPhotoActivity.PARAM_ALBUM_ID, "s1"));
	}

	@Test
	public void albumPagesPastAnExpiredTokenAndAFailedPullStopsItsSpinner() throws Exception {
		pageAndPull(album().setup().get());
	}

	@Test
	public void setsPagePastAnExpiredTokenAndAFailedPullStopsItsSpinner() throws Exception {
		pageAndPull(sets().setup().get());
	}

	@Test
	public void photosPagePastAnExpiredTokenAndAFailedPullStopsItsSpinner() throws Exception {
		pageAndPull(photos().setup().get());
	}

	/**
	 * Shows the first page, scrolls to its end while the access token has expired (the refreshed
	 * token brings the second page once), then pulls to refresh while the server is unreachable.
	 */
	private void pageAndPull(Activity screen) throws Exception {
		ListFragment list = (ListFragment) screen.getFragmentManager().findFragmentById(R.id.container);
		TwoColumnListAdapter adapter = (TwoColumnListAdapter) list.getListAdapter();
		waitFor(() -> adapter.getRawCount() == 20);

		s.expireAccessTokens();
		adapter.getView(adapter.getCount() - 1, null, list.getListView());
		waitFor(() -> adapter.getRawCount() > 20);
		assertEquals(22, adapter.getRawCount());

		String base = s.base;
		s.stop();
		System.setProperty("cybelio.redirect", base);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getView();
		pull(swipe);
		waitFor(() -> "網路連線失敗".equals(((TextView) list.getListView().getEmptyView()).getText().toString()));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void leavingAScreenBeforeItsAnswerIsNoCrash() throws Exception {
		album().create().start().stop().destroy(); // its first page comes after
		settle();
		s.expireAccessTokens();
		sets().create().start().stop().destroy(); // the invalid-token error comes after
		photos().create().start().stop().destroy();
		settle();
	}

	/** Lets the answers of requests already sent reach the main looper. */
	private static void settle() throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
