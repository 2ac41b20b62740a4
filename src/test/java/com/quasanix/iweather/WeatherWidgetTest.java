/*
 * Checks WeatherWidget as drawn by Robolectric's widget host, with the provider-name updates made
 * to reach each widget through WidgetHostShadow. It covers the prompt shown when no main city is
 * set, the stored weather and the clock shown once one is set, the widget following a refresh of
 * the main city's page, the icon that opens the main screen, and the per-minute time alarm set up
 * on enable and cancelled on disable. download and widgets are reused by the other tests.
 */
package com.quasanix.iweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.net.UpdateAgent;
import com.quasanix.iweather.net.UpdateInterface;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Config(shadows = WidgetHostShadow.class)
public class WeatherWidgetTest extends AppTest {

	/** Downloads and stores a city's weather the way the app's update agent does. */
	static WeatherData download(Context context, String cid) {
		// A one-element array lets the anonymous callback hand its result back to this method.
		final WeatherData[] got = new WeatherData[1];
		UpdateAgent agent = new UpdateAgent(context, cid);
		agent.registUpdateCallback(new UpdateInterface() {
			public void downloadEnd(WeatherData result) {
				got[0] = result;
			}

			public void downloadFail(String msg) {
			}

			public void downloadStart() {
			}
		});
		agent.start();
		// Both the callback's result and the stored row are awaited, since the widget reads the
		// stored row.
		waitFor("the stored weather", () -> got[0] != null && WeatherPageTest.stored(context, cid) != null);
		return got[0];
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** The widget host, which builds the widget's views anew from each update, as after a restart. */
	static ShadowAppWidgetManager widgets(Context context) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		return widgets;
	}

	private ShadowAppWidgetManager widgets() {
		return widgets(app);
	}

	/**
	 * The click must start WeatherForecast; getNextStartedActivity takes the first activity
	 * started since the last check.
	 */
	private void assertIconOpensMainScreen(View widget) {
		widget.findViewById(R.id.WeatherIcon).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherForecast.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void withoutMainCityAsksForOne() {
		// Creating the widget triggers the provider's update, and that update is what fills these
		// views.
		int id = widgets().createWidget(WeatherWidget.class, R.layout.appwidget);
		View widget = widgets().getViewFor(id);

		assertEquals("需要设置主城市", text(widget, R.id.CityName));
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.WeatherIcon).getVisibility());
	}

	@Test
	public void withMainCityShowsWeatherAndTimeAndOpensMainScreen() {
		addCity("101010100", "北京", 0);
		download(app, "101010100");
		Helper.saveFavoriteCity(app, "101010100");

		int id = widgets().createWidget(WeatherWidget.class, R.layout.appwidget);
		View widget = widgets().getViewFor(id);

		assertEquals("北京", text(widget, R.id.CityName));
		assertEquals("12℃", text(widget, R.id.Temp));
		assertEquals("3~15℃", text(widget, R.id.TempMinMax));
		assertEquals("晴", text(widget, R.id.WeatherStatus));
		assertEquals("AM", text(widget, R.id.AmPm));
		// The date reads month-day-year as "3-10-2026", and the time 09:00 shows with "AM".
		assertEquals("3-10-2026", text(widget, R.id.Date));
		assertEquals("09:00", text(widget, R.id.Time));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.WeatherIcon).getVisibility());
		assertIconOpensMainScreen(widget);
	}

	@Test
	public void refreshingMainCityPageUpdatesWidgetWhoseIconStillOpensMainScreen() {
		addCity("101010100", "北京", 0);
		Helper.saveFavoriteCity(app, "101010100");
		int id = widgets().createWidget(WeatherWidget.class, R.layout.appwidget);
		// Before any download, CityName is empty even though a main city is saved.
		assertEquals("", text(widgets().getViewFor(id), R.id.CityName));

		WeatherPageTest.refresh(pages(startMain().get()).getChildAt(0));
		// Refreshing the main city's page is expected to push new views to the widget; the name is
		// polled until it appears.
		waitFor("the widget's weather", () -> "北京".equals(text(widgets().getViewFor(id), R.id.CityName)));

		assertIconOpensMainScreen(widgets().getViewFor(id));
	}

	@Test
	public void enablingSchedulesMinuteUpdateAndDisablingCancelsIt() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// The ENABLED broadcast must set a repeating alarm every 60 000 ms that sends
		// ACTION_UPDATE_TIME to UpdateWeatherService.
		new WeatherWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60 * 1000, alarm.getIntervalMs());
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Constants.ACTION_UPDATE_TIME, update.getAction());
		assertEquals(UpdateWeatherService.class.getName(), update.getComponent().getClassName());

		new WeatherWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// The DISABLED broadcast must leave no alarm scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
