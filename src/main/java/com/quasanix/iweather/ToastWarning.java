/*
 * Short toasts. Four methods show fixed string resources for no main city, no network, no SD card
 * and a failed data fetch, and showSting shows any text the caller passes.
 */
package com.quasanix.iweather;

import android.content.Context;
import android.widget.Toast;

public class ToastWarning {
	public static void showNOCity(Context context){
		Toast.makeText(context, R.string.nomaincity, Toast.LENGTH_SHORT).show();
	}
	public static void showNoNetwork(Context context){
		Toast.makeText(context, R.string.nonetwork, Toast.LENGTH_SHORT).show();
	}
	
	public static void showNoSD(Context context){
		Toast.makeText(context, R.string.nosdcard, Toast.LENGTH_SHORT).show();
	}
	public static void showUpdateFail(Context context){
		Toast.makeText(context, R.string.getdatafail,
				Toast.LENGTH_SHORT).show();
	}
	public static void showSting(Context context,String info){
		Toast.makeText(context, info,
				Toast.LENGTH_SHORT).show();
	}

}
