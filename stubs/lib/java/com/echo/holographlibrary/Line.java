// Stand-in for HoloGraphLibrary's Line (com.echo.holographlibrary), which no registry serves:
// the points and look of one line of a LineGraph, with only the members the app calls.
package com.echo.holographlibrary;

import java.util.ArrayList;

public class Line {
	final ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	int color = 0xff000000;
	int strokeWidth = 1;
	boolean usingDips, showingPoints;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Width in dips when setUsingDips(true), else in pixels. */
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setUsingDips(boolean usingDips) {
		this.usingDips = usingDips;
	}

	public void setShowingPoints(boolean showingPoints) {
		this.showingPoints = showingPoints;
	}
}
