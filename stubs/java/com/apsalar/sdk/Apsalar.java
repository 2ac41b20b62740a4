package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK: sessions and events are logged only.
 */
public class Apsalar {
	private static final String TAG = "Apsalar";

	public static void startSession(Context context, String apiKey, String secret) {
		Log.i(TAG, "start session");
	}

	public static void event(String name) {
		Log.i(TAG, "event " + name);
	}

	public static void endSession() {
		Log.i(TAG, "end session");
	}
}
