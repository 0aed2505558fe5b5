// Stand-in for HoloGraphLibrary's BarGraph (com.echo.holographlibrary), which no registry serves:
// a plain View that draws its bars side by side, named below and valued above, and animates them
// to their goal values, with only the members the app calls.
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class BarGraph extends View {

	private ArrayList<Bar> bars = new ArrayList<Bar>();
	private long duration = 300;
	private Interpolator interpolator;
	private Animator.AnimatorListener animationListener;
	private ValueAnimator animator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBars(ArrayList<Bar> bars) {
		this.bars = bars;
		invalidate();
	}

	public ArrayList<Bar> getBars() {
		return bars;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** May be null. */
	public void setAnimationListener(Animator.AnimatorListener animationListener) {
		this.animationListener = animationListener;
	}

	/** Moves every bar from its value to its goal value over the duration; the value text follows. */
	public void animateToGoalValues() {
		// A running animation stops first, so two never write the same values.
		if (animator != null)
			animator.cancel();
		final ArrayList<Bar> animated = bars;
		final float[] from = new float[animated.size()];
		for (int i = 0; i < from.length; i++)
			from[i] = animated.get(i).value;
		ValueAnimator va = animator = ValueAnimator.ofFloat(0, 1);
		va.setDuration(duration);
		if (interpolator != null)
			va.setInterpolator(interpolator);
		if (animationListener != null)
			va.addListener(animationListener);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				for (int i = 0; i < from.length; i++) {
					Bar b = animated.get(i);
					b.value = f == 1 ? b.goalValue : from[i] + (b.goalValue - from[i]) * f;
					b.valueString = Float.toString(b.value);
				}
				invalidate();
			}
		});
		va.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bars.isEmpty())
			return;
		float u = getResources().getDisplayMetrics().density, text = 12 * u;
		float top = text + 8 * u, bottom = getHeight() - text - 8 * u, slot = (float) getWidth() / bars.size(), max = 0;
		for (Bar b : bars)
			max = Math.max(max, b.value);
		paint.setTextSize(text);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < bars.size(); i++) {
			Bar b = bars.get(i);
			float h = max > 0 ? Math.max(0, b.value) / max * (bottom - top) : 0, cx = slot * i + slot / 2;
			paint.setColor(b.color);
			canvas.drawRect(cx - slot / 4, bottom - h, cx + slot / 4, bottom, paint);
			paint.setColor(b.titleColor);
			if (b.name != null)
				canvas.drawText(b.name, cx, getHeight() - 4 * u, paint);
			if (b.valueString != null)
				canvas.drawText(b.valuePrefix + b.valueString, cx, bottom - h - 4 * u, paint);
		}
	}
}
