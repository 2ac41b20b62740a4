package com.quasanix.iweather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.view.MyViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Base of the app's tests: the stand-in server is up, the clock reads 2026-03-10 09:00 (a clock set later can go forward only), and the
 * app's shared windows are closed after each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected Application app;

	@Before
	public void startAppTest() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The clock is set before the server starts.
		setClock(2026, 3, 10, 9);
		StubServer.start();
	}

	@After
	public void endAppTest() {
		// The windows are shared between screens and would otherwise carry into the next test.
		PopWindowManager.hideAll(app);
		StubServer.stop();
	}

	static void setClock(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds. Calendar months count from 0, so March is
		// passed as 2.
		c.clear();
		c.set(year, month - 1, day, hour, 0);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
	}

	/** Runs the main looper and its clock until the condition holds, while background threads work. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 10 seconds of real time.
		long end = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < end) {
			// Each round runs main-looper tasks due within 20 ms, then sleeps 20 ms so background
			// threads can post results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	void addCity(String cid, String name, int order) {
		ContentValues values = new ContentValues();
		values.put("city_id", cid);
		values.put("city_name", name);
		values.put("show_order", order);
		app.getContentResolver().insert(DBColumn.CityInfo.CONTENT_URI, values);
	}

	/** Starts the main screen and runs it past its one-second start-up delay. */
	static ActivityController<WeatherForecast> startMain() {
		ActivityController<WeatherForecast> controller = Robolectric.buildActivity(WeatherForecast.class).setup();
		// 1100 ms is past the one-second delay, so tasks posted at start-up have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return controller;
	}

	static MyViewGroup pages(WeatherForecast main) {
		// The pages view is expected to be the first child of the content view.
		return (MyViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Touches a city page at a point of its 320 x 455 design. */
	static void tap(View page, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Scales design points to the real page; on a 640-wide page sx is 2, so x 32 becomes 64.
		float sx = page.getWidth() / 320f, sy = page.getHeight() / 455f;
		// Only ACTION_DOWN is sent, and the looper is run after it.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * sx, y * sy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String cityOf(View page) {
		// Read by reflection from the page's city_id field.
		return ReflectionHelpers.getField(page, "city_id");
	}
}
