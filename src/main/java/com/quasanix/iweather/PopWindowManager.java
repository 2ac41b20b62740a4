/*
 * Opens the city, skin and setting windows, each fetched from its class's static factory with the
 * given context and view group. The setting_samsung preference picks CityDialog or CityPopWindow
 * for the city manager. hideAll dismisses all four window kinds through their static dismiss
 * methods, and WeatherForecast.onDestroy calls it.
 */
package com.quasanix.iweather;

import android.content.Context;
import android.view.ViewGroup;

import com.quasanix.iweather.view.CityDialog;
import com.quasanix.iweather.view.CityPopWindow;
import com.quasanix.iweather.view.SettingPopupWindow;
import com.quasanix.iweather.view.SkinPopupWindow;

public class PopWindowManager {

	
	/**
	 * A null view group or context shows nothing. WeatherForecast nulls its view group in
	 * onDestroy, so a late message from its handler ends here.
	 */
	public static void showCityManager(Context context,ViewGroup mvg) {
		if(mvg==null||context==null){
		  return ;
				
		}else{
			if(Helper.getSettingSamsung(context)){
				CityDialog cdialog =CityDialog.getInstants(context,mvg);
				cdialog.showCityManager();
			}else{
				CityPopWindow cp=CityPopWindow.getInstanse(context, mvg);
				cp.showCityManager();
			}
		}
	}
	public static void showSkinManager(Context context, ViewGroup mvg) {
		SkinPopupWindow spw=SkinPopupWindow.getInstances(context, mvg);
		spw.showSkinManager();
	}
	public static void showSettingManager(Context context,ViewGroup mvg) {
		SettingPopupWindow sw = SettingPopupWindow.getInstantse(context, mvg);
		sw.showSettingManager();
	}
	public static void hideAll(Context context) {
		CityPopWindow.dismissWindow();
		CityDialog.dismissWindow();
		SkinPopupWindow.dismissWindow();
		SettingPopupWindow.dismissWindow();
	}
}
