package com.solsalio.Public;

/**
 * Stand-in for the ad SDK's settings: the report addresses point at the local stand-in server.
 */
public class ExchangeConstants {
	public static final String LOG_TAG = "exchange";
	public static final String protocol_version = "1.0";
	public static final String sdk_version = "1.0";
	public static String sid = "";
	public static boolean sortInstalledApp = true;
	public static boolean filterInstalledApp = true;
	public static final String[] REPORT_URL_LIST = {
		"http://weather.example/exchange/report",
		"http://st.vg/exchange/report"
	};
}
