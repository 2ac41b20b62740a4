/*
 * Fetches weather for one city id, parses it into WeatherData, passes it to an optional
 * UpdateInterface and writes it into that city's cityinfo row through the content provider. The
 * callback may be removed while the task runs; each callback is null-checked, so the row is still
 * stored.
 */
package com.quasanix.iweather.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.quasanix.iweather.Constants;
import com.quasanix.iweather.Helper;
import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.parce.ObjectUtil;
import com.quasanix.iweather.parce.XMLHander_Weather;

import java.io.InputStream;

public class UpdateAgent extends NetTask {

	private UpdateInterface update;
	/**
	 * Both the request URL and the row update key on this value; initAgent replaces it together
	 * with the URL.
	 */
	private String cid;

	public UpdateAgent(Context ctx, String cid) {
		super(ctx, Helper.getUpdateURL(cid, "", ctx));
		this.cid = cid;
	}

	public void registUpdateCallback(UpdateInterface update) {
		this.update = update;
	}

	public void unRegistUpdateCallback() {
		this.update = null;
	}

	@Override
	public void initAgent(Context ctx, String eplace) {
		// Points the task at the search URL built from the given place and keys later row updates
		// on that same string.
		super.initAgent(ctx, Helper.getSearchURL(ctx, eplace));
		this.cid = eplace;
	}

	private boolean hasMainCity() {

		return true;
	}

	/**
	 * 更新数据库中的数据到最新
	 * 
	 * @param wd
	 */
	public void updateCityInfo(WeatherData wd) {
		ContentResolver mcr = this.ctx.getContentResolver();
		ContentValues value = new ContentValues();

		// The whole WeatherData is stored serialized in full_data, and last_update and weatherlike
		// are written as separate columns.
		byte[] buffer = ObjectUtil.ObjectToByte(wd);

		value.put("full_data", buffer);
		value.put("last_update", wd.getLastUpdate());
		value.put("weatherlike", wd.getWeatherPic(true));

		// Updates every cityinfo row whose city_id equals cid; if no row has that city_id, nothing
		// is changed.
		mcr.update(DBColumn.CityInfo.CONTENT_URI, value,
				"city_id" + " = ?", new String[] { cid });
	}

	@Override
	public void setRetryTimes(int retryTimes) {
		super.retryTimes = retryTimes;
	}

	@Override
	public void onTaskStart() {
		if (!hasMainCity()) {
			return;
		}

		if (update != null) {
			update.downloadStart();
		}

	}

	@Override
	public void onTaskEnd() {

	}

	@Override
	public void doSomething(InputStream is, long contentLength)

	throws Exception {

		XMLHander_Weather hander = new XMLHander_Weather();

		WeatherData wdata = hander.getWD(is);
		// A broken or empty response is a failure, not weather to show and store.
		if (wdata == null) {
			throw new Exception(Constants.GETDATAFAIL);
		}

		// Like the other callbacks, this one is skipped once unRegistUpdateCallback was called;
		// the weather is still stored.
		if (update != null) {
			update.downloadEnd(wdata);
		}

		updateCityInfo(wdata);

	}

	@Override
	public void onTaskFail(String msg) {
		if (update != null) {
			update.downloadFail(msg);
		}
	}

}
