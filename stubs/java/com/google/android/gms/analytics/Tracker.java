/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Play services Analytics),
 * because that library is not served here and the analytics service is not rebuilt.
 * Only the members the app calls; a hit is written to the log, never sent over the network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";

	private final int configResId;

	private String screenName;

	Tracker(int configResId) {
		this.configResId = configResId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * Like the real tracker, the screen name set before is added to the hit as "&cd".
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null && !hit.containsKey("&cd")) {
			hit.put("&cd", screenName);
		}
		Log.d(TAG, "hit (tracker " + configResId + "): " + hit);
	}
}
