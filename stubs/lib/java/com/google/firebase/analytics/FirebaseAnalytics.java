// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, which no registry
// here serves), with only the members the app calls. It sends nothing: it keeps the user id and
// records each logged event, in order, for a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

	public static final class Event {
		public static final String LOGIN = "login";
	}

	public static final class Param {
		public static final String METHOD = "method";
	}

	private static FirebaseAnalytics instance;

	/** Event names with their parameters, in the order logged. */
	public final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

	/** The last id given to setUserId, null to clear. */
	public String userId;

	private FirebaseAnalytics() {
	}

	/** One instance for the process, as in the real library. */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void setUserId(String id) {
		userId = id;
	}

	public void logEvent(String name, Bundle params) {
		events.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
	}
}
