package net.cybelio.android.panel;

import java.io.Serializable;

/**
 * One blog keyword, shown as a token in TagCompletionView.
 */
public class Tag implements Serializable {
	private final String name;

	public Tag(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
