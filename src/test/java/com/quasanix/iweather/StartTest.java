/*
 * Launches the main screen through StartApp and checks its first state: no weather pages, the city
 * popup showing along with the 搜索 text, and the four option menu titles in order.
 */
package com.quasanix.iweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasanix.iweather.view.CityPopWindow;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends AppTest {

	@Test
	public void startShowsMainScreenThenCityManagerWithMenu() {
		WeatherForecast main = StartApp.launch();

		assertEquals(0, pages(main).getChildCount());
		assertTrue(CityPopWindow.getInstanse(main, pages(main)).isShowing());
		assertTrue(StartApp.screenTexts().contains("搜索"));
		// The activity fills this Robolectric menu directly, so the titles are read back in the
		// order the activity added them.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		String[] titles = new String[menu.size()];
		for (int i = 0; i < menu.size(); i++) {
			titles[i] = menu.getItem(i).getTitle().toString();
		}
		assertEquals(Arrays.asList("添加", "皮肤", "设置", "反馈"), Arrays.asList(titles));
	}
}
