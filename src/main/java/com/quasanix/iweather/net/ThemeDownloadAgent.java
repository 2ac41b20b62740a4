/*
 * Downloads one theme's skin file to the SD card through NetTask. The stream is written in
 * 4096-byte chunks, percent progress goes to a FileDownloadListener, and the file is deleted on
 * failure. A static flag set by endTask cancels whichever download is running, and onTaskStart
 * clears the flag at each attempt.
 */
package com.quasanix.iweather.net;

import android.content.Context;
import android.util.Log;

import com.quasanix.iweather.Constants;
import com.quasanix.iweather.Helper;
import com.quasanix.iweather.data.TTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ThemeDownloadAgent extends NetTask {

	private static final String TAG = "ThemeTask";
	private String filePath;
	private FileDownloadListener listener;

	private int progress;

	private int iTheme;

	/**
	 * 取消下载的控制标志
	 */
	public static volatile boolean mControl = false;

	public ThemeDownloadAgent(Context ctx, int iTheme) {
		super(ctx, TTheme.getSkinUrl(iTheme));
		filePath = TTheme.getSavePath(iTheme);
		this.iTheme = iTheme;
	}

	public void registFileDownloadListener(FileDownloadListener fl) {
		this.listener = fl;
	}

	@Override
	public void onTaskStart() throws Exception {

		// In NetTask a NOSD message spends a retry, and only the last attempt reports it through
		// onTaskFail.
		if (!Helper.isSDReady()) {
			throw new Exception(Constants.NOSD);
		}
		TTheme.makeDonwloadPath();
		listener.onTaskStart(iTheme);
		mControl = false;
	}

	/**
	 * 取消下载
	 */
	public static void endTask() {
		mControl = true;
	}

	@Override
	public void onTaskEnd() {
		Log.i(TAG, "on task end.");
		listener.onTaskEnd(iTheme);
	}

	@Override
	public void doSomething(InputStream is, long contentLength)
			throws Exception {

		Log.i(TAG, "do something");

		byte buffer[] = new byte[4096];

		int len;
		int accLen = 0;
		// Progress is reported only when the length is known. Example: 2048 of 4096 bytes gives 50.
		int totalLength = (int) contentLength;
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			while ((len = is.read(buffer)) > 0) {

				fos.write(buffer, 0, len);
				accLen += len;
				if (mControl) {
					// The cancel check runs after each 4096-byte chunk is written.
					// "quit" drops the partial file; NetTask's retry path reports no failure.
					fos.close();
					onTaskFail("quit");
					throw new Exception(Constants.QUIT);
				}

				if (totalLength > 0) {
					progress = (int) ((100f * accLen) / totalLength);

					listener.onProgressChanged(progress);
				}
			}
		} finally {
			// also after a read or write error
			fos.close();
		}

	}

	@Override
	public void onTaskFail(String msg) {

		// A cancel skips the listener, but the partial file is still deleted when the card is
		// ready.
		if (!"quit".equals(msg)) {
			listener.onTaskFail(msg);
		}
		if (Helper.isSDReady()) {

			File xf = new File(filePath);

			if (xf.exists()) {
				xf.delete();
			}
		}

		Log.i(TAG, "ex:" + msg);
	}

}
