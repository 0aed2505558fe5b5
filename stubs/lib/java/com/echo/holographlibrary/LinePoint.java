// Stand-in for HoloGraphLibrary's LinePoint (com.echo.holographlibrary), which no registry serves:
// one point of a Line, with only the members the app calls.
package com.echo.holographlibrary;

public class LinePoint {
	float x, y;
	int color = 0xff000000;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getY() {
		return y;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
