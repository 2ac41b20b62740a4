package com.talrezo.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's probe: the activity's life cycle is logged only.
 */
public class MobileProbe {
	private static final String TAG = "MobileProbe";

	public static void onCreate(Context context) {
		Log.i(TAG, "onCreate");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
