/*
 * Checks the exchange report and app list code. buildRequestJson turns its page level, promotion
 * type, style and promotions into the report's JSON. ReportTask's report method posts that JSON to
 * StubServer and maps the reply to a status code, while run posts it itself. AppListHandler sorts
 * and filters an installed package list and then passes it, with a status, to the listener held in
 * a DataListenerHolder. The static ExchangeConstants flags change the handler's output and are
 * reset after use.
 */
package com.solsalio.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.quasanix.iweather.AppTest;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.model.Promotion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

public class ExchangeTest extends AppTest {

	/**
	 * Each test promotion gets a fixed category and landing type and a bid built from the
	 * promoter, such as "b-a".
	 */
	private static Promotion promotion(String promoter) {
		Promotion p = new Promotion();
		p.promoter = promoter;
		p.category = "tools";
		p.landingType = 1;
		p.bid = "b-" + promoter;
		return p;
	}

	private static int report(String json) {
		// report is called through reflection. The codes traced below are 1 for a success reply, 0
		// for a JSON reply that says no, -2 for a reply that is not JSON, and -1 when the server
		// is stopped.
		return ReflectionHelpers.callInstanceMethod(new ReportTask(json), "report", ClassParameter.from(String.class, json));
	}

	@Test
	public void reportJsonCarriesPageDeviceTimeAndPromotions() throws Exception {
		List<Promotion> two = Arrays.asList(promotion("a"), promotion("b"));
		// The call passes 2, 7, 1, 3 and style 5. Here 1 becomes page_level, 3 becomes
		// promotion_type and 5 becomes display_style.
		JSONObject json = new JSONObject(ReportTask.buildRequestJson(app, 2, 7, 1, 3, two, 5));

		assertEquals(1, json.getInt("page_level"));
		assertEquals(3, json.getInt("promotion_type"));
		assertEquals("default", json.getString("channel"));
		assertEquals(ExchangeConstants.protocol_version, json.getString("protocol_version"));
		assertEquals(ExchangeConstants.sdk_version, json.getString("sdk_version"));
		assertEquals(5, json.getInt("display_style"));
		assertEquals(ExchangeConstants.sid, json.getString("sid"));
		assertTrue(json.has("device_id"));
		assertTrue(json.getString("date").matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(json.getString("time").matches("\\d{2}:\\d{2}:\\d{2}"));
		assertTrue(json.has("timezone"));
		JSONArray promoters = json.getJSONArray("promoters");
		assertEquals(2, promoters.length());
		// With two promotions, the second gets action 2, the same as the first number passed, and
		// action_index 1, its place in the list.
		assertEquals("b", promoters.getJSONObject(1).getString("promoter"));
		assertEquals(2, promoters.getJSONObject(1).getInt("action"));
		assertEquals(1, promoters.getJSONObject(1).getInt("action_index"));

		JSONObject one = new JSONObject(ReportTask.buildRequestJson(app, 2, 7, 1, 3, Arrays.asList(promotion("a")), 0));
		// With one promotion, action_index takes the 7 passed in. A style of 0 leaves
		// display_style out altogether.
		assertEquals(7, one.getJSONArray("promoters").getJSONObject(0).getInt("action_index"));
		assertTrue(!one.has("display_style"));
	}

	@Test
	public void reportResultCodes() {
		assertEquals(1, report("{\"n\":1}"));
		assertEquals("{\"n\":1}", StubServer.reports.get(0));
		StubServer.reportReply = "{\"success\":\"no\"}";
		assertEquals(0, report("{\"n\":2}"));
		StubServer.reportReply = "<html>busy</html>";
		assertEquals(-2, report("{\"n\":3}"));
		StubServer.stop();
		assertEquals(-1, report("{\"n\":4}"));
	}

	@Test
	public void runPostsThePayload() throws Exception {
		// run posts before it returns, since the report is read right after.
		new ReportTask(app, 1, Arrays.asList(promotion("a")), 3, 1, 0).run();

		assertEquals("a", new JSONObject(StubServer.reports.get(0)).getJSONArray("promoters").getJSONObject(0)
				.getString("promoter"));
	}

	/**
	 * The listener keeps only the latest status and data, and counts every call so a skipped
	 * callback shows.
	 */
	private static class Received implements ExchangeDataService.ExchangeDataRequestListener {
		int status = -1;
		List data;
		int calls;

		public void dataReceived(int status, List data) {
			this.status = status;
			this.data = data;
			calls++;
		}
	}

	@Test
	public void appListHandlerSortsFiltersAndReportsStatus() {
		Received received = new Received();
		ExchangeDataService.DataListenerHolder holder = new ExchangeDataService.DataListenerHolder(
				new ExchangeDataService(app), received);
		AppListHandler handler = new AppListHandler(holder);

		Message msg = Message.obtain();
		// The list holds this app's own package. With sorting and filtering on, it is dropped and
		// the rest is sorted: com.a, then org.b.
		msg.obj = new ArrayList<String>(Arrays.asList("org.b", app.getPackageName(), "com.a"));
		handler.handleMessage(msg);
		assertEquals(1, received.status);
		assertEquals(Arrays.asList("com.a", "org.b"), received.data);

		// The flags are static and shared, so they are turned back on in finally, even if the
		// check fails.
		ExchangeConstants.sortInstalledApp = false;
		ExchangeConstants.filterInstalledApp = false;
		try {
			msg.obj = new ArrayList<String>(Arrays.asList("org.b", app.getPackageName(), "com.a"));
			handler.handleMessage(msg);
			assertEquals(Arrays.asList("org.b", app.getPackageName(), "com.a"), received.data);
		} finally {
			ExchangeConstants.sortInstalledApp = true;
			ExchangeConstants.filterInstalledApp = true;
		}

		// A message with no obj gives status 0 and null data.
		handler.handleMessage(Message.obtain());
		assertEquals(0, received.status);
		assertNull(received.data);

		// With the holder's listener cleared, the fourth message reaches no one, so the call count
		// stays at 3.
		holder.dataListener = null;
		handler.handleMessage(msg);
		assertEquals(3, received.calls);
	}
}
