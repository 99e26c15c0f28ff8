// Stand-in for Firebase Analytics (not served by any registry): it keeps the events it is given
// instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
	public static final class Param {
		public static final String ITEM_ID = "item_id";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static final class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	private static FirebaseAnalytics instance;
	private final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(new AbstractMap.SimpleEntry<>(name, new Bundle(params)));
	}

	public List<Map.Entry<String, Bundle>> getEvents() {
		return events;
	}
}
