package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's session agent: sessions are logged only.
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}
}
