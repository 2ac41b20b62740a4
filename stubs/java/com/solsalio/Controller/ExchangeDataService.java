package com.solsalio.Controller;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad SDK's data service, as far as AppListHandler uses it: installed apps are
 * package names, sorted by name; filtering drops the host app itself.
 */
public class ExchangeDataService {

	public interface ExchangeDataRequestListener {
		void dataReceived(int status, List data);
	}

	public static class DataListenerHolder {
		public ExchangeDataRequestListener dataListener;
		public ExchangeDataService service;

		public DataListenerHolder(ExchangeDataService service, ExchangeDataRequestListener listener) {
			this.service = service;
			this.dataListener = listener;
		}
	}

	private final Context context;

	public ExchangeDataService(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public void sortInstalledApps(List apps) {
		Collections.sort(apps);
	}

	public void filterInstalledApps(List apps) {
		apps.remove(context.getPackageName());
	}
}
