/*
 * Runs simple view animations and reports their end through EffectListener. fadeIn and fadeOut
 * attach an AlphaAnimation for the given duration, 1600 ms by default, and call the listener from
 * onAnimationEnd. slideUp and slideDown change the view's layout height step by step: a Runnable
 * runs once immediately, then reposts itself every 16 ms until the height reaches 0 or the target,
 * and only then calls the listener. Each slide creates a Handler with no looper argument, so it
 * must be called on a thread that has a looper.
 */
package libs.common.utils;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class Effects {
	public interface EffectListener {
		public void OnEffectFinish();
	}

	private static final int DUR = 1600;
	/**
	 * Starting step size in pixels per 16 ms frame for the slide effects.
	 */
	private static final int SPEED = 128;

	public static void fadeIn(View v, EffectListener listener) {
		fadeIn(v, DUR, listener);
	}

	public static void fadeIn(View v, int duration, final EffectListener listener) {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(duration);
		v.setAnimation(anim);
		anim.start();
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener is optional; null means nobody is told when the fade ends.
				if (listener != null)
					listener.OnEffectFinish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
	}

	public static void fadeOut(View v, EffectListener listener) {
		fadeOut(v, DUR, listener);
	}

	public static void fadeOut(View v, int duration, final EffectListener listener) {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(duration);
		v.setAnimation(anim);
		anim.start();
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null)
					listener.OnEffectFinish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
	}

	public static void slideUp(final View view, final EffectListener listener) {
		new Runnable() {
			private Handler handler = new Handler();
			private int viewHeight = view.getHeight();
			private int speed = SPEED;

			@Override
			public void run() {
				viewHeight = viewHeight - speed;
				// The last step pins the height to exactly 0 rather than a negative value, then
				// stops reposting.
				if (viewHeight <= 0) {
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 0;
					view.setLayoutParams(params);
					if (listener != null)
						listener.OnEffectFinish();
					return;
				}
				// Halves the step until it no longer exceeds the remaining height, so the view
				// eases to 0. Example: from 228 the heights go 100, 36, 4 and then 0, with the
				// step going 128, 64, 32, then 4.
				while (speed > viewHeight)
					speed = speed / 2;
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = viewHeight;
				view.setLayoutParams(params);
				// Reposts the next step about 16 ms later, roughly 60 steps a second.
				handler.postDelayed(this, 16);
			}
		}.run();
	}

	public static void slideDown(final View view, final int strechHeight, final EffectListener listener) {
		new Runnable() {
			private Handler handler = new Handler();
			private int viewHeight = view.getHeight();
			private int speed = SPEED;

			@Override
			public void run() {
				viewHeight = viewHeight + speed;
				// The last step sets exactly strechHeight so the growth never overshoots it.
				if (viewHeight >= strechHeight) {
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = strechHeight;
					view.setLayoutParams(params);
					if (listener != null)
						listener.OnEffectFinish();
					return;
				}
				// Halves the step so it never exceeds the distance still left to strechHeight.
				while (speed > strechHeight - viewHeight)
					speed = speed / 2;
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = viewHeight;
				view.setLayoutParams(params);
				handler.postDelayed(this, 16);
			}
		}.run();
	}
}
