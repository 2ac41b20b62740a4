/*
 * Builds a single settings popup whose checkboxes and interval spinner start from the saved
 * setting preferences. On dismissal it schedules or cancels the repeating update alarm for
 * UpdateWeatherService, saves every control and passes the ads choice to the host MyViewGroup.
 */
package com.quasanix.iweather.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.quasanix.iweather.Constants;
import com.quasanix.iweather.Helper;
import com.quasanix.iweather.R;
import com.quasanix.iweather.UpdateWeatherService;

public class SettingPopupWindow extends CustomerPopupWindow {
	private static final String TAG = "setting pop window";

	CheckBox setting_update;
	CheckBox setting_notification;
	Spinner setting_interval;
	CheckBox setting_ads;
	CheckBox setting_samsung;

	/**
	 * One window for the app: getInstantse ignores its arguments once this is set, and
	 * dismissWindow clears it so the next call reloads the preferences.
	 */
	private static SettingPopupWindow instanse;

	private SettingPopupWindow(Context ctx, ViewGroup vg) {
		super(ctx, vg);
		RelativeLayout setting_layout = (RelativeLayout) LayoutInflater.from(
				mContext).inflate(R.layout.setting_manager, null, false);
		setting_update = (CheckBox) setting_layout
				.findViewById(R.id.setting_update_switcher);
		setting_notification = (CheckBox) setting_layout
				.findViewById(R.id.setting_notification_switcher);
		setting_interval = (Spinner) setting_layout
				.findViewById(R.id.setting_interval);
		setting_ads = (CheckBox) setting_layout
				.findViewById(R.id.setting_ads_switcher);
		setting_samsung = (CheckBox) setting_layout
				.findViewById(R.id.setting__sansumg_switcher);

		// Defaults: update, notification and ads on, interval position 3, last checkbox off.
		SharedPreferences preference = Helper.getSettingPreferences(mContext);
		setting_update.setChecked(preference
				.getBoolean("setting_update", true));
		setting_notification.setChecked(preference.getBoolean(
				"setting_notification", true));
		Log.i(TAG, "selection :"
				+ preference.getInt("setting_interval", 0));
		setting_interval.setSelection(preference.getInt(
				"setting_interval", 3));
		setting_ads.setChecked(preference.getBoolean("setting_ads",
				true));
		setting_samsung.setChecked(preference.getBoolean(
				"setting_samsung", false));

		initWindow(setting_layout);
	}

	public static SettingPopupWindow getInstantse(Context ctx, ViewGroup vg) {
		if (instanse == null)
			instanse = new SettingPopupWindow(ctx, vg);
		return instanse;
	}

	public void showSettingManager() {
		// An open window is dismissed and shown again, centred over mvg.
		if (isShowing()) {
			dismiss();
			showAtLocation(mvg, Gravity.CENTER, 0, 0);
		} else {
			showAtLocation(mvg, Gravity.CENTER, 0, 0);
		}
	}

	public static void dismissWindow() {
		if (instanse != null)
			instanse.dismiss();
		instanse = null;
	}

	/**
	 * Covers update, notification and interval; ads and the last checkbox are saved apart in
	 * onWindowDismiss.
	 */
	private void saveSetting() {
		Helper.setSAll(mContext, setting_update.isChecked(),
				setting_notification.isChecked(),
				setting_interval.getSelectedItemPosition());
	}

	@Override
	public void onWindowDismiss() {
		// The alarm follows the update checkbox each time the window closes.
		if (setting_update.isChecked())
			startAlarmService();
		else
			cancleAlarmService();
		saveSetting();

		Helper.saveSettingAds(mContext, setting_ads.isChecked());
		((MyViewGroup) this.mvg).setAd(setting_ads.isChecked());

		Helper.saveSettingSamsung(mContext, setting_samsung.isChecked());
	}

	private void startAlarmService() {
		Intent intent = new Intent(mContext, UpdateWeatherService.class);
		intent.setAction(Constants.ACTION_UPDATE_WEATHER);
		// The same request code 1000 and intent are used in cancleAlarmService, so cancel finds
		// this PendingIntent; FLAG_UPDATE_CURRENT replaces its extras.
		PendingIntent sender = PendingIntent.getService(mContext,
				1000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Indexed by spinner position: a value of 30 gives 1,800,000 ms, with the first alarm one
		// interval from now and then every interval, waking the device.
		int[] interval = mContext.getResources().getIntArray(
				R.array.interval_value);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// interval values are in minutes
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ interval[setting_interval.getSelectedItemPosition()] * 60
				* 1000,
				interval[setting_interval.getSelectedItemPosition()] * 60
						* 1000, sender);
	}

	private void cancleAlarmService() {
		Intent intent = new Intent(mContext, UpdateWeatherService.class);
		// Intent matching for cancel compares the action, so it must be the one in
		// startAlarmService.
		intent.setAction(Constants.ACTION_UPDATE_WEATHER);
		PendingIntent sender = PendingIntent.getService(mContext,
				1000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Stops all repeats of the matching PendingIntent.
		am.cancel(sender);
	}
	
	@Override
	public void setAnimation() {
		// Applies the popup's show and hide animation style.
		this.setAnimationStyle(R.style.SettingAnimation);
	}
}
