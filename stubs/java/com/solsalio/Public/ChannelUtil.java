package com.solsalio.Public;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ad SDK's channel lookup: the UMENG_CHANNEL meta-data, or "default".
 */
public class ChannelUtil {
	public static String getChannel(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.getString("UMENG_CHANNEL") != null) {
				return ai.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.info(ExchangeConstants.LOG_TAG, "no package info");
		}
		return "default";
	}
}
