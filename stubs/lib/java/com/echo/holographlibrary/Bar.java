// Stand-in for HoloGraphLibrary's Bar (com.echo.holographlibrary), which no registry serves:
// one bar of a BarGraph, with only the members the app calls.
package com.echo.holographlibrary;

public class Bar {
	/** The app drops bars flagged 2 when an animation ends; nothing in this stand-in flags one. */
	public int mAnimateSpecial;

	int color = 0xff000000, titleColor = 0xff000000;
	float value, goalValue;
	String name, valueString, valuePrefix = "";

	public void setColor(int color) {
		this.color = color;
	}

	/** Colour of the name and value texts. */
	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** Drawn under the bar. */
	public void setName(String name) {
		this.name = name;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/** Drawn over the bar, after the prefix. */
	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	public void setValuePrefix(String valuePrefix) {
		this.valuePrefix = valuePrefix;
	}

	/** The value that BarGraph.animateToGoalValues moves to. */
	public void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}

	public float getGoalValue() {
		return goalValue;
	}
}
