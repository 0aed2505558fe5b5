package net.cybelio.android.panel;

/**
 * One saved entry of DbAdapter.
 */
public class Info {
	private String name;

	public Info(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
