/*
 * Main screen. It builds a MyViewGroup holding one MainView per stored city, each built from the
 * row's city id and its serialized WeatherData. When no city is stored, the handler opens the city
 * manager one second after startup. The options menu opens the city, skin and setting windows and
 * the feedback screen. The lifecycle methods start and end the analytics sessions, and onDestroy
 * recycles the view group and dismisses every popup window.
 */
package com.quasanix.iweather;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;

import com.apsalar.sdk.Apsalar;
import com.talrezo.mobile.android.sdk.MobileProbe;
import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.parce.ObjectUtil;
import com.quasanix.iweather.util.SendLog;
import com.quasanix.iweather.view.MainView;
import com.quasanix.iweather.view.MyViewGroup;
import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mobclick.android.MobclickAgent;

public class WeatherForecast extends Activity {
    private MyViewGroup mvg;
    private final static String TAG="main_activty";
    GoogleAnalyticsTracker tracker;
	/**
	 * Any message opens the city manager. Both the delayed first-run prompt and menu item 0 come
	 * through here, so the window opens after the current event finishes.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			PopWindowManager.showCityManager(WeatherForecast.this, mvg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mvg = new MyViewGroup(this);
		setContentView(mvg);
		// Only a true result is stored, so a later false never clears setting_samsung once it is
		// set.
		if(Helper.isGalaxyTab(this)){
			Helper.saveSettingSamsung(this, true);
		}
		// A count of 0, from no rows or a null cursor, means no city yet, so the city manager
		// opens after 1000 ms.
		if(initView(mvg)==0){
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		// Catches any exception from the feedback setup so the rest of onCreate still runs.
		try{
			UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		}catch(Exception e){
			e.printStackTrace();
		}
 
		MobclickAgent.update(this);
		MobclickAgent.onError(this);
		// The tracker is fetched here because onStart, which follows onCreate, calls
		// startNewSession on it.
		tracker = GoogleAnalyticsTracker.getInstance();
// Start the tracker in manual dispatch mode... 
			tracker.startNewSession("YOUR_GA_PROPERTY_ID", this);
			tracker.trackPageView("mainScreen"); 
			tracker.dispatch();	
			MobileProbe.onCreate(this);
			SendLog.agent.send(this);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
		Log.e(TAG, "low memory");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		MobclickAgent.onResume(this);
		MobileProbe.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		MobclickAgent.onPause(this);
		MobileProbe.onPause(this);
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    // onStop stops the tracker's session, so a return to this screen opens it again.
	    tracker.startNewSession("YOUR_GA_PROPERTY_ID", this);
	    Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
	    Apsalar.event("start");
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	    // Stopping before dispatch lets the queued hits of this session be sent.
	    tracker.stopSession();
	    tracker.dispatch();	
	    Apsalar.endSession();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		// mvg becomes null after recycling, so a handler message delivered after destroy reaches
		// showCityManager's null check and shows nothing.
		mvg.recycle();
		mvg=null;
		PopWindowManager.hideAll(this);
	}

	/**
	 * Adds one MainView per row, in cursor order, and returns the row count. Column 0 is city_id
	 * and column 1 is the full_data blob. A null or single-byte blob leaves the weather data null
	 * for that view. A null cursor adds nothing and returns 0.
	 */
	public int  initView(ViewGroup vg) {
	    ContentResolver mcr= getContentResolver();
	    
	    int count = 0;
	    Cursor c = mcr.query(DBColumn.CityInfo.CONTENT_URI, new String[] {"city_id", "full_data"}, null, null, null);
	    if(c!=null){
		    count=c.getCount();
			c.moveToFirst();
			if(count>0){
					while (!c.isAfterLast()) {
					    WeatherData wd=null;
						   byte b[]=c.getBlob(1);
						   if(b!= null&&b.length!=1){
								 wd=(WeatherData) ObjectUtil
								.ByteToObject(b);
						   }
				
						vg.addView(new MainView(this, c.getString(0),wd));
					    c.moveToNext();
					}
				}
			c.close();
	    	    }
	    return count;
	}
	
	/**
	 * Item ids 0 to 3 must match the cases in onMenuItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE, 0, 0, "添加");
		menu.add(Menu.NONE, 1, 0, "皮肤");
		menu.add(Menu.NONE, 2, 0, "设置");
		menu.add(Menu.NONE, 3, 0, "反馈");
		return true;
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch(item.getItemId()){
		case 0:
			// The city manager is opened through the handler, the same path as the first-run
			// prompt.
			handler.sendEmptyMessage(0);
			MobclickAgent.onEvent(WeatherForecast.this, "menu", "city");
			break;
		case 1:
			
			PopWindowManager.showSkinManager(this, mvg);
			MobclickAgent.onEvent(WeatherForecast.this, "menu", "skin");
			break;
		case 2:
			MobclickAgent.onEvent(WeatherForecast.this, "menu", "setting");
			PopWindowManager.showSettingManager(this, mvg);
			break;
		case 3:
			MobclickAgent.onEvent(WeatherForecast.this, "menu", "feedback");
			UMFeedbackService.openUmengFeedbackSDK(this);			
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	public void onConfigurationChanged(Configuration newConfig) {

		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
		}
		super.onConfigurationChanged(newConfig);
		
	}
	

	

}
