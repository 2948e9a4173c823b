/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services Analytics),
 * because that library is not served here and the analytics service is not rebuilt.
 * Only the screen-view builder the app calls.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {

		/**
		 * A screen-view hit: hit type "&t" = "screenview", as in the real builder.
		 */
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
