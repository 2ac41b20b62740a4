/*
 * Builds a JSON report of promotion actions, with channel, versions, device, date, time, time zone
 * and one entry per promotion, and posts it on its own thread. The payload is fixed in the
 * constructor, so its date and time are when the task was made, not when it runs. The report URLs
 * are tried in order until one answers; run sends once and drops the result code.
 */
package com.solsalio.Controller;

import android.content.Context;

import com.solsalio.Public.ChannelUtil;
import com.solsalio.Public.DeviceUtil;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.HttpUtil;
import com.solsalio.Public.LogUtil;
import com.solsalio.model.Promotion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportTask extends Thread
{

	private String payload;

	public ReportTask(int action, Context context, List<Promotion> list,
			int promotionType, int pageLevel, int actionIndex, int displayStyle)
	{
		payload = buildRequestJson(context, action, actionIndex, pageLevel,
				promotionType, list, displayStyle);
	}

	public ReportTask(Context context, int type, List<Promotion> list,
			int promotionType, int pageLevel, int actionIndex)
	{
		payload = buildRequestJson(context, type, actionIndex, pageLevel,
				promotionType, list, 0);
		// Only this constructor logs the built payload.
		LogUtil.debug("jdoe", "jdoe " + payload);
	}

	/**
	 * Sends a prebuilt payload string unchanged.
	 */
	public ReportTask(String payload)
	{
		this.payload = payload;
	}

	/**
	 * Wraps a single promotion in a list and leaves displayStyle at 0, so no display_style key is
	 * sent.
	 */
	public ReportTask(int action, Context context, Promotion promotion,
			int promotionType, int pageLevel, int actionIndex)
	{
		List<Promotion> list = new ArrayList<Promotion>();
		list.add(promotion);
		payload = buildRequestJson(context, action, actionIndex, pageLevel,
				promotionType, list, 0);
	}

	public ReportTask(int action, Context context, Promotion promotion,
			int promotionType, int pageLevel, int actionIndex, int displayStyle)
	{
		List<Promotion> list = new ArrayList<Promotion>();
		list.add(promotion);
		payload = buildRequestJson(context, action, actionIndex, pageLevel,
				promotionType, list, displayStyle);
	}

	// Returns 1 on success, 0 if not confirmed, -1 if no server answered, -2 on a bad reply
	private int report(String strJson)
	{
		String res = null;
		int repResult = 0;
		// Stops at the first URL whose post gives a non-null reply; later URLs are tried only if
		// all earlier ones return null.
		for (int i = 0; i < ExchangeConstants.REPORT_URL_LIST.length; i++)
		{
			LogUtil.info(ExchangeConstants.LOG_TAG, "report to "
					+ ExchangeConstants.REPORT_URL_LIST[i] + ": " + strJson);
			res = HttpUtil.post(strJson, ExchangeConstants.REPORT_URL_LIST[i]);
			LogUtil.info(ExchangeConstants.LOG_TAG, "report result:" + res);
			if (res != null)
			{
				break;
			}
		}
		if (res == null)
		{
			repResult = -1;
		}
		else
		{
			try
			{
				JSONObject resJson = new JSONObject(res);
				// A reply that isn't JSON or lacks a success key throws and gives -2; any success
				// value other than "ok" leaves 0.
				String result = resJson.getString("success");
				if ("ok".equals(result))
				{
					repResult = 1;
				}
			}
			catch (JSONException e)
			{
				repResult = -2;
				e.printStackTrace();
			}

		}
		return repResult;
	}

	public static String getCurrentTime()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(new Date());
		return time;
	}

	public static String buildRequestJson(Context context, int type,
			int action_index, int page_level, int promotion_type,
			List<Promotion> list, int displayStyle)
	{
		JSONObject reportJson = new JSONObject();
		try
		{
			reportJson.put("page_level", page_level);
			reportJson.put("promotion_type", promotion_type);

			String channel = ChannelUtil.getChannel(context);
			reportJson.put("channel", channel);
			reportJson.put("protocol_version",
					ExchangeConstants.protocol_version);
			reportJson.put("sdk_version", ExchangeConstants.sdk_version);
			if (displayStyle != 0)
			{
				reportJson.put("display_style", displayStyle);
			}
			reportJson.put("sid", ExchangeConstants.sid);
			reportJson.put("device_id", DeviceUtil.getDeviceId(context));
			reportJson.put("publisher", DeviceUtil.getPublisher(context));

			String time = getCurrentTime();
			// The format puts one space between date and time, so part 0 is yyyy-MM-dd and part 1
			// is HH:mm:ss.
			String day = time.split(" ")[0];
			String hour = time.split(" ")[1];
			reportJson.put("date", day);
			reportJson.put("time", hour);

			TimeZone timezone;
			Calendar cal = Calendar.getInstance();
			if (cal != null)
			{
				timezone = cal.getTimeZone();
				if (timezone != null)
					reportJson.put("timezone", timezone.getRawOffset()
							/ (1000 * 60 * 60));
				else
					reportJson.put("timezone", 8);
			}
			else
				reportJson.put("timezone", 8);

			JSONArray promoterArray = new JSONArray();
			int size = list.size();
			for (int i = 0; i < size; i++)
			{
				Promotion promoter = list.get(i);
				JSONObject promoterJson = new JSONObject();

				promoterJson.put("promoter", promoter.promoter);
				promoterJson.put("category", promoter.category);
				promoterJson.put("landing_type", promoter.landingType);
				// Writes the report type into each caller's Promotion object as well as into the
				// JSON.
				promoter.action = type;
				promoterJson.put("action", promoter.action);
				promoterJson.put("bid", promoter.bid);
				// With more than one promotion each entry gets its own list index (0, 1, 2 for
				// three); a single entry gets the caller's action_index.
				if (size > 1)
				{
					promoterJson.put("action_index", i);
				}
				else
				{
					promoterJson.put("action_index", action_index);
				}
				promoterArray.put(promoterJson);
			}
			reportJson.put("promoters", promoterArray);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return reportJson.toString();
	}

	public void run()
	{
		try
		{
			report(payload);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
