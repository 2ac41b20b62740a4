/*
 * Callbacks that UpdateAgent calls from its download thread during a weather update.
 */
package com.quasanix.iweather.net;

import com.quasanix.iweather.data.WeatherData;

public interface UpdateInterface {
	/**
	 * 通知下载已结束。
	 */
	public void downloadEnd(WeatherData result);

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
