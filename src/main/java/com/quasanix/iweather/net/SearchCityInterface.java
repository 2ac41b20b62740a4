/*
 * Callbacks that SearchCityAgent calls from its download thread during a city search.
 */
package com.quasanix.iweather.net;

import com.quasanix.iweather.data.CityData;

public interface SearchCityInterface {
	/**
	 * 通知下载已结束。
	 */
	public void downloadEnd(CityData.City[] citys);

	/**
	 * 通知下载失败
	 * 
	 * @param msg
	 *            失败的原因
	 */
	public void downloadFail(String msg);

	/**
	 * 通知下载开始
	 * 
	 */
	public void downloadStart();
}
