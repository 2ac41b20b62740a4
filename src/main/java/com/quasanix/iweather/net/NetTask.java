package com.quasanix.iweather.net;

import android.content.Context;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.quasanix.iweather.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base for HTTP GET tasks that run on their own background thread, with retries. Subclasses handle
 * the stream and the callbacks.
 */
public abstract class NetTask {

	private static final String TAG = "NetTask";
	protected Context ctx;

	private String url;
	private int timeoutConnection = 10000;

	private int timeoutSocket = 10000;

	/**
	 * 构造方法。
	 * 
	 * @param ctx
	 *            上下文
	 * @param url
	 *            目标url地址（该网址须是一个返回文件数据的地址）
	 */
	public NetTask(Context ctx, String url) {
		this.ctx = ctx;
		this.url = url;
	}

	/**
	 * 初始化代理对象
	 * 
	 * @param ctx
	 *            上下文
	 * @param url
	 *            目标url地址
	 */
	public void initAgent(Context ctx, String url) {
		this.ctx = ctx;
		this.url = url;
	}

	/**
	 * 需要子类实现，当网络连通后，做什么。如果是文件下载，则把结果写入文件等。
	 * 
	 * @param is
	 *            资源的inputstream
	 * @param contentLength
	 *            资源的大小
	 */
	public abstract void doSomething(InputStream is, long contentLength)
			throws Exception;

	/**
	 * 当任务结束时，需要做什么。
	 */
	public abstract void onTaskEnd();

	/**
	 * 通知任务执行出现异常，需要子类做相应处理
	 * 
	 * @param msg
	 *            异常的message
	 */
	public abstract void onTaskFail(String msg);

	/**
	 * 当任务开始执行时，需要做什么。
	 */
	public abstract void onTaskStart() throws Exception;

	/**
	 * 重试的次数，最少应为1,默认为1
	 */
	protected int retryTimes = 1;

	/**
	 * Values below 1 mean the loop never runs, so no callback fires at all.
	 */
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public void start() {

		Thread task = new Thread(new UpdateTask());
		task.start();
	}

	private class UpdateTask implements Runnable {

		@Override
		public void run() {

			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			HttpURLConnection urlConn = null;
			PowerManager pm = (PowerManager) ctx
					.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, TAG);
			// A partial wake lock keeps the CPU running during the download. It is released after
			// the loop whether or not the download worked.
			wakeLock.acquire();
			for (int i = 0; i < retryTimes; i++) {
				try {
					// NetTest.hasNet also sets the proxy fields read further down, so this call
					// must come before the proxy check.
					if (!NetTest.hasNet(ctx)) {
						throw new Exception(Constants.NONETWORK);
					}

					onTaskStart();
					HttpParams httpParameters = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);

					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);

					HttpClient httpclient = new DefaultHttpClient(httpParameters);

					if (!NetTest.isDirect) {
						// The port is fixed at 80, and NetTest.proxyPort is not read.
						HttpHost proxy = new HttpHost(NetTest.proxyIP, 80);

						httpclient.getParams().setParameter(
								ConnRoutePNames.DEFAULT_PROXY, proxy);
					}

					HttpGet httpget = new HttpGet(url);
					HttpResponse response = httpclient.execute(httpget);

					HttpEntity entity = response.getEntity();

					InputStream instream = entity.getContent();

					try {
						doSomething(instream, entity.getContentLength());

						// onTaskEnd runs before the stream is closed. If doSomething throws, the
						// shutdown below still closes the connection that the stream reads from.
						onTaskEnd();
						if (instream != null) {
							instream.close();
						}
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
					break;
				} catch (Exception e) {
					String emsg = e.getMessage();

					// These three messages spend a retry without reporting here (a cancel has
					// already reported "quit"). No network or no SD card at the last retry is
					// reported as the failure.
					if (Constants.NONETWORK.equals(emsg) || Constants.NOSD.equals(emsg)
							|| Constants.QUIT.equals(emsg)) {
						// 这几种情况不通知失败，直接进入下一次尝试；最后一次仍没有网络或SD卡时通知失败
						if (i == retryTimes - 1 && !Constants.QUIT.equals(emsg)) {
							onTaskFail(emsg);
						}
						continue;
					}
					// Any other exception gets this generic message, and retrying stops.
					emsg = Constants.GETDATAFAIL;
					onTaskFail(emsg);
					break;

				} finally {
					Log.i(TAG, "in finally!");
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
			}

			if (wakeLock != null) {
				wakeLock.release();
			}
		}
	}


}
