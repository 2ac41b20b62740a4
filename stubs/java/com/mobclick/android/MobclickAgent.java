package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's agent: events are logged, the online parameters are read from
 * the shared preferences the SDK keeps them in.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void update(Context context) {
		Log.i(TAG, "update");
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onEvent(Context context, String event, String label) {
		Log.i(TAG, "event " + event + ": " + label);
	}

	/**
	 * The online parameter key, "" when none was received.
	 */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("mobclick_agent_online_setting_" + context.getPackageName(),
				Context.MODE_PRIVATE).getString(key, "");
	}
}
