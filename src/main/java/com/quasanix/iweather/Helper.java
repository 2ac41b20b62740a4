/*
 * Static helpers shared by the app: a day-or-night test, storage and device checks, request URL
 * builders and typed getters and setters over the default shared preferences. Each setter commits
 * right away, and each getter supplies its own default when a key is missing, so callers read
 * sentinels such as "wrong" or -1 instead of null. The request builders call getDeviceId and
 * getResolution, so every URL carries the device id, model, OS release and screen size. The
 * setting_samsung flag written here decides which city window PopWindowManager opens.
 */
package com.quasanix.iweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mobclick.android.MobclickAgent;

import java.net.URLEncoder;

public class Helper {
	private static String imei = null;

	/**
	 * Both bounds are strict, so 7:00 to 17:59 counts as day while 6:30 and 18:00 count as night.
	 */
	public static boolean isDay() {
		Time t = new Time();
		t.setToNow();
		return t.hour > 6 && t.hour < 18;
	}
	
	/**
	 * Returns true only when the online parameter "mode" is non-empty and equals Build.MODEL
	 * exactly. On a match it writes an empty "mode" into the preference file named from the
	 * package. WeatherForecast.onCreate stores a true result as setting_samsung, and later calls
	 * read that flag.
	 */
	public static boolean isGalaxyTab(Context context){
		boolean isGalaxy = false;
		String mode = "";
		mode = MobclickAgent.getConfigParams(context, "mode");
		if(!("".equals(mode)) && mode != null && mode.equals(Build.MODEL)){
			SharedPreferences sp = context.getSharedPreferences(
					"mobclick_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
			sp.edit().putString("mode", "").commit();
			isGalaxy = true;
		}
		return isGalaxy;
	}
	/**
	 * Only MEDIA_MOUNTED counts as ready, so storage mounted read-only or missing returns false.
	 */
	public static boolean isSDReady(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Returns "wrong" when no city has been saved. UpdateWeatherService checks for that exact
	 * string before it downloads, and the key must stay spelled as saveFavoriteCity writes it.
	 */
	public static String getFavariteCity(Context context){
		SharedPreferences pre =PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString("favarite", "wrong");

	}
	public static void saveFavoriteCity(Context context,String cid){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("favarite", cid).commit();
	}
	/**
	 * 获取查询时的url请求
	 * @param str
	 * @return
	 */
	public static String getSearchURL(Context context, String str) {	
		// Search string, device id and device fields are URL-encoded ("unknow imei" holds a space);
		// the resolution is appended as is.
		return "http://weather.example/"+"WeatherService.php"+"?action=Search&SearchString="+URLEncoder.encode(str) +"&"+
		            	"CityId=1&email=no_email@weather.example&appid=4&pin="+URLEncoder.encode(getDeviceId(context))+"&platform=android&phonetype="
		            	+URLEncoder.encode(Build.MODEL)+"&romversion="+URLEncoder.encode(Build.VERSION.RELEASE)+"&screenset="
		            	+ getResolution(context)+"&appversion=2.1&appversionlevel=3&checksum=23943242";    
	}
	/**
	 * 更新时的url请求
	 * @param cid
	 * @return
	 */
	public static String getUpdateURL(String cid,String imei,Context context){

		// The cid and imei arguments: cid goes in raw, imei is unused and the device id is fetched
		// again and URL-encoded.
		return "http://weather.example/"+"WeatherService.php"+"?action=GetWeatherXML&SearchString=new+york&"+
        "CityId="+cid+"&email=no_email@weather.example&appid=4&pin="+URLEncoder.encode(getDeviceId(context))+"&platform=android&phonetype="
        +URLEncoder.encode(Build.MODEL)+"&romversion="+URLEncoder.encode(Build.VERSION.RELEASE)+"&screenset="
        + getResolution(context)+"&appversion=2.1&appversionlevel=3&checksum=23943242";   
	}

	/**
	 * Falls back to "unknow imei" when there is no telephony service or it reports a null id, so
	 * the URL builders always have a value to encode.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager localTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if ((localTelephonyManager != null)
				&& (localTelephonyManager.getDeviceId() != null)) {
			return localTelephonyManager.getDeviceId();
		}
		return "unknow imei";
	}

    /**
     * Any exception while reading the display metrics is caught, and the method returns
     * "unknow_resolution" instead of failing the URL build.
     */
    private static String getResolution(Context context) {

			// 通过WindowManager获取，格式为 高*宽
			
			try{
				DisplayMetrics dm = new DisplayMetrics(); 
				          
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);   
				          
				Display localDisplay = wm.getDefaultDisplay();
				          
				localDisplay.getMetrics(dm); 
				        		
				
				int width = dm.widthPixels;  

				int height = dm.heightPixels;
				
				// A portrait screen 480 pixels wide and 800 high gives "800*480".
				return "" + height + "*" + width;          
				}catch (Exception localException){      
				localException.printStackTrace();
				return "unknow_resolution";         
				}
    }
    public static String getWallpapperURL(int index){
    	return "";
    }

    public static String getImei(Context context) {
		if (imei == null) {
			TelephonyManager localTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return localTelephonyManager.getDeviceId();
		}
		return imei;
	}

	public static void setAlpha(Context context, int alpha) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("alpha", alpha).commit();

	}

	/**
	 * -1 means alpha was never saved, whether by setAlpha or setAll.
	 */
	public static int getAlpha(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getInt("alpha", -1);
	}

	public static void setColor(Context context, int color) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("color", color).commit();
	}

	/**
	 * -1 means color was never saved, so a caller can tell an unset color from a stored one.
	 */
	public static int getColor(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getInt("color", -1);
	}

	/**
	 * Writes wallpapper, alpha and color in a single commit, so the three values are never stored
	 * apart.
	 */
	public static void setAll(Context context, int wallpapper, int alpha, int color) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
				"wallpapper", wallpapper).putInt("alpha", alpha)
				.putInt("color", color)
				.commit();
		
	}
	
	/**
	 * Ads default to on until saveSettingAds stores false.
	 */
	public static boolean getSettingAds(Context context){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getBoolean("setting_ads", true);
	}
	public static void saveSettingAds(Context context,boolean showads){
	    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setting_ads",showads ).commit();
	}
	
	public static SharedPreferences getSettingPreferences(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Update and notification default to off, and the interval defaults to 10000000, until setSAll
	 * stores all three together.
	 */
	public static boolean getSettingUpdate(Context context){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getBoolean("setting_update", false);
	    
	}
	/**
	 * UpdateWeatherService reads this before it posts any status notification.
	 */
	public static boolean getSettingNotification(Context context){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getBoolean("setting_notification", false);
	    
	}
	public static int getSettingInterval(Context context){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getInt("setting_interval", 10000000);
	    
	}
	/**
	 * One commit stores all three values read by getSettingUpdate, getSettingNotification and
	 * getSettingInterval.
	 */
	public static void setSAll(Context context,boolean update, boolean showNotification, int interval) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
				"setting_update", update).putBoolean("setting_notification", showNotification).putInt("setting_interval", interval)
				.commit();
		
	}
	/**
	 * PopWindowManager.showCityManager opens CityDialog when this is true and CityPopWindow
	 * otherwise.
	 */
	public static boolean getSettingSamsung(Context context){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getBoolean("setting_samsung", false);	    
	}
	public static void saveSettingSamsung(Context context,boolean on){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
				"setting_samsung", on).commit();
	}

}
