/*
 * Drives the per-city weather pages on the main screen through taps, swipes and reflection, and
 * checks both what is stored and what is drawn. stored reads the serialized WeatherData blob back
 * from the city table through the content provider. refresh taps a page's refresh control and
 * waits until both the page and that table hold weather. Other tests cover restart without a new
 * download, keeping the theme's panel, the failure toasts, the spinner's stop, inserting a page,
 * and a swipe that snaps to page two.
 */
package com.quasanix.iweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.data.TTheme;
import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.net.UpdateAgent;
import com.quasanix.iweather.parce.ObjectUtil;
import com.quasanix.iweather.view.MainView;
import com.quasanix.iweather.view.MyViewGroup;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

public class WeatherPageTest extends AppTest {

	static WeatherData stored(android.content.Context context, String cid) {
		// Only the "full_data" column of the row whose city_id matches is asked for.
		Cursor c = context.getContentResolver().query(DBColumn.CityInfo.CONTENT_URI, new String[] { "full_data" },
				"city_id = ?", new String[] { cid }, null);
		// With no matching row, null is passed on to ByteToObject; the tests expect null back
		// before any download.
		byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		return (WeatherData) ObjectUtil.ByteToObject(data);
	}

	/** Taps the refresh control at the bottom right of a page and waits for its weather. */
	static void refresh(View page) {
		// The x value of 320 - 38 = 282 is measured from the right edge of a 320-wide page, and y
		// is 425.
		tap(page, 320 - 38, 425);
		String cid = cityOf(page);
		// The wait needs both the page's "wd" field and the stored row, since the page and the
		// database are filled separately.
		waitFor("the weather of the page", () -> ReflectionHelpers.getField(page, "wd") != null
				&& stored(page.getContext(), cid) != null);
	}

	private static int weatherDownloads() {
		// Only weather fetches are counted, picked out as requests that contain "GetWeatherXML".
		return (int) StubServer.requests.stream().filter(r -> r.contains("GetWeatherXML")).count();
	}

	@Test
	public void refreshDownloadsStoresAndDrawsWeather() {
		addCity("101010100", "北京", 0);
		View page = pages(startMain().get()).getChildAt(0);
		assertNull(stored(app, "101010100"));

		refresh(page);

		WeatherData wd = stored(app, "101010100");
		assertEquals("北京", wd.getCityName());
		assertEquals("12", wd.getWenduNow());
		Bitmap drawn = ReflectionHelpers.getField(page, "offBitmap");
		// the day's picture (晴, yellow) at the top left, day one's (多云, grey) in the forecast row
		assertEquals(0xfff5c518, drawn.getPixel(75, 75));
		// The forecast row's y of 308 is on a 455-high layout and is scaled to the page's real
		// height. A height of 455 gives 308 + 24 = 332; the +24 steps inside the icon.
		assertEquals(0xffc8c8c8, drawn.getPixel(20 + 24, (int) (308 * page.getHeight() / 455f) + 24));
	}

	@Test
	public void storedWeatherShowsAfterRestartWithoutDownload() {
		addCity("101010100", "北京", 0);
		refresh(pages(startMain().get()).getChildAt(0));
		PopWindowManager.hideAll(app);
		// The download count after the first start is kept so the restart below can be shown to
		// fetch nothing.
		int downloads = weatherDownloads();

		View page = pages(startMain().get()).getChildAt(0);

		// The new page's "wd" is filled from the stored row, since the count of downloads stays
		// the same.
		WeatherData wd = ReflectionHelpers.getField(page, "wd");
		assertEquals("北京", wd.getCityName());
		assertEquals(downloads, weatherDownloads());
	}

	@Test
	public void refreshKeepsTheThemesForecastPanel() {
		// The theme choice is saved before the main screen starts, so the pages are built with
		// skin 1.
		TTheme.savePreferTheme(app, 1);
		addCity("101010100", "北京", 0);
		View page = pages(startMain().get()).getChildAt(0);

		refresh(page);

		// skin 1 draws the forecast panel in style1
		Bitmap panel = ReflectionHelpers.getField(page, "bg_sixday");
		assertEquals(0x70ffffff, panel.getPixel(5, 5));
	}

	@Test
	public void updateWithoutCallbackStillStoresWeather() {
		addCity("101010100", "北京", 0);
		UpdateAgent agent = new UpdateAgent(app, "101010100");
		// With the callback removed, start must still store the weather; only the stored row is
		// waited for.
		agent.unRegistUpdateCallback();

		agent.start();

		waitFor("the stored weather", () -> stored(app, "101010100") != null);
	}

	@Test
	public void failedDownloadShowsToast() {
		addCity("101010100", "北京", 0);
		View page = pages(startMain().get()).getChildAt(0);
		// Once StubServer is stopped, the tap's download fails, so the "获取数据失败" toast shows and
		// "wd" stays null.
		StubServer.stop();

		tap(page, 320 - 38, 425);

		waitFor("the failure toast", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ReflectionHelpers.getField(page, "wd"));

		// With no active network, the same tap gives the "没有网络" toast instead.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(page, 320 - 38, 425);
		waitFor("the no network toast", () -> "没有网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void spinnerStopsWhenTheDownloadEndsBeforeItTurns() throws Exception {
		addCity("101010100", "北京", 0);
		Object spinner = ReflectionHelpers.getField(pages(startMain().get()).getChildAt(0), "progress");

		// "start" and "end" are called back to back, so the download is over before the spinner
		// has turned once.
		ReflectionHelpers.callInstanceMethod(spinner, "start");
		ReflectionHelpers.callInstanceMethod(spinner, "end");

		// The pause lets any delayed spin step run before "control" is read, which must then be
		// false.
		Thread.sleep(300);
		assertFalse((Boolean) ReflectionHelpers.getField(spinner, "control"));
	}

	@Test
	public void pageGoesWhereItIsAddedAndIndexShowsIt() {
		addCity("101010100", "北京", 0);
		addCity("101020100", "上海", 1);
		WeatherForecast main = startMain().get();
		MyViewGroup pages = pages(main);

		// The new page goes in at index 1, between the two saved cities, and becomes the shown
		// page.
		pages.addViewAtIndex(new MainView(main, "101280101"), 1);
		pages.setCurrentScreenIndex(1);

		assertEquals("101280101", cityOf(pages.getChildAt(1)));
		// Index 1 times a page width of 320 gives a scroll of 320.
		assertEquals(320, pages.getScrollX());
		// the dots, the pages drawn and the wallpaper follow the same offset
		assertEquals(320, (int) ReflectionHelpers.getField(pages, "mCurrentX"));
	}

	@Test
	public void swipeMovesOnePageAndSnaps() {
		addCity("101010100", "北京", 0);
		addCity("101020100", "上海", 1);
		WeatherForecast main = startMain().get();
		MyViewGroup pages = pages(main);
		View screen = main.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		long t = SystemClock.uptimeMillis();

		// The drag goes down at x 250, then ten moves 15 px apart over one second, then up at x
		// 100. That is a 150 px pull to the left.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		for (int i = 1; i <= 10; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 250 - i * 15, 200, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 200, 0));

		// the screen is drawn frame by frame while the clock runs
		waitFor("the snap to page two", () -> {
			// Each drawn frame lets the scroller advance; the wait ends when the scroll sits at
			// 320 and the scroller is finished.
			screen.draw(frame);
			return pages.getScrollX() == 320 && pages.getScroller().isFinished();
		});
		assertEquals(1, (int) ReflectionHelpers.getField(pages, "currentScreenIndex"));
		// the dots and the wallpaper follow the same offset
		assertEquals(320, (int) ReflectionHelpers.getField(pages, "mCurrentX"));
	}
}
