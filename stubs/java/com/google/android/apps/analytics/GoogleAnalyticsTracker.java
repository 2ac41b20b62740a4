package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics tracker: page views wait until dispatch, which logs them.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;
	private final List<String> pending = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String propertyId, Context context) {
		Log.i(TAG, "start session");
	}

	public void trackPageView(String page) {
		pending.add(page);
	}

	public void dispatch() {
		for (String page : pending) {
			Log.i(TAG, "page view " + page);
		}
		pending.clear();
	}

	public void stopSession() {
		Log.i(TAG, "stop session");
	}
}
