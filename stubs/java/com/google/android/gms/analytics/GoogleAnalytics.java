/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services Analytics),
 * because that library is not served here and the analytics service is not rebuilt.
 * Only the members the app calls; it sends nothing over the network.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	/**
	 * One instance per process, as in the real library; the context is not needed here.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The real one reads the tracker configuration from the given XML resource; the stand-in
	 * only keeps its id for the log.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}
}
