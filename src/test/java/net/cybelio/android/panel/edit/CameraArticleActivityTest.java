/*
 * Drives CameraArticleActivity in two modes against a signed-in StandIn. With "inserToZss" true
 * and mode 101, it opens the album browser. The test taps through CybelioAlbumActivity,
 * CybelioAlbumSetActivity and CybelioAlbumPhotoActivity, returns to the camera screen, and expects
 * the chosen image's address to be stored and inserted into a new editor's WebView. With
 * "inserToZss" false and mode 99, it asks for a file. The test returns a local PNG and expects it
 * to be uploaded to the album, set as the cover, shown in the editor and saved with the article.
 */
package net.cybelio.android.panel.edit;

import static net.cybelio.android.panel.TestSupport.signIn;
import static net.cybelio.android.panel.TestSupport.waitFor;
import static net.cybelio.android.panel.edit.NewArticleActivityTest.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import net.cybelio.android.panel.CybelioAlbumActivity;
import net.cybelio.android.panel.CybelioAlbumPhotoActivity;
import net.cybelio.android.panel.CybelioAlbumSetActivity;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.android.panel.view.TwoColumnListItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraArticleActivityTest {
	private StandIn s;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		s = StandIn.start();
		ctx = RuntimeEnvironment.getApplication();
		signIn(s, ctx);
		// Article id "0" is the value NewArticleActivityTest uses for an article not yet added.
		Helper.setArticleId(ctx, "0");
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * Builds and sets up the camera screen with its two extras; the screen acts during setup, so
	 * callers read the intent it started straight away.
	 */
	private static ActivityController<CameraArticleActivity> camera(boolean body, int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraArticleActivity.class)
				.putExtra("inserToZss", body).putExtra("cameraMode", mode);
		return Robolectric.buildActivity(CameraArticleActivity.class, intent).setup();
	}

	@Test
	public void albumPhotoGoesIntoTheBody() throws Exception {
		ActivityController<CameraArticleActivity> camera = camera(true, 101);
		assertEquals(CybelioAlbumActivity.class.getName(), shadowOf(camera.get()).getNextStartedActivity().getComponent().getClassName());

		Intent folder = tapFirst(Robolectric.buildActivity(CybelioAlbumActivity.class).setup().get(), false); // folder 旅行
		assertEquals(CybelioAlbumSetActivity.class.getName(), folder.getComponent().getClassName());
		Intent set = tapFirst(Robolectric.buildActivity(CybelioAlbumSetActivity.class, folder).setup().get(), false); // 京都
		assertEquals("s1", set.getStringExtra(CybelioAlbumPhotoActivity.PARAM_ALBUM_ID));
		tapFirst(Robolectric.buildActivity(CybelioAlbumPhotoActivity.class, set).setup().get(), true); // 金閣寺, e1

		// Cycling the controller from pause to resume plays the return from the album screens; the
		// camera screen is then expected to finish with the chosen image stored.
		camera.pause().stop().restart().start().resume();
		waitFor(camera.get()::isFinishing);
		assertEquals(s.base + "/img/e1.png", Helper.getArticleImageUrl(ctx));

		NewArticleActivity editor = Robolectric.buildActivity(NewArticleActivity.class).setup().get();
		// A simulated second of main-looper time lets the editor's delayed work run before its
		// WebView is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		WebView web = (WebView) ((ViewGroup) editor.findViewById(R.id.webView_richText)).getChildAt(0);
		// A Robolectric WebView runs no script, so the test checks the javascript: URL the editor
		// loaded to insert the image.
		assertEquals("javascript:zss_editor.insertImage('" + s.base + "/img/e1.png','');", shadowOf(web).getLastLoadedUrl());
	}

	/** Taps the first row's first or second item once the album list has loaded; gives the screen it opened. */
	private static Intent tapFirst(Activity screen, boolean second) throws Exception {
		// The album screens keep their list in a framework ListFragment inside R.id.container.
		ListFragment list = (ListFragment) screen.getFragmentManager().findFragmentById(R.id.container);
		waitFor(() -> list.getListAdapter().getCount() > 0);
		// getView with no recycled view builds a fresh row; each row holds two items, itemView1
		// and itemView2.
		TwoColumnListItemView row = (TwoColumnListItemView) list.getListAdapter().getView(0, null, list.getListView());
		(second ? row.itemView2 : row.itemView1).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void phonePhotoIsUploadedAndBecomesTheCover() throws Exception {
		// A 4x4 PNG is written on the JVM side with ImageIO; its bytes are kept to compare with
		// the uploaded copy and the local copy.
		File picked = File.createTempFile("picked", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked);
		byte[] png = Files.readAllBytes(picked.toPath());
		ActivityController<CameraArticleActivity> camera = camera(false, 99);
		ShadowActivity.IntentForResult pick = shadowOf(camera.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Answering the pick with the file's URI plays the phone's file chooser.
		shadowOf(camera.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(camera.get()::isFinishing);

		JSONObject uploaded = s.data.getJSONObject("album").getJSONArray("elements").getJSONObject(0);
		assertEquals(uploaded.getString("original"), Helper.getArticleCoverUrl(ctx));
		// Reading the cover address back from StandIn must give exactly the bytes that were
		// picked.
		assertArrayEquals(png, new java.net.URL(Helper.getArticleCoverUrl(ctx)).openStream().readAllBytes());

		assertArrayEquals(png, Files.readAllBytes(new File(Helper.getArticleImageFromPhone(ctx)).toPath()));
		NewArticleActivity editor = Robolectric.buildActivity(NewArticleActivity.class).setup().get();
		ImageView cover = editor.findViewById(R.id.article_cover_img);
		assertEquals(android.view.View.VISIBLE, cover.getVisibility());
		// A width of 4 shows that the editor drew the picked file; the next line shows that it
		// then cleared the stored phone path.
		assertEquals(4, cover.getDrawable().getIntrinsicWidth()); // the picked file itself
		assertNull(Helper.getArticleImageFromPhone(ctx));
		save(editor, "<p>封面</p>");
		waitFor(editor::isFinishing);
		// The saved article's cover must be the uploaded element's "original" address.
		assertEquals(uploaded.getString("original"), s.data.getJSONArray("articles").getJSONObject(0).getString("cover"));
	}
}
