package com.quasanix.iweather.net;

/**
 * Callbacks for a theme file download.
 */
public interface FileDownloadListener {
	/**
	 * 通知下载进度已改变
	 * 
	 * @param progress
	 *            当前进度，百分之表示
	 */
	public void onProgressChanged(int progress);

	/**
	 * 通知下载已结束
	 * 
	 * @param index
	 *            主题的id
	 */
	public void onTaskEnd(int index);

	/**
	 * 通知下载失败
	 * 
	 * @param msg
	 *            失败的原因
	 */
	public void onTaskFail(String msg);

	/**
	 * 通知下载开始
	 * 
	 * @param index
	 *            主题的id
	 */
	public void onTaskStart(int index);
}
