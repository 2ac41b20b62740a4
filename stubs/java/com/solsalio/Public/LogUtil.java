package com.solsalio.Public;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger.
 */
public class LogUtil {
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
