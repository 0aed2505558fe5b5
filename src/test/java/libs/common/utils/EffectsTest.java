/*
 * Runs Effects' fade and slide helpers on plain views that are sized by layout params and laid
 * out, counting OnEffectFinish calls in a shared counter. Each test asserts that nothing has
 * finished before the main looper is advanced, and then that every effect called back exactly
 * once.
 */
package libs.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	/**
	 * JUnit builds a new test instance per test, so this count starts at 0 in each test.
	 */
	private final AtomicInteger finished = new AtomicInteger();
	private final Effects.EffectListener listener = new Effects.EffectListener() {
		@Override
		public void OnEffectFinish() {
			finished.incrementAndGet();
		}
	};

	private View viewOfHeight(int height) {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(100, height));
		view.layout(0, 0, 100, height);
		return view;
	}

	@Test
	public void fadesCallBackWhenTheyEnd() {
		Effects.fadeIn(viewOfHeight(50), 100, listener);
		Effects.fadeOut(viewOfHeight(50), 100, listener);
		assertEquals(0, finished.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(2, finished.get());
	}

	@Test
	public void slidesStepTheHeightThenCallBack() {
		View up = viewOfHeight(200);
		Effects.slideUp(up, listener);
		// The slide's first step runs before slideUp returns: the height goes from 200 to 72, a
		// step of 128. slideDown from 0 likewise reaches 128 at once.
		assertEquals(72, up.getLayoutParams().height);
		View down = viewOfHeight(0);
		Effects.slideDown(down, 200, listener);
		assertEquals(128, down.getLayoutParams().height);
		assertEquals(0, finished.get());

		// One second of looper time lets both slides finish their remaining steps and call back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, finished.get());
	}
}
