package com.quasanix.iweather;

import android.text.format.Time;

import com.nlf.calendar.Solar;

import java.util.List;

/**
 * Today's Gregorian and Chinese lunar dates, and today's festival or solar term.
 */
public class Lunar {

	/**
	 * Each call reads the clock again, so two calls around midnight can return different days.
	 */
	private static Solar today() {
		Time t = new Time();
		t.setToNow();
		// Time.month counts from 0 and Solar.fromYmd counts from 1; for March, t.month is 2 and 3
		// is passed.
		return Solar.fromYmd(t.year, t.month + 1, t.monthDay);
	}

	/**
	 * Gregorian date, e.g. "12月12日".
	 */
	public static String getGLTime() {
		Solar s = today();
		return s.getMonth() + "月" + s.getDay() + "日";
	}

	/**
	 * Lunar date in Chinese, e.g. "十月廿四".
	 */
	public static String getNLTime() {
		com.nlf.calendar.Lunar l = today().getLunar();
		return l.getMonthInChinese() + "月" + l.getDayInChinese();
	}

	/**
	 * Today's festival, lunar first, or solar term; null when there is none.
	 */
	public static String getHolidayTime() {
		Solar s = today();
		com.nlf.calendar.Lunar l = s.getLunar();
		List<String> festivals = l.getFestivals();
		// A lunar festival wins. The solar festivals are used only when the lunar list is empty.
		if (festivals.isEmpty()) {
			festivals = s.getFestivals();
		}
		if (!festivals.isEmpty()) {
			return festivals.get(0);
		}
		// The solar term is used only when neither list has a festival; an empty term becomes
		// null.
		String jieqi = l.getJieQi();
		return "".equals(jieqi) ? null : jieqi;
	}

	/**
	 * The date put before the server's update time, e.g. "12月12日 ".
	 */
	public static String getUpdateTime() {
		// The trailing space keeps the date apart from the time appended after it.
		return getGLTime() + " ";
	}
}
