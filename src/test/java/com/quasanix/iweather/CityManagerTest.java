package com.quasanix.iweather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.view.CityDialog;
import com.quasanix.iweather.view.CityPopWindow;
import com.quasanix.iweather.view.MyViewGroup;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityManagerTest extends AppTest {

	/**
	 * Menu item 0 opens the manager. In Samsung mode it is a CityDialog whose window decor holds
	 * the controls; otherwise it is a CityPopWindow whose content view holds them.
	 */
	private View openManager(WeatherForecast main) {
		main.onMenuItemSelected(0, new RoboMenuItem(0));
		shadowOf(getMainLooper()).idle();
		if (Helper.getSettingSamsung(main)) {
			return CityDialog.getInstants(main, pages(main)).getWindow().getDecorView();
		}
		CityPopWindow popup = CityPopWindow.getInstanse(main, pages(main));
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static void search(View manager, String text) {
		((EditText) manager.findViewById(R.id.search_text)).setText(text);
		manager.findViewById(R.id.search).performClick();
	}

	/**
	 * ProgressDialog is itself an AlertDialog, so the search's progress dialog is excluded. The
	 * wait ends only when the chooser of search results is the latest dialog and is showing.
	 */
	private static AlertDialog waitForChooser() {
		waitFor("the choose dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds each row straight from the adapter, so the names can be read without the dialog's
	 * list being laid out.
	 */
	private static List<String> choices(AlertDialog chooser) {
		ListView list = chooser.findViewById(R.id.list_choose_city);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return names;
	}

	private static void choose(AlertDialog chooser, int position) {
		ListView list = chooser.findViewById(R.id.list_choose_city);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * The idle first brings the adapter's data up to date. Measuring and laying out at 320 x 400
	 * then creates the child rows. getChildAt counts from the first visible row, so only rows that
	 * fit in 400 pixels can be reached.
	 */
	private static View row(View manager, int position) {
		shadowOf(getMainLooper()).idle();
		ListView list = manager.findViewById(R.id.grid_city);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		return list.getChildAt(position);
	}

	private static List<String> rows(View manager) {
		ListView list = manager.findViewById(R.id.grid_city);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(manager, i).findViewById(R.id.city_name)).getText().toString());
		}
		return names;
	}

	private static List<String> pageCities(WeatherForecast main) {
		MyViewGroup pages = pages(main);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < pages.getChildCount(); i++) {
			ids.add(cityOf(pages.getChildAt(i)));
		}
		return ids;
	}

	/**
	 * No sort order is given, so ids come in the provider's default order.
	 */
	private List<String> storedCities() {
		Cursor c = app.getContentResolver().query(DBColumn.CityInfo.CONTENT_URI, new String[] { "city_id" }, null, null, null);
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}

	/**
	 * Waits until the manager's view leaves its window, because the main city is read only after
	 * that.
	 */
	private void close(View manager) {
		manager.findViewById(R.id.dismiss_dialog).performClick();
		waitFor("the manager to close", () -> !manager.isAttachedToWindow());
	}

	/**
	 * A pinyin search offers a single choice, and cancelling it adds no page. Choosing the first
	 * result of the Chinese-name search puts the new city first in the rows and pages, while its
	 * stored row follows the existing one.
	 */
	@Test
	public void searchAndAddCity() {
		addCity("101020100", "上海", 0);
		WeatherForecast main = startMain().get();
		View manager = openManager(main);

		search(manager, "beijing");
		AlertDialog chooser = waitForChooser();
		// The progress dialog may already be gone, so every shown dialog is checked, not just the
		// latest.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertEquals(Arrays.asList("北京"), choices(chooser));
		chooser.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(chooser.isShowing());
		assertEquals(1, pages(main).getChildCount());

		search(manager, "北京");
		chooser = waitForChooser();
		choose(chooser, 0);

		assertEquals(Arrays.asList("北京", "上海"), rows(manager));
		assertEquals(Arrays.asList("101020100", "101010100"), storedCities());
		assertEquals(Arrays.asList("101010100", "101020100"), pageCities(main));
	}

	@Test
	public void searchErrorsShowWarnings() {
		WeatherForecast main = startMain().get();
		View manager = openManager(main);

		search(manager, "");
		shadowOf(getMainLooper()).idle();
		assertEquals("没有输入内容哦~", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf((View) manager.findViewById(R.id.search_text)).getAnimations().isEmpty());

		search(manager, "nowhere");
		waitFor("the failure toast", () -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, pages(main).getChildCount());
	}

	/**
	 * Deleting the middle of three rows removes that city from the rows, the store and the pages,
	 * and the other two keep their order.
	 */
	@Test
	public void deleteCity() {
		addCity("101010100", "北京", 0);
		addCity("101020100", "上海", 1);
		addCity("101280101", "广州", 2);
		WeatherForecast main = startMain().get();
		// the edit button at the bottom left of a city page
		tap(pages(main).getChildAt(0), 32, 430);
		View manager = CityPopWindow.getInstanse(main, pages(main)).getContentView();

		row(manager, 1).findViewById(R.id.city_delete).performClick();
		shadowOf(getMainLooper()).idle();

		assertEquals(Arrays.asList("北京", "广州"), rows(manager));
		assertEquals(Arrays.asList("101010100", "101280101"), storedCities());
		assertEquals(Arrays.asList("101010100", "101280101"), pageCities(main));
	}

	/**
	 * The main_city boxes act as one choice: checking row 1 unchecks row 0. Unchecking the only
	 * checked row and closing leaves no main city, which Helper.getFavariteCity reports as
	 * "wrong".
	 */
	@Test
	public void checkMakesTheOnlyMainCityAndUncheckLeavesNone() {
		addCity("101010100", "北京", 0);
		addCity("101020100", "上海", 1);
		WeatherForecast main = startMain().get();
		View manager = openManager(main);

		row(manager, 0).findViewById(R.id.main_city).performClick();
		row(manager, 1).findViewById(R.id.main_city).performClick();
		assertFalse(((CheckBox) row(manager, 0).findViewById(R.id.main_city)).isChecked());
		assertTrue(((CheckBox) row(manager, 1).findViewById(R.id.main_city)).isChecked());
		close(manager);
		assertEquals("101020100", Helper.getFavariteCity(app));

		manager = openManager(main);
		row(manager, 1).findViewById(R.id.main_city).performClick();
		close(manager);
		assertEquals("wrong", Helper.getFavariteCity(app));
	}

	/**
	 * The move halfway to the third row passes the touch slop and starts the drag. Letting go at
	 * that row's centre drops row 0 at position 2, so the first city becomes the last in the rows,
	 * pages and store. Its main_city check moves with it, and a fresh main screen built from the
	 * store keeps the new order.
	 */
	@Test
	public void dragMovesRowPageAndMainCityAndNextStartFollows() {
		addCity("101010100", "北京", 0);
		addCity("101020100", "上海", 1);
		addCity("101280101", "广州", 2);
		Helper.saveFavoriteCity(app, "101010100");
		WeatherForecast main = startMain().get();
		View manager = openManager(main);
		ListView list = manager.findViewById(R.id.grid_city);
		View from = row(manager, 0);
		View to = row(manager, 2);

		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2;
		float y0 = (from.getTop() + from.getBottom()) / 2f;
		float y2 = (to.getTop() + to.getBottom()) / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y0 + y2) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y2, 0));

		assertEquals(Arrays.asList("上海", "广州", "北京"), rows(manager));
		assertEquals(Arrays.asList("101020100", "101280101", "101010100"), pageCities(main));
		assertTrue(((CheckBox) row(manager, 2).findViewById(R.id.main_city)).isChecked());
		close(manager);
		assertEquals("101010100", Helper.getFavariteCity(app));
		assertEquals(Arrays.asList("101020100", "101280101", "101010100"), storedCities());

		// Hiding the shared windows first means the second main screen starts without the first
		// screen's manager still open.
		PopWindowManager.hideAll(app);
		assertEquals(Arrays.asList("101020100", "101280101", "101010100"), pageCities(startMain().get()));
	}

	/**
	 * In Samsung mode the manager is a dialog. A city added when there were none becomes the only
	 * page, and closing the dialog makes it the main city without any box being checked.
	 */
	@Test
	public void dialogFormAddsAndClosesWithItsDismissButton() {
		Helper.saveSettingSamsung(app, true);
		WeatherForecast main = startMain().get();
		View manager = openManager(main);
		assertTrue(CityDialog.getInstants(main, pages(main)).isShowing());

		search(manager, "上海");
		choose(waitForChooser(), 0);
		assertEquals(Arrays.asList("上海"), rows(manager));
		assertEquals(Arrays.asList("101020100"), pageCities(main));

		close(manager);
		assertEquals("101020100", Helper.getFavariteCity(app));
		assertEquals(Arrays.asList("101020100"), storedCities());
	}
}
