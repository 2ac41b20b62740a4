/*
 * Serializable weather snapshot for one city: WToday holds the current conditions as strings, and
 * sixday holds day/night weather codes and temperatures. The getters turn codes into text and
 * images by indexing Constants tables, and build display strings for the widget and notifications.
 * The whole object is stored as a blob and deserialized by the widget. The inner classes are
 * non-static, so each one serializes with its enclosing WeatherData.
 */
package com.quasanix.iweather.data;

import android.text.format.Time;

import com.quasanix.iweather.Constants;
import com.quasanix.iweather.Helper;
import com.quasanix.iweather.Lunar;

import java.io.Serializable;

/**
 * 数据封装类，实现了序列化接口
 * 
 */
public class WeatherData implements Serializable {

	/**
	 * There are seven entries: index 0 is today, and the getSixday* methods read i+1, so their i
	 * runs from 0 to 5.
	 */
	public Sixday[] sixday = new WeatherData.Sixday[7];
	public WToday wtoday = new WToday();
	/**
	 * Stored blobs deserialize only while this value is unchanged; a different value makes reading
	 * an existing blob throw.
	 */
	private static final long serialVersionUID = -2365562411908996319L;
	
	/**
	 * Every slot is filled, so the getters never see a null entry.
	 */
	public WeatherData(){
		for (int i = 6; i >= 0; i--) {
			sixday[i] = new Sixday();
		}
	}

	// 通知栏title
	public String getNotificationTitle() {
		return wtoday.cityname + getWeather(Helper.isDay())
				+ (wtoday.skwd == null ? "" : wtoday.skwd);
	}

	// 详细数据
	public String getNotificationDetail() {
		return wtoday.cityname + "\t" + getWeather(Helper.isDay())
				+ getWenduHL() + "\t" + getShidu() + "\t" + getFengli();
	}

	/**
	 * Gives a result only up to hour 12 (hour 12 is still checked). It tries today's daytime code
	 * first and falls back to the night code.
	 */
	public String hasRain(){
		Time t = new Time();
		t.setToNow();
		String result = null;
		
		if(t.hour>12){
			return null;
		}
		result = hasRain("今天白天可能有",sixday[0].tq_d);
		if (result==null) {
			result= hasRain("今天夜间可能有",sixday[0].tq_n);
		}
		return result;
		
	}
	/**
	 * Codes 20, 30, 31, 6, 13-17 and 26-28 give a travel-safety warning, and 3, 4, 7-12, 19 and
	 * 21-25 give an umbrella reminder. Any other code returns null.
	 */
	private String hasRain(String time,int tq){
		StringBuilder sb = new StringBuilder();
		if (tq==20||tq==30||
			tq==31){
			return sb.append(time).append(Constants.weather_like[tq]).append(",请注意出行安全").toString();
		}
		if (tq==3|| tq==4||
			(tq>6 && tq<13)||
			tq == 19|| 
			(tq>20 && tq<26)) {
			return sb.append(time).append(Constants.weather_like[tq]).append(",请注意带伞").toString();
		}
		if ((tq == 6)			    		
				||(tq > 12 && tq < 18)
				||(tq > 25 && tq < 29)) {
			return sb.append(time).append(Constants.weather_like[tq]).append(",请注意出行安全").toString();
		}
		return null;
	}

	public String getCityName() {
		return wtoday.cityname;
	}

	public String getGLDate() {
		return Lunar.getGLTime();
	}

	public String getNLDate() {
		return Lunar.getNLTime();
	}

	public String getWeather(boolean isDay) {
		// A code outside the Constants table range throws ArrayIndexOutOfBoundsException.
		return isDay ? Constants.weather_like[sixday[0].tq_d] : Constants.weather_like[sixday[0].tq_n];
	}

	public int getWeatherPic(boolean isDay) {
		return isDay ? Constants.weather_pic_id[sixday[0].tq_d] : Constants.weather_pic_id[sixday[0].tq_n];
	}

	public int getWidgetWeatherPic() {
		return Helper.isDay() ? Constants.weather_pic_small[sixday[0].tq_d] : Constants.weather_pic_small[sixday[0].tq_n];
	}

	public String getWenduNow() {
		// Drops the last character of skwd, so the widget appends its own unit. An empty skwd
		// would throw, because substring(0, -1) is invalid.
		return wtoday.skwd != null ?  wtoday.skwd.substring(0, wtoday.skwd.length()-1) : "";
	}

	public String getWenduHL() {
		// Night (low) comes first, e.g. wd_n "12" and wd_d "20" give "12~20℃".
		return sixday[0].wd_n + "~" + sixday[0].wd_d + "℃";
	}

	public String getShidu() {
		return "湿度" + wtoday.sksd;
	}

	public String getRiChuRiluo() {
		return "日出  " + wtoday.rc + "日落  " + wtoday.rl;
	}

	public String getFengli() {
		// Only skfl and skfxrand are null-guarded; a null skfx is concatenated as "null".
		return wtoday.skfx + (wtoday.skfl == null ? "" : wtoday.skfl)+(wtoday.skfxrand == null ? "" : wtoday.skfxrand);
	}

	// 节气
	public String getHoliday() {
		// Falls back to the date computed by Lunar when the feed has no holiday.
		return wtoday.holiday == null ? Lunar.getHolidayTime(): wtoday.holiday;
	}

	// 最后一次更新时间
	public String getLastUpdate() {
		return "最后更新:" + wtoday.skgx;
	}

	/**
	 * i=0 means tomorrow, read from sixday[1].
	 */
	public String getSixdayXQ(int i) {
		return sixday[i + 1].weekday_d;
	}

	public boolean isToday(int i) {
		return false;
	}

	public String getSixdayTianQiDay(int i) {
		return Constants.weather_like[sixday[i + 1].tq_d];
	}

	public int getSixdayTianQiDDay(int i) {
		return Constants.weather_pic_small[sixday[i + 1].tq_d];
	}

	public String getSixdayTianQiNight(int i) {
		return Constants.weather_like[sixday[i + 1].tq_n];
	}

	public int getSixdayTianQiNNight(int i) {
		return Constants.weather_pic_small[sixday[i + 1].tq_n];
	}

	public String getSixdayWendu(int i) {
		return sixday[i + 1].wd_n + "/" + sixday[i + 1].wd_d + "℃";
	}

	public String getSixdayWenduH(int i) {
		return sixday[i + 1].wd_d;
	}

	public String getSixdayWenduL(int i) {
		return sixday[i + 1].wd_n;
	}

	public class WToday implements Serializable {
		private static final long serialVersionUID = -4787989685198520447L;
		public String cityname;// 城市名
		public String skdate;
		public String skap;
		public String skfx;// 风向
		public String skfl;// 风力
		public String skfxrand;// 风向角度
		public String skgx;// 最新更新时间
		/**
		 * Current temperature string; getWenduNow strips its last character.
		 */
		public String skwd;// 温度
		public String sksd;// 湿度
		public String rc;// 日出
		public String rl;// 日落
		public String lunar;
		public String holiday;// 节气

	}

	public class Sixday implements Serializable {
		private static final long serialVersionUID = -427287869221562598L;
		public String date_d;
		public String weekday_d;
		public String weekday_n;
		/**
		 * Weather codes used as indexes into the Constants tables.
		 */
		public int tq_d;
		public int tq_n;
		public String wd_d;
		public String wd_n;
		public String fx_n;
		public String fl_n;
		public String fl_d;
		public String fx_d;
		public String data_n;
	}
}
