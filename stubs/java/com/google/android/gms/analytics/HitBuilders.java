package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders: an event is the map of what was set.
 */
public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> mHit = new LinkedHashMap<String, String>();

		public EventBuilder setCategory(String category) {
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mHit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return mHit;
		}
	}
}
