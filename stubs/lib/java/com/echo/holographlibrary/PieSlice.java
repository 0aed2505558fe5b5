// Stand-in for HoloGraphLibrary's PieSlice (com.echo.holographlibrary), which no registry serves:
// one slice of a PieGraph, with only the members the app calls.
package com.echo.holographlibrary;

public class PieSlice {
	int color = 0xff000000, selectedColor = 0xff000000;
	float value, goalValue;
	String title;

	public void setColor(int color) {
		this.color = color;
	}

	/** Drawn while a finger is on the slice. */
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/** The value that PieGraph.animateToGoalValues moves to. */
	public void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
