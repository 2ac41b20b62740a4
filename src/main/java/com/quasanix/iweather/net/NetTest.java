/*
 * Checks whether a network is active and records in shared static fields whether requests must go
 * through a proxy; NetTask reads these fields before each request.
 */
package com.quasanix.iweather.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetTest {

	/**
	 * If this is false, NetTask routes through proxyIP on port 80.
	 */
	public static boolean isDirect = true;

	public static String proxyIP;

	public static int proxyPort;

	public static boolean hasNet(Context ctx) {

		// 检测是否有网络连接，wap接入点时使用代理
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		}

		String extraInfo = activeNetInfo.getExtraInfo();
		// Access points named cmwap, uniwap or 3gwap get the fixed gateway address. Any other
		// network is marked direct, and proxyIP keeps its old value.
		if (extraInfo != null
				&& (extraInfo.equals("cmwap") || extraInfo.equals("uniwap") || extraInfo
						.equals("3gwap"))) {
			proxyIP = "10.0.0.172";
			proxyPort = 80;
			isDirect = false;
			Log.i("net test", "net type:" + extraInfo);
		}else{
			isDirect = true;
		}
		return true;

	}
}
