/*
 * Shared constants: user-facing message strings, handler result codes, relative request paths, the
 * two broadcast action names and three weather lookup arrays. weather_like, weather_pic_id and
 * weather_pic_small hold 32 entries each in matching order, so pairing them by position stays in
 * range only while all three are edited together at the same position.
 */
package com.quasanix.iweather;

public class Constants {
	
	
	public static final String QUIT = "取消下载"; 
	public static final String NONETWORK = "没有网络"; 
	public static final String NOSD = "没有SD卡"; 
	public static final String GETDATAFAIL = "获取数据失败";
	public static final String TIMEOUT = " 网络不好，请稍后再试";    
	/**
	 * Three distinct result codes, 30 to 32, so a receiver can tell no network, failure and
	 * success apart.
	 */
	public static final int NO_NETWORK = 30;
	public static final int GETDATA_FAIL = 31;
	public static final int GETDATA_SUCCESS = 32;
	
	/**
	 * Relative paths with no scheme or host, holding only the action and its parameters.
	 */
	public static final String update_url = "d2s.php?action=update&cid=1&clientkey=YOUR_CLIENT_KEY"; 
	public static final String search_url = "d2s.php?action=search&py=zz&clientkey=YOUR_CLIENT_KEY"; 
	public static final String galaxyTab = "galaxy";
	
	/**
	 * UpdateWeatherService.onStart branches on these two actions: the time action only redraws the
	 * widget, and the weather action starts a download for the saved main city.
	 */
	public static final String ACTION_UPDATE_WEATHER = "com.quasanix.iweather.weather";
	public static final String ACTION_UPDATE_TIME = "com.quasanix.iweather.time";
	

	/**
	 * Some descriptions occur twice, such as 中雨 at positions 8 and 21 and 特大暴雨 at 12 and 25, so a
	 * search that stops at the first match never reaches the later position.
	 */
	public static final String[] weather_like = { 
		"晴", 
		"多云", 
		"阴", 
		"阵雨", 
		"雷阵雨", 
		"冰雹", 
		"雨夹雪", 
		"小雨", 
		"中雨", 
		"大雨", 
		"暴雨", 
		"大暴雨", 
		"特大暴雨", 
		"阵雪", 
		"小雪", 
		"中雪", 
		"大雪", 
		"暴雪", 
		"雾", 
		"冻雨", 
		"沙尘暴", 
		"中雨", 
		"大雨", 
		"大雨-暴雨", 
		"暴雨-大暴雨", 
		"特大暴雨",  
		"小雪-中雪", 
		"中雪-大雪", 
		"大雪-暴雪", 
		"浮沉", 
		"扬沙", 
		"强沙尘暴" };
	
	/**
	 * Large drawables listed position for position against weather_like, so position 0 (晴) pairs
	 * with tqing_day.
	 */
	public static final int[] weather_pic_id = {
		  R.drawable.tqing_day,
		  R.drawable.tduoyun_day,
		  R.drawable.tyin_day,
		  R.drawable.tstorm,
		  R.drawable.tstorm,
		  R.drawable.thail,
		  R.drawable.tsleet,
		  R.drawable.txiaoyu,
		  R.drawable.tdayu,
		  R.drawable.tdayu,
		  R.drawable.tstorm,
		  R.drawable.tstorm,
		  R.drawable.tstorm,
		  R.drawable.tsnow,
		  R.drawable.txiaoxue,
		  R.drawable.txiaoxue,
		  R.drawable.tsnow,
		  R.drawable.tsnow,
		  R.drawable.tfog,
		  R.drawable.thail,
		  R.drawable.tmist,
		  R.drawable.txiaoyu,
		  R.drawable.tdayu,
		  R.drawable.tstorm,
		  R.drawable.tstorm,
		  R.drawable.tstorm,
		  R.drawable.txiaoxue,
		  R.drawable.txiaoxue,
		  R.drawable.tsnow,
		  R.drawable.tmist,
		  R.drawable.tmist,
		  R.drawable.tmist  };
	
	/**
	 * Small drawables in the same order as weather_like and weather_pic_id.
	 */
	public static final int[] weather_pic_small = {
		 R.drawable.sun,
		 R.drawable.cloud,
		 R.drawable.yin,
		 R.drawable.storm,
		R.drawable.storm, 
		  55,
		 R.drawable.snowtorain_l,
		 R.drawable.rain,
		 R.drawable.rain,
		R.drawable.rain, 
		 R.drawable.storm,
		 R.drawable.storm,
		R.drawable.storm, 
		 R.drawable.snow,
		 R.drawable.snow,
		R.drawable.snow, 
		 R.drawable.snow,
		 R.drawable.snow,
		R.drawable.fog, 
		  55,
		 R.drawable.mist,
		R.drawable.rain, 
		 R.drawable.rain,
		 R.drawable.storm,
		R.drawable.storm, 
		 R.drawable.storm,
		R.drawable.snow, 
		 R.drawable.snow,
		 R.drawable.snow,
		 R.drawable.mist,
		R.drawable.mist, 
		 R.drawable.mist};
	

	
}
