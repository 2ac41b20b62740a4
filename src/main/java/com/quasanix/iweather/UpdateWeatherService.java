/*
 * Does one update for each start intent. The time action redraws the widget and stops. The weather
 * action reads the saved main city and downloads its weather through UpdateAgent with 3 retries,
 * and the callback then refreshes the widget, posts notifications and stops the service. The time
 * branch, the no-city branch and both download outcomes end in stopSelf.
 */
package com.quasanix.iweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.net.UpdateAgent;
import com.quasanix.iweather.net.UpdateInterface;

public class UpdateWeatherService extends Service {
	private final static String TAG="UpdateWeatherService";
	/**
	 * Separate ids keep the status notice and the rain warning apart: posting again under an id
	 * replaces only that id's earlier notification.
	 */
	private static int id_notification = 2001;
	private static int id_warning = 3001; 
	private static final String UPDATE_FAIL="天气更新失败";
	private NotificationManager nm;
	private String mainCityID=null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "in service");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent has no action to branch on, so the method returns at once.
		if(intent == null){
			return;
		}
		if(Constants.ACTION_UPDATE_TIME.equals(intent.getAction())){
			WeatherWidget.getInstance().updateAppWidget(this);
			Log.i(TAG, "service to update time");
			this.stopSelf();
		}else if(Constants.ACTION_UPDATE_WEATHER.equals(intent.getAction())){
			Log.i(TAG, "service to update weather");
			// nm is set only on this path, and notifyString and downloadEnd use it. Both are
			// reached only from here, so this assignment must come before the download starts.
			nm=(NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
			mainCityID=Helper.getFavariteCity(this);
			// "wrong" is the default Helper.getFavariteCity returns when no main city was saved.
			if("wrong".equals(mainCityID)){
				if(Helper.getSettingNotification(this)){
					notifyString("更新失败","没有设置主城市", id_notification);
				}
				this.stopSelf();
			}else{
				UpdateAgent update=new UpdateAgent(this, mainCityID);
				update.registUpdateCallback(callback);
				update.setRetryTimes(3);
				update.start();
			}
			
		}
	}

	/**
	 * Every outcome except downloadStart stops the service. A failure posts a notice only when
	 * notifications are enabled.
	 */
	private UpdateInterface callback = new UpdateInterface() {

		@Override
		public void downloadFail(String failInfo) {
			if(Helper.getSettingNotification(UpdateWeatherService.this)){
				notifyString("更新失败",failInfo, id_notification);
			}
			UpdateWeatherService.this.stopSelf();

		}

		@Override
		public void downloadEnd(WeatherData data) {
			// Clears earlier notices, such as a previous failure, before the fresh ones are
			// posted.
			nm.cancelAll();
			// The widget is refreshed whatever the notification setting is.
			WeatherWidget.getInstance().updateAppWidget(UpdateWeatherService.this, data);
			if(Helper.getSettingNotification(UpdateWeatherService.this)){
				notifyString(data.getNotificationTitle(), data.getNotificationDetail(), id_notification);
			}
			// A null from hasRain means no warning. Otherwise the text becomes the warning title,
			// posted under id_warning even when status notifications are off.
			String detail = data.hasRain();
			if(detail!=null)
				notifyString(detail, data.getNotificationDetail(), id_warning);
			UpdateWeatherService.this.stopSelf();
			
		}

		@Override
		public void downloadStart() {			
		}
		
	};	
    /**
     * Each notification taps through to WeatherForecast. Request code 0 with FLAG_UPDATE_CURRENT
     * makes every notice share one PendingIntent, and REORDER_TO_FRONT brings an open
     * WeatherForecast forward instead of starting another.
     */
    private void notifyString(String title,String detail,int id){  	
        Notification notice =new Notification(R.drawable.icon,title,System.currentTimeMillis());
				// 参数二是在状态条上显示的文字   
        // 指定点击到此Notification执行的Intent    
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		new Intent(this, WeatherForecast.class).setFlags(
				Intent.FLAG_FROM_BACKGROUND).addFlags(
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
				PendingIntent.FLAG_UPDATE_CURRENT);
        notice.setLatestEventInfo(this, title, detail, contentIntent);
        nm.notify(id, notice);	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
