/*
 * Home-screen widget provider that fills a RemoteViews layout with the main city's weather and a
 * 12-hour clock, and keeps a repeating alarm that starts UpdateWeatherService with
 * ACTION_UPDATE_TIME once a minute. onEnabled and onUpdate schedule that alarm, and onDisabled
 * cancels it by rebuilding an equal PendingIntent. updateWidget reads the city's serialized
 * WeatherData blob from the cityinfo provider, deserializes it, and fills the views through
 * updateView and updateTime. The updateAppWidget overloads let other code either push a
 * WeatherData it already holds or trigger a reload from the database.
 */
package com.quasanix.iweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.parce.ObjectUtil;

/**
 * Home screen widget showing the weather of the main city and the current time.
 */
public class WeatherWidget extends AppWidgetProvider {
    private static final String TAG = "weather widget";
    private static WeatherWidget sInstance;

    /**
     * Synchronized so that two threads making the first call together still get a single shared
     * instance.
     */
    public synchronized static WeatherWidget getInstance() {
        if (sInstance == null) {
            sInstance = new WeatherWidget();
        }
        return sInstance;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget instance is removed, so the per-minute alarm stops with it.
        cancleAlarmService(context);
        Log.i(TAG, "disable");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startAlarmService(context);
        Log.i(TAG, "enable");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.i(TAG, "on receive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        updateWidget(appWidgetManager, context, appWidgetIds);
        // Rescheduling on every update does not stack alarms, because setRepeating with an equal
        // PendingIntent (same component, action and request code) replaces the existing alarm.
        startAlarmService(context);
        Log.i(TAG, "on update");
    }

    private void startAlarmService(Context mContext) {
        Intent intent = new Intent(mContext, UpdateWeatherService.class);
        intent.setAction(Constants.ACTION_UPDATE_TIME);
        // Request code 1111 and ACTION_UPDATE_TIME must match cancleAlarmService, or cancel will
        // not find this alarm.
        PendingIntent sender = PendingIntent.getService(mContext, 1111,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger rounds elapsed realtime down to a multiple of 60000 ms and adds one
        // minute; for example 125000 becomes 125000 - 5000 + 60000 = 180000. ELAPSED_REALTIME does
        // not wake the device, so alarms that fall due while it sleeps are delivered when it next
        // wakes.
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // fire at the start of every minute
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() - SystemClock.elapsedRealtime() % 60000L + 60000L, 60*1000,
                sender);
        Log.i(TAG, "set alarmservice 1000");
    }

    private void cancleAlarmService(Context mContext) {
        // PendingIntent matching compares actions, so the action must be the one scheduled in
        // startAlarmService.
        Intent intent = new Intent(mContext, UpdateWeatherService.class);
        intent.setAction(Constants.ACTION_UPDATE_TIME);
        PendingIntent sender = PendingIntent.getService(mContext, 1111,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // Removes every alarm whose PendingIntent equals the one rebuilt above.
        am.cancel(sender);
    }
    
    /**
     * Makes a tap on the weather icon open the WeatherForecast activity.
     */
    void linkButton(Context context, RemoteViews v) {
        // Create an Intent to launch WeatherForecast
        Intent intent = new Intent(context, WeatherForecast.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        v.setOnClickPendingIntent(R.id.WeatherIcon, pendingIntent);
    }

    public void updateWidget(AppWidgetManager appWidgetManager, Context context,
    		int[] appWidgetIds) {
        RemoteViews v = new RemoteViews(context.getPackageName(),
                R.layout.appwidget);
        Intent intent = new Intent(context, WeatherForecast.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        v.setOnClickPendingIntent(R.id.WeatherIcon, pendingIntent);
        linkButton(context, v);
        // A favourite city of "wrong" means no main city is set: the widget shows a prompt to set
        // one, hides the icon, pushes the views and returns without querying the database.
        if ("wrong".equals(Helper.getFavariteCity(context))) {
            v.setTextViewText(R.id.CityName, "需要设置主城市");
            v.setViewVisibility(R.id.WeatherIcon, View.INVISIBLE);
            linkButton(context, v);
       
        // When no ids are given, the views go to every instance of this provider through its
        // ComponentName.
        if (appWidgetIds != null) {
        	appWidgetManager.updateAppWidget(appWidgetIds, v);
		}else{
			appWidgetManager.updateAppWidget(
                    new ComponentName(context, getClass()), v);
    	   }
        return;
        }
        
        v.setViewVisibility(R.id.WeatherIcon, View.VISIBLE);
        ContentResolver mcr = context.getContentResolver();
        // The city id is concatenated unquoted into the WHERE clause, giving for example "city_id=
        // 101010100"; only the first matching row is read.
        Cursor c = mcr.query(DBColumn.CityInfo.CONTENT_URI, new String[] { DBColumn.CityInfo.CID,
                DBColumn.CityInfo.FULL_DATA }, DBColumn.CityInfo.CID + "= "
                + Helper.getFavariteCity(context), null, null);
        WeatherData wnd = null;
        // A null cursor, an empty result (getBlob with no row) or a failed deserialization all
        // land in the catch, which logs and returns, so the widget keeps its previous views.
        try {
            c.moveToFirst();
            byte[] buffer = c.getBlob(1);
            wnd = (WeatherData) ObjectUtil.ByteToObject(buffer);
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.i(TAG, "widget fail");
        	return;
        } finally {
            if (c != null)
                c.close();
        }
        
        updateView(wnd, v);
        if (appWidgetIds != null) {
        	appWidgetManager.updateAppWidget(appWidgetIds, v);
		}else{
			appWidgetManager.updateAppWidget(
                    new ComponentName(context, getClass()), v);
    	}
    }

    /**
     * Pushes the given data straight to every widget instance without a database read or the
     * no-city check. Synchronized on this instance, like the other overload.
     */
    public synchronized void updateAppWidget(Context context, WeatherData wd) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        RemoteViews v = new RemoteViews(context.getPackageName(),
                R.layout.appwidget);
        updateView(wd, v);
        linkButton(context, v);
        awm.updateAppWidget(new ComponentName(context, WeatherWidget.class), v);
    }

    /**
     * Reloads from the database and pushes to every id currently bound to this provider.
     */
    public synchronized void updateAppWidget(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // updateWidget pushes the full views to every id.
        updateWidget(awm, context, awm.getAppWidgetIds(new ComponentName(context, WeatherWidget.class)));
    }

    /**
     * With null data only the clock fields change, and the other views keep whatever they showed
     * before.
     */
    private void updateView(WeatherData wdata, RemoteViews v) {
        if (wdata != null) {
            v.setTextViewText(R.id.CityName, wdata.getCityName());
            v.setTextViewText(R.id.Temp, wdata.getWenduNow() + "℃");
            v.setTextViewText(R.id.TempMinMax, wdata.getWenduHL());
            v.setTextViewText(R.id.WeatherStatus, wdata.getWeather(Helper.isDay()));
            v.setImageViewResource(R.id.WeatherIcon, wdata.getWeatherPic(Helper.isDay()));
        }
        updateTime(v);
    }

    /**
     * Example: at 13:05 on 3 March 2024, AmPm is "PM", Date is "3-3-2024" (Time.month is
     * zero-based, hence +1) and Time is "01:05". Hour 0 stays "00" and hour 12 stays "12".
     */
    private void updateTime(RemoteViews v) {
        Time t = new Time();
        t.setToNow();

        v.setTextViewText(R.id.AmPm, t.hour < 12 ? "AM" : "PM");
        v.setTextViewText(R.id.Date, (t.month + 1) + "-" + t.monthDay + "-"
                + t.year);

        StringBuilder msb = new StringBuilder(6);
        // This overwrites t.hour, so the AM/PM choice above must be made first.
        t.hour = t.hour > 12 ? t.hour - 12 : t.hour;
        if (t.hour < 10) {
            msb.append('0');
        }
        msb.append(t.hour).append(':');
        if (t.minute < 10) {
            msb.append('0');
        }
        msb.append(t.minute);

        v.setTextViewText(R.id.Time, msb.toString());
    }
}
