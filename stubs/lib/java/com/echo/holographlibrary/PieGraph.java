// Stand-in for HoloGraphLibrary's PieGraph (com.echo.holographlibrary), which no registry serves:
// a plain View that draws its slices as a ring with the date text inside, animates them to their
// goal values and reports a tapped slice, with only the members the app calls.
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class PieGraph extends View {

	public interface OnSliceClickedListener {
		/** index is -1 (and title null) when the tap hit no slice. */
		void onClick(int index, String title);
	}

	/** Text drawn in the middle of the ring, one line a "\n". */
	public String date;

	private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
	private OnSliceClickedListener listener;
	private int innerCircleRatio, selected = -1;
	private long duration = 300;
	private Interpolator interpolator;
	private Animator.AnimatorListener animationListener;
	private ValueAnimator animator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	public ArrayList<PieSlice> getSlices() {
		return slices;
	}

	/** The hole's radius as a share of the ring's, out of 255. */
	public void setInnerCircleRatio(int innerCircleRatio) {
		this.innerCircleRatio = innerCircleRatio;
		invalidate();
	}

	public void setOnSliceClickedListener(OnSliceClickedListener listener) {
		this.listener = listener;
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

	/** Moves every slice from its value to its goal value over the duration. */
	public void animateToGoalValues() {
		// A running animation stops first, so two never write the same values.
		if (animator != null)
			animator.cancel();
		final float[] from = new float[slices.size()];
		for (int i = 0; i < from.length; i++)
			from[i] = slices.get(i).value;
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
				for (int i = 0; i < from.length && i < slices.size(); i++) {
					PieSlice s = slices.get(i);
					s.value = f == 1 ? s.goalValue : from[i] + (s.goalValue - from[i]) * f;
				}
				invalidate();
			}
		});
		va.start();
	}

	private float total() {
		float total = 0;
		for (PieSlice s : slices)
			total += s.value;
		return total;
	}

	private float outer() {
		return Math.min(getWidth(), getHeight()) / 2f - 4 * getResources().getDisplayMetrics().density;
	}

	private float inner() {
		return outer() * innerCircleRatio / 255f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = outer(), ri = inner(), total = total();
		RectF out = new RectF(cx - r, cy - r, cx + r, cy + r), in = new RectF(cx - ri, cy - ri, cx + ri, cy + ri);
		float start = -90;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; total > 0 && i < slices.size(); i++) {
			PieSlice s = slices.get(i);
			float sweep = s.value / total * 360;
			// A full turn would end where it starts and draw nothing.
			float drawn = Math.min(sweep, 359.99f);
			Path path = new Path();
			path.arcTo(out, start, drawn);
			path.arcTo(in, start + drawn, -drawn);
			path.close();
			paint.setColor(i == selected ? s.selectedColor : s.color);
			canvas.drawPath(path, paint);
			start += sweep;
		}
		if (date != null) {
			paint.setColor(0xff333333);
			paint.setTextSize(14 * getResources().getDisplayMetrics().density);
			paint.setTextAlign(Paint.Align.CENTER);
			String[] rows = date.split("\n");
			float h = paint.getTextSize() * 1.2f;
			for (int i = 0; i < rows.length; i++)
				canvas.drawText(rows[i], cx, cy - h * (rows.length - 1) / 2 + h * i + paint.getTextSize() / 3, paint);
		}
	}

	/** The slice under (x, y), or -1 in the hole, outside the ring or with no values. */
	private int sliceAt(float x, float y) {
		float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, d = (float) Math.hypot(dx, dy), total = total();
		if (d < inner() || d > outer() || total <= 0)
			return -1;
		// Degrees clockwise from the top, where the first slice starts.
		float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360), end = 0;
		for (int i = 0; i < slices.size(); i++) {
			end += slices.get(i).value / total * 360;
			if (angle < end)
				return i;
		}
		return slices.size() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected = sliceAt(event.getX(), event.getY());
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			int index = sliceAt(event.getX(), event.getY());
			selected = -1;
			invalidate();
			if (listener != null)
				listener.onClick(index, index == -1 ? null : slices.get(index).title);
			performClick();
			return true;
		case MotionEvent.ACTION_CANCEL:
			selected = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
