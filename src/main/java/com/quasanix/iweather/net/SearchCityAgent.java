/*
 * Runs a city search on NetTask's background thread: the response stream is parsed into cities,
 * which go to the registered SearchCityInterface, and start and failure are forwarded too.
 */
package com.quasanix.iweather.net;

import android.content.Context;

import com.quasanix.iweather.Constants;
import com.quasanix.iweather.data.CityData;
import com.quasanix.iweather.parce.XMLHander_City;

import java.io.InputStream;

public class SearchCityAgent extends NetTask {

	/**
	 * Must be registered before start, since onTaskStart, doSomething and onTaskFail call it
	 * without a null check.
	 */
	private SearchCityInterface search;

	public SearchCityAgent(Context ctx, String url) {
		super(ctx, url);
	}

	public void registSearchListener(SearchCityInterface search) {
		this.search = search;
	}

	@Override
	public void onTaskStart() throws Exception {

		search.downloadStart();

	}

	@Override
	public void onTaskEnd() {

	}

	@Override
	public void doSomething(InputStream is, long contentLength)
			throws Exception {

		XMLHander_City hander = new XMLHander_City();

		CityData.City[] citys = hander.getCityData(is);
		// An empty result becomes a failure, so the listener gets downloadFail instead of an empty
		// array.
		if (citys == null || citys.length == 0) {

			throw new Exception(Constants.GETDATAFAIL);
		}

		search.downloadEnd(citys);
	}

	@Override
	public void onTaskFail(String msg) {
		search.downloadFail(msg);
	}

}
