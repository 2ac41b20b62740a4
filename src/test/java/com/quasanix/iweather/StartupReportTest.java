/*
 * Starts the main screen against StubServer and checks what startup sends and changes. It covers
 * the device record posted to the server, the one-time Samsung switch driven by an online "mode"
 * preference, the feedback dialog opened from the menu, and a run of every menu item followed by
 * the full lifecycle down to destroy.
 */
package com.quasanix.iweather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

public class StartupReportTest extends AppTest {

	/**
	 * The preference file name is a fixed prefix plus the package name, opened in private mode
	 * (0). Both tests use it to plant and read the "mode" value.
	 */
	private SharedPreferences online() {
		return app.getSharedPreferences("mobclick_agent_online_setting_" + app.getPackageName(), 0);
	}

	@Test
	public void mainScreenStartSendsDeviceRecord() throws Exception {
		// This is the lower bound for the record's "dt" field, taken before the start that
		// produces the record.
		long before = System.currentTimeMillis();
		// the device's Android id; Android answers SendLog's System lookup of it from Secure settings,
		// Robolectric only from System settings
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		startMain();

		// The record is polled for instead of being read right after startMain, since it reaches
		// StubServer later.
		waitFor("the device record", () -> !StubServer.devicePosts.isEmpty());
		String post = StubServer.devicePosts.get(0);
		assertTrue(post, post.startsWith("content="));
		// The body is form-encoded as "content=" followed by JSON, so the prefix length (8
		// characters) is cut off before parsing.
		JSONObject record = new JSONObject(post.substring("content=".length()));
		assertFalse(record.getString("device_id").isEmpty());
		assertEquals("9774d56d682e549c", record.getString("android_id"));
		assertEquals("YOUR_UMENG_APPKEY", record.getString("app_key"));
		assertEquals(3, record.getInt("app_version"));
		assertTrue(record.getLong("dt") >= before);
		assertEquals("com.quasanix.iweather", record.getString("pm"));
	}

	@Test
	public void onlineModeOfThisModelTurnsSamsungOnOnce() {
		addCity("101010100", "北京", 0);
		online().edit().putString("mode", Build.MODEL).commit();
		startMain();
		// When "mode" equals this device's Build.MODEL, start turns the Samsung setting on and
		// clears "mode" to "", so the switch happens once.
		assertTrue(Helper.getSettingSamsung(app));
		assertEquals("", online().getString("mode", null));

		// Popups from the first start are closed before the setting is reset and the main screen
		// is started a second time.
		PopWindowManager.hideAll(app);
		Helper.saveSettingSamsung(app, false);
		online().edit().putString("mode", "GT-P1000").commit();
		startMain();
		// A model name that differs from Build.MODEL leaves both the setting (still false) and the
		// stored "mode" untouched.
		assertFalse(Helper.getSettingSamsung(app));
		assertEquals("GT-P1000", online().getString("mode", null));
	}

	@Test
	public void feedbackMenuOpensFeedbackDialog() {
		WeatherForecast main = startMain().get();

		// Item id 3 is the one expected to open feedback; the main looper is idled so the dialog
		// shown through posted work is visible before it is read.
		main.onMenuItemSelected(0, new RoboMenuItem(3));
		shadowOf(getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("用户反馈", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void analyticsRunThroughLifeCycleAndMenu() {
		addCity("101010100", "北京", 0);
		ActivityController<WeatherForecast> controller = startMain();
		// Ids 0 to 3 are selected in turn, with the looper idled after each so any dialog or popup
		// an item opens has run before the next.
		for (int item = 0; item < 4; item++) {
			controller.get().onMenuItemSelected(0, new RoboMenuItem(item));
			shadowOf(getMainLooper()).idle();
		}

		// The test passes only if no lifecycle step throws and the activity ends destroyed.
		controller.pause().stop().destroy();

		assertTrue(controller.get().isDestroyed());
	}
}
