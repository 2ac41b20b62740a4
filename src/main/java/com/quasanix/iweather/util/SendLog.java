/*
 * Collects identifiers for the device and the app into a JSON object and posts it to a collector
 * URL on a background thread, reporting failures as analytics "error" events. send starts a
 * SendingWork thread whose run calls sendAlllog. sendAlllog fills the JSON from getDeviceId,
 * getAndroidID, getAppkey, getAppVersion, the current time and the package name. It then posts the
 * JSON through sendMessage at most twice, stopping once the reply reads "ok". The class keeps no
 * per-call state, so one shared instance can serve every caller.
 */
package com.quasanix.iweather.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mobclick.android.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class SendLog {
	public static SendLog agent = new SendLog();
	// The collector's address; the setting iweather.sendlog.url points it elsewhere.
	final static String url = System.getProperty("iweather.sendlog.url", "http://203.0.113.36:1500/device");
	/**
	 * Returns at once; the blocking network I/O runs on a new thread for each call, keeping it off
	 * the calling thread.
	 */
	public void send(Context context) {
		SendingWork agent = new SendingWork(context);
		agent.start();
	}
	
	private class SendingWork extends Thread {
		Context contxt;
		public SendingWork(Context context){
			this.contxt = context;
		}
		
		@Override
		public void run() {
			try{
				sendAlllog(contxt);
			}
			catch(Exception ex){
				// Anything escaping sendAlllog ends here and the thread finishes; a null exception
				// message is sent as the text "null" by the string concatenation.
				MobclickAgent.onEvent(contxt,"error",""+ex.getMessage());
			}
		}
	}
	
	private void sendAlllog(Context context){
		JSONObject jo =new JSONObject();
		try{
			// A put with a null value removes that key, so an identifier that could not be read is
			// left out of the JSON rather than sent as null.
			jo.put("device_id",getDeviceId(context));
			jo.put("android_id", getAndroidID(context));
			jo.put("app_key", getAppkey(context));
			jo.put("app_version", getAppVersion(context));
			jo.put("dt", System.currentTimeMillis());
			jo.put("pm", getPM(context));
		}
		catch(Exception ex){
			
		}
		// Two attempts at most. A thrown exception logs "retry++" and tries again. A reply other
		// than "ok" retries without logging, and after the second attempt the method gives up.
		for(int i=0;i<2;i++){
			try{
				// The JSON is appended after "content=" as it is, without URL-encoding.
				String re = sendMessage(url, "content="+jo.toString());
				// The comparison is case-insensitive, and sendMessage drops line breaks, so a
				// reply of "OK" followed by a newline also counts as success.
				if (re != null && re.toLowerCase().equals("ok")) {
					break;
				}
			}
			catch(Exception ex){
				MobclickAgent.onEvent(context, "error",  "retry++");
			}
		}
		
	}
	
	private String getPM(Context context){
		return context.getPackageName();
	}
	
	/**
	 * 获取Appkey值
	 * @param context
	 * @return
	 */
	public String getAppkey(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (ai != null) {
				// The metaData bundle is null when the manifest declares no meta-data; the call
				// then throws and the catch below logs the event.
				Object o = ai.metaData.getString("UMENG_APPKEY");
				if (o != null) {
					String s = o.toString();
					return s.trim();
				}
				else {
					MobclickAgent.onEvent(context, "error",  "appkey");
				}
			}
		} catch (Exception e) {
			MobclickAgent.onEvent(context, "error", "appkey");
		}
		// Reached when the key is absent or the lookup failed; sendAlllog then leaves app_key out.
		return null;
	}
	/**
	 * 获取系统默认Android ID
	 * @return
	 */
	private String getAndroidID(Context context){
		String androidId = null;
		try{
			androidId =  Settings.System.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);
		}
		catch(Exception ex){
			MobclickAgent.onEvent(context, "error",  "android_id");
		}
		return androidId;
	}
	/**
	 * 获取应用版本号
	 * @param context
	 * @return
	 */
	private int getAppVersion(Context context) {
		// Stays -1 when the package lookup throws NameNotFoundException.
		int verCode = -1;
		try {
			PackageInfo packageInfo;
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			verCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}
	
	/**
	 * 获取设备deviceID，取不到IMEI时使用WiFi MAC地址
	 * 
	 * @param context
	 * @return
	 */
	public String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null manager is only logged here; the call below then throws, is caught, and the MAC
		// address is tried instead.
		if (tm == null) {
			MobclickAgent.onEvent(context, "error",  "no imei");
		}
		String device_id = "";
		try {
			device_id = tm.getDeviceId();
			if (!TextUtils.isEmpty(device_id))
				return device_id;
		} catch (Exception e) {
			MobclickAgent.onEvent(context, "error", "no imei");
		}
		try {
			WifiManager mWifiManager = (WifiManager) context.
					getSystemService(Context.WIFI_SERVICE);
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			device_id = mWifiInfo.getMacAddress();
		} catch (Exception e) {
			MobclickAgent.onEvent(context, "error", "no mac");
		}
		// For example, an empty IMEI and a null MAC give "-1", so the method never returns null or
		// empty.
		device_id = TextUtils.isEmpty(device_id) ? "-1" : device_id;
		return device_id;
	}
	
	/**
	 * With setDoOutput(true), an HTTP connection sends a POST. The writer must be closed before
	 * getInputStream, which completes the request and reads the reply. Both streams use the
	 * platform default charset.
	 */
	private String sendMessage(String urlStr, String message) throws Exception {
		URL url = new URL(urlStr);
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		try {
			out.write(message); // 向页面传递数据。post的关键所在！
			out.flush();
		} finally {
			// remember to clean up, also after a write error
			out.close();
		}
		// 一旦发送成功，用以下方法就可以得到服务器的回应：
		String sCurrentLine;
		InputStream l_urlStream;
		// For HTTP, an error status makes this throw, and the exception reaches the retry loop in
		// sendAlllog.
		l_urlStream = conn.getInputStream();
		BufferedReader l_reader = new BufferedReader(new InputStreamReader(
				l_urlStream));
		StringBuilder msb = new StringBuilder();
		try {
			// Lines are joined without separators, so a multi-line reply becomes one string.
			while ((sCurrentLine = l_reader.readLine()) != null) {
				msb.append(sCurrentLine);
			}
		} finally {
			l_reader.close();
		}
		return msb.toString();
	}
}
