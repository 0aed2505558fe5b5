// Stand-in for HoloGraphLibrary's LineGraph (com.echo.holographlibrary), which no registry serves:
// a plain View that draws its lines through their points and reports a tapped point, with only
// the members the app calls.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineGraph extends View {

	public interface OnPointClickedListener {
		void onClick(int lineIndex, int pointIndex);
	}

	private final ArrayList<Line> lines = new ArrayList<Line>();
	private List<String> dateLabels;
	private OnPointClickedListener listener;
	private float minY, maxY;
	private boolean rangeSet, usingDips, useLineBg, showAxisLabel;
	private int mode;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addLine(Line line) {
		lines.add(line);
		invalidate();
	}

	public void removeAllLines() {
		lines.clear();
		invalidate();
	}

	/** The highest Y of all points, 0 with none. */
	public float getMaxY() {
		float max = 0;
		for (Line line : lines)
			for (LinePoint p : line.points)
				max = Math.max(max, p.y);
		return max;
	}

	public void setRangeY(float min, float max) {
		minY = min;
		maxY = max;
		rangeSet = true;
		invalidate();
	}

	/** Padding and label sizes in dips when true, else in pixels. */
	public void setUsingDips(boolean usingDips) {
		this.usingDips = usingDips;
		invalidate();
	}

	/** Draws light horizontal guide lines behind the lines. */
	public void setUseLineBg(boolean useLineBg) {
		this.useLineBg = useLineBg;
		invalidate();
	}

	/** Shows the Y range at the left and the date labels under the points. */
	public void setShowAxisLabel(boolean showAxisLabel) {
		this.showAxisLabel = showAxisLabel;
		invalidate();
	}

	/** One label a point, in point order, under the longest line. */
	public void setDateLabel(List<String> dateLabels) {
		this.dateLabels = dateLabels;
		invalidate();
	}

	/** Kept only: this plain view draws every mode the same way. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnPointClickedListener(OnPointClickedListener listener) {
		this.listener = listener;
	}

	private float unit() {
		return usingDips ? getResources().getDisplayMetrics().density : 1;
	}

	private float left() {
		return unit() * (showAxisLabel ? 40 : 10);
	}

	private float bottom() {
		return getHeight() - unit() * (showAxisLabel ? 24 : 10);
	}

	private float top() {
		return unit() * 10;
	}

	private float right() {
		return getWidth() - unit() * 10;
	}

	private float[] rangeX() {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (Line line : lines)
			for (LinePoint p : line.points) {
				min = Math.min(min, p.x);
				max = Math.max(max, p.x);
			}
		return new float[] { min, max };
	}

	private float xPx(float x, float[] rangeX) {
		if (rangeX[1] <= rangeX[0])
			return (left() + right()) / 2;
		return left() + (x - rangeX[0]) / (rangeX[1] - rangeX[0]) * (right() - left());
	}

	private float yPx(float y) {
		float min = rangeSet ? minY : 0, max = rangeSet ? maxY : getMaxY();
		if (max <= min)
			return bottom();
		return bottom() - (y - min) / (max - min) * (bottom() - top());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float u = unit();
		float[] rangeX = rangeX();
		paint.setStrokeWidth(u);
		paint.setStyle(Paint.Style.STROKE);
		if (useLineBg) {
			paint.setColor(0xffdddddd);
			for (int i = 0; i <= 4; i++) {
				float y = top() + (bottom() - top()) * i / 4;
				canvas.drawLine(left(), y, right(), y, paint);
			}
		}
		Line longest = null;
		for (Line line : lines) {
			if (longest == null || line.points.size() > longest.points.size())
				longest = line;
			float lineUnit = line.usingDips ? getResources().getDisplayMetrics().density : 1;
			Path path = new Path();
			for (int i = 0; i < line.points.size(); i++) {
				LinePoint p = line.points.get(i);
				if (i == 0)
					path.moveTo(xPx(p.x, rangeX), yPx(p.y));
				else
					path.lineTo(xPx(p.x, rangeX), yPx(p.y));
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(line.color);
			paint.setStrokeWidth(line.strokeWidth * lineUnit);
			canvas.drawPath(path, paint);
			if (line.showingPoints) {
				paint.setStyle(Paint.Style.FILL);
				for (LinePoint p : line.points) {
					paint.setColor(p.color);
					canvas.drawCircle(xPx(p.x, rangeX), yPx(p.y), 4 * lineUnit, paint);
				}
			}
		}
		if (showAxisLabel) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff666666);
			paint.setTextSize(10 * u);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.valueOf(Math.round(rangeSet ? maxY : getMaxY())), left() - 4 * u, top() + 10 * u, paint);
			canvas.drawText(String.valueOf(Math.round(rangeSet ? minY : 0)), left() - 4 * u, bottom(), paint);
			paint.setTextAlign(Paint.Align.CENTER);
			if (dateLabels != null && longest != null)
				for (int i = 0; i < dateLabels.size() && i < longest.points.size(); i++)
					canvas.drawText(dateLabels.get(i), xPx(longest.points.get(i).x, rangeX), getHeight() - 6 * u, paint);
		}
	}

	/** A tap reports the point nearest to it, if within 24 dips. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		if (event.getAction() != MotionEvent.ACTION_UP)
			return super.onTouchEvent(event);
		float[] rangeX = rangeX();
		float best = 24 * getResources().getDisplayMetrics().density;
		int bestLine = -1, bestPoint = -1;
		for (int l = 0; l < lines.size(); l++) {
			ArrayList<LinePoint> points = lines.get(l).points;
			for (int i = 0; i < points.size(); i++) {
				float d = (float) Math.hypot(xPx(points.get(i).x, rangeX) - event.getX(), yPx(points.get(i).y) - event.getY());
				if (d <= best) {
					best = d;
					bestLine = l;
					bestPoint = i;
				}
			}
		}
		if (bestLine >= 0 && listener != null)
			listener.onClick(bestLine, bestPoint);
		performClick();
		return true;
	}
}
