/*
 * Starts UpdateWeatherService with an action intent through Robolectric and checks the widget
 * views, the stored weather and the posted notifications. The time action redraws the clock fields
 * over weather that is already stored. The weather action downloads and stores the main city's
 * weather, updates the widget, and posts notifications 2001 and 3001. With no main city, 2001
 * carries that message instead.
 */
package com.quasanix.iweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@Config(shadows = WidgetHostShadow.class)
public class UpdateWeatherServiceTest extends AppTest {

	private void startService(String action) {
		// The service is created and then given startCommand(flags 0, startId 1), so the action on
		// the intent reaches the command handling once.
		Robolectric.buildService(UpdateWeatherService.class, new Intent(app, UpdateWeatherService.class).setAction(action))
				.create().startCommand(0, 1);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String title(Notification n) {
		return String.valueOf(shadowOf(n).getContentTitle());
	}

	private static String text(Notification n) {
		return String.valueOf(shadowOf(n).getContentText());
	}

	@Test
	public void timeActionRefreshesTimeAndKeepsWeather() {
		addCity("101010100", "北京", 0);
		// Weather is downloaded and stored beforehand so the time-only update has a temperature to
		// show; 174 expects the same "12℃".
		WeatherWidgetTest.download(app, "101010100");
		Helper.saveFavoriteCity(app, "101010100");
		ShadowAppWidgetManager widgets = WeatherWidgetTest.widgets(app);
		int id = widgets.createWidget(WeatherWidget.class, R.layout.appwidget);
		// A clock of 15:00 on 10 March 2026 is expected to show as "03:00" with "PM".
		setClock(2026, 3, 10, 15);

		startService(Constants.ACTION_UPDATE_TIME);

		View widget = widgets.getViewFor(id);
		assertEquals("03:00", WeatherWidgetTest.text(widget, R.id.Time));
		assertEquals("PM", WeatherWidgetTest.text(widget, R.id.AmPm));
		assertEquals("北京", WeatherWidgetTest.text(widget, R.id.CityName));
		assertEquals("12℃", WeatherWidgetTest.text(widget, R.id.Temp));
	}

	@Test
	public void weatherActionUpdatesWidgetAndDatabaseAndNotifies() {
		addCity("101010100", "北京", 0);
		Helper.saveFavoriteCity(app, "101010100");
		Helper.setSAll(app, true, true, 3);
		ShadowAppWidgetManager widgets = WeatherWidgetTest.widgets(app);
		int id = widgets.createWidget(WeatherWidget.class, R.layout.appwidget);

		startService(Constants.ACTION_UPDATE_WEATHER);

		// Both notifications and the stored row are waited for, because they arrive separately.
		// The two are 2001, the summary, and 3001, the rain warning.
		waitFor("the notifications", () -> notifications().size() == 2 && WeatherPageTest.stored(app, "101010100") != null);
		assertEquals("北京", WeatherPageTest.stored(app, "101010100").getCityName());
		assertEquals("北京", WeatherWidgetTest.text(widgets.getViewFor(id), R.id.CityName));
		Notification summary = notifications().getNotification(2001);
		assertEquals("北京晴12℃", title(summary));
		assertEquals("北京晴12℃", String.valueOf(summary.tickerText));
		// The summary text joins the city, the condition with min~max temperature, the humidity
		// and the wind, separated by tabs.
		assertEquals("北京\t晴3~15℃\t湿度40%\t北风3级", text(summary));
		assertEquals("今天夜间可能有小雨,请注意带伞", title(notifications().getNotification(3001)));
	}

	@Test
	public void weatherActionWithoutMainCityNotifiesWhenNotificationsAreOn() {
		Helper.setSAll(app, true, true, 3);

		startService(Constants.ACTION_UPDATE_WEATHER);

		// Without a saved main city, the service still posts notification 2001, and its text asks
		// for one.
		assertEquals("没有设置主城市", text(notifications().getNotification(2001)));
	}
}
