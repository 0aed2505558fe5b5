/*
 * Plays a two-frame AnimationPlayer without looping and counts finish-handler calls. The
 * background holds the first frame before start and is null after it. Each play is followed by
 * polling that sleeps and idles the main looper until the handler fires. After stop and reset,
 * setting the handler again and calling prepareImage and start gives a second full play and a
 * second call.
 */
package libs.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationPlayerTest {
	@Test
	public void playsEveryFrameOnceThenCallsTheFinishHandlerAndAgainAfterReset() throws Exception {
		AnimationPlayer player = new AnimationPlayer(RuntimeEnvironment.getApplication());
		player.setResources(new int[] { android.R.drawable.star_big_on, android.R.drawable.star_big_off });
		assertNotNull(player.getBackground());
		// A viewport makes each frame decode sampled down.
		player.setViewPort(new Rect(0, 0, 16, 16));
		// With loop off, playback ends after the last frame, so the handler fires once per play.
		player.loop = false;
		final AtomicInteger finished = new AtomicInteger();
		Runnable onFinish = new Runnable() {
			@Override
			public void run() {
				finished.incrementAndGet();
			}
		};
		player.setOnFinishHandler(onFinish);

		player.prepareImage();
		player.start();
		assertNull(player.getBackground());
		// Each sleep gives playback time to advance and each idle delivers its main-looper posts;
		// 200 rounds of 10 ms cap the wait at about two seconds.
		for (int i = 0; i < 200 && finished.get() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, finished.get());
		player.stop();

		// reset() releases the frames; the next prepareImage() builds them again for another play.
		player.reset();
		player.setOnFinishHandler(onFinish);
		player.prepareImage();
		player.start();
		// The loop waits while the count is still 1, so reaching 2 shows the second play ran to
		// its end.
		for (int i = 0; i < 200 && finished.get() == 1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, finished.get());
		player.stop();
	}
}
