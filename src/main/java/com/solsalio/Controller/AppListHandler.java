/*
 * Hands the installed-app list in a message on to the holder's dataListener, sorting or filtering
 * it first when ExchangeConstants says so.
 */
package com.solsalio.Controller;

import android.os.Handler;
import android.os.Message;

import com.solsalio.Public.ExchangeConstants;

import java.util.List;

class AppListHandler extends Handler
{

	final ExchangeDataService.DataListenerHolder listener;

	AppListHandler(ExchangeDataService.DataListenerHolder dataListenerholder)
	{
		listener = dataListenerholder;
	}

	public void handleMessage(Message message)
	{
		if (listener.dataListener == null)
			return;
		// A missing message or list is reported as code 0 with null data; a delivered list gets
		// code 1.
		if (message == null || message.obj == null)
		{
			listener.dataListener.dataReceived(0, null);
			return;
		}
		List installedApplist = (List) message.obj;
		if (ExchangeConstants.sortInstalledApp)
			listener.service.sortInstalledApps(installedApplist);
		if (ExchangeConstants.filterInstalledApp)
			listener.service.filterInstalledApps(installedApplist);
		listener.dataListener.dataReceived(1, installedApplist);
	}
}
