/*
 * Opens the settings window from menu item 2, changes its switches and interval spinner, then
 * closes it with the dismiss button. Each test then checks what the app does with those choices:
 * the saved preferences, the update alarm, the umbrella's canShow flag and whether the city
 * manager opens as a dialog. A second main screen, started after the shared windows are hidden,
 * shows that the choices persist.
 */
package com.quasanix.iweather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.quasanix.iweather.view.CityDialog;
import com.quasanix.iweather.view.SettingPopupWindow;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTest {

	private View openSettings(WeatherForecast main) {
		main.onMenuItemSelected(0, new RoboMenuItem(2));
		shadowOf(getMainLooper()).idle();
		SettingPopupWindow popup = SettingPopupWindow.getInstantse(main, pages(main));
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static CheckBox box(View settings, int id) {
		return settings.findViewById(id);
	}

	/**
	 * The dismiss button applies the choices; the idle runs the main-thread work that follows the
	 * click.
	 */
	private static void close(View settings) {
		settings.findViewById(R.id.dismiss_dialog).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The defaults are auto update, notification and ads on, Samsung mode off, and interval item
	 * 3. After picking item 1 and closing, the next alarm repeats every hour, 60 x 60 x 1000 =
	 * 3,600,000 ms, and its PendingIntent carries the update-weather action.
	 */
	@Test
	public void showsDefaultsThenSavedAndAutoUpdateSchedulesAtInterval() {
		addCity("101010100", "北京", 0);
		WeatherForecast main = startMain().get();
		View settings = openSettings(main);
		assertTrue(box(settings, R.id.setting_update_switcher).isChecked());
		assertTrue(box(settings, R.id.setting_notification_switcher).isChecked());
		assertEquals(3, ((Spinner) settings.findViewById(R.id.setting_interval)).getSelectedItemPosition());
		assertTrue(box(settings, R.id.setting_ads_switcher).isChecked());
		assertFalse(box(settings, R.id.setting__sansumg_switcher).isChecked());

		box(settings, R.id.setting_notification_switcher).performClick();
		((Spinner) settings.findViewById(R.id.setting_interval)).setSelection(1);
		close(settings);

		assertTrue(Helper.getSettingUpdate(app));
		assertFalse(Helper.getSettingNotification(app));
		// peekNextScheduledAlarm fails with a null pointer here if closing scheduled nothing.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Constants.ACTION_UPDATE_WEATHER, update.getAction());

		PopWindowManager.hideAll(app);
		settings = openSettings(startMain().get());
		assertFalse(box(settings, R.id.setting_notification_switcher).isChecked());
		assertEquals(1, ((Spinner) settings.findViewById(R.id.setting_interval)).getSelectedItemPosition());
	}

	/**
	 * Closing with the defaults schedules exactly one alarm. Turning auto update off and closing
	 * again leaves none, so the earlier alarm is cancelled rather than merely not replaced.
	 */
	@Test
	public void autoUpdateOffCancelsTheAlarm() {
		addCity("101010100", "北京", 0);
		WeatherForecast main = startMain().get();
		close(openSettings(main));
		assertEquals(1, alarms().getScheduledAlarms().size());

		View settings = openSettings(main);
		box(settings, R.id.setting_update_switcher).performClick();
		close(settings);

		assertFalse(Helper.getSettingUpdate(app));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/**
	 * The canShow field of the pages' btn_exchange object follows the ads switch in both
	 * directions. Destroying the activity also clears it.
	 */
	@Test
	public void adsOffHidesTheUmbrellaAndOnBringsItBack() {
		addCity("101010100", "北京", 0);
		ActivityController<WeatherForecast> controller = startMain();
		WeatherForecast main = controller.get();
		Object umbrella = ReflectionHelpers.getField(pages(main), "btn_exchange");

		View settings = openSettings(main);
		box(settings, R.id.setting_ads_switcher).performClick();
		close(settings);
		assertFalse(Helper.getSettingAds(app));
		assertFalse((Boolean) ReflectionHelpers.getField(umbrella, "canShow"));

		settings = openSettings(main);
		box(settings, R.id.setting_ads_switcher).performClick();
		close(settings);
		assertTrue((Boolean) ReflectionHelpers.getField(umbrella, "canShow"));

		// leaving the screen ends the umbrella's animation thread
		controller.pause().stop().destroy();
		assertFalse((Boolean) ReflectionHelpers.getField(umbrella, "canShow"));
	}

	/**
	 * With the Samsung switch on, the menu item that opens the city manager shows a CityDialog
	 * instead of the popup.
	 */
	@Test
	public void samsungModeOpensCityManagerAsDialog() {
		addCity("101010100", "北京", 0);
		WeatherForecast main = startMain().get();
		View settings = openSettings(main);
		box(settings, R.id.setting__sansumg_switcher).performClick();
		close(settings);

		main.onMenuItemSelected(0, new RoboMenuItem(0));
		shadowOf(getMainLooper()).idle();

		assertTrue(Helper.getSettingSamsung(app));
		assertTrue(CityDialog.getInstants(main, pages(main)).isShowing());
	}
}
