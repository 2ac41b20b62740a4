/*
 * Checks the weather rules outside the UI: the XML parser's output for Beijing as served by
 * StubServer, the kept server error flag, the rain or storm warning chosen by the day's condition
 * codes and the hour, and Lunar's solar date, lunar date and festival for set clocks.
 */
package com.quasanix.iweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.parce.XMLHander_Weather;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

public class WeatherRulesTest extends AppTest {

	@Test
	public void parserFillsDayAndNightOfEachForecastDay() throws Exception {
		// The XML is read from the same URL the app builds, so the parser sees exactly what an
		// update would get.
		InputStream in = new URL(Helper.getUpdateURL("101010100", "", app)).openStream();
		WeatherData wd = new XMLHander_Weather().getWD(in);

		// stubs/server/cities.txt: 0/7/15/3 1/1/14/4 2/0/13/2 3/4/12/5 14/16/6/-2 0/0/10/1 1/2/11/3
		int[][] days = { { 0, 7, 15, 3 }, { 1, 1, 14, 4 }, { 2, 0, 13, 2 }, { 3, 4, 12, 5 }, { 14, 16, 6, -2 },
				{ 0, 0, 10, 1 }, { 1, 2, 11, 3 } };
		for (int i = 0; i < days.length; i++) {
			assertEquals("day " + i, days[i][0], wd.sixday[i].tq_d);
			assertEquals("night " + i, days[i][1], wd.sixday[i].tq_n);
			assertEquals("day " + i, String.valueOf(days[i][2]), wd.sixday[i].wd_d);
			assertEquals("night " + i, String.valueOf(days[i][3]), wd.sixday[i].wd_n);
		}
		assertEquals("北京", wd.getCityName());
		// skgx is expected to start with the date "3月10日 ", six characters including the space.
		assertEquals("3月10日 ", wd.wtoday.skgx.substring(0, 6));
	}

	@Test
	public void parserKeepsTheServersErrorFlag() throws Exception {
		XMLHander_Weather hander = new XMLHander_Weather();
		// A document holding only an errorflag element still has its value kept on the handler
		// after parsing.
		hander.getWD(new ByteArrayInputStream("<wservicexml><errorflag>1</errorflag></wservicexml>".getBytes("UTF-8")));
		assertEquals("1", hander.errorflag);
	}

	/**
	 * Only day one's day and night condition codes are set on a fresh WeatherData before hasRain
	 * chooses a warning.
	 */
	private static String rain(int day, int night) {
		WeatherData wd = new WeatherData();
		wd.sixday[0].tq_d = day;
		wd.sixday[0].tq_n = night;
		return wd.hasRain();
	}

	@Test
	public void hasRainWarnsByConditionBeforeOneOClock() {
		assertEquals("今天白天可能有沙尘暴,请注意出行安全", rain(20, 0));
		assertEquals("今天白天可能有小雨,请注意带伞", rain(7, 3));
		assertEquals("今天夜间可能有阵雨,请注意带伞", rain(0, 3));
		assertEquals("今天夜间可能有大雪,请注意出行安全", rain(1, 16));
		assertNull(rain(0, 2));
		// At 12:00 a daytime code (19) still warns; at 13:00 even rain codes for day and night (7,
		// 7) give null.
		setClock(2026, 3, 10, 12);
		assertEquals("今天白天可能有冻雨,请注意带伞", rain(19, 0));
		setClock(2026, 3, 10, 13);
		assertNull(rain(7, 7));
	}

	@Test
	public void lunarGivesFestivalOrNull() {
		// With the test's clock, the solar date reads "3月10日" and there is no festival.
		assertEquals("3月10日", Lunar.getGLTime());
		assertNull(Lunar.getHolidayTime());
		setClock(2026, 4, 20, 9);
		assertEquals("谷雨", Lunar.getHolidayTime());
		// On 6 February 2027 the lunar date is expected to be 正月初一, which maps to 春节.
		setClock(2027, 2, 6, 9);
		assertEquals("正月初一", Lunar.getNLTime());
		assertEquals("春节", Lunar.getHolidayTime());
	}
}
