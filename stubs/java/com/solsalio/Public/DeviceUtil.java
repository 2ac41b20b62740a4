package com.solsalio.Public;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the ad SDK's device facts: the device id (or the WiFi MAC address) and the
 * publisher, which is the app key in the manifest.
 */
public class DeviceUtil {
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm == null ? null : tm.getDeviceId();
		if (id == null) {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			id = wifi.getConnectionInfo().getMacAddress();
		}
		return id;
	}

	public static String getPublisher(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString("UMENG_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
