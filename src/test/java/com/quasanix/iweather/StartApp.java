package com.quasanix.iweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.quasanix.iweather.view.CityPopWindow;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The start (not a test): with the stand-in server up, runs the launcher activity in Robolectric,
 * follows it to the main screen, lets the looper run past the city manager's one-second delay,
 * prints what the screen shows and saves a screenshot to target/start.png.
 * Run with: mvn -q test-compile exec:exec@start
 */
public class StartApp {

	public static void main(String[] args) {
		// JUnit runs Run with the Robolectric runner, which the Android classes need.
		Result result = new JUnitCore().run(Run.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		// The exit status is 0 only if Run passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts the app the way the launcher does; returns the main screen. */
	static WeatherForecast launch() {
		// setup() creates, starts and resumes the activity. The activity it starts next is only
		// recorded, so main is built from that intent.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = shadowOf(loading).getNextStartedActivity();
		System.out.println("Loading screen shown; it closes (" + loading.isFinishing() + ") and starts "
				+ next.getComponent().getShortClassName());
		WeatherForecast main = Robolectric.buildActivity(WeatherForecast.class, next).setup().get();
		// Runs past the one-second delay so the city manager has opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return main;
	}

	/** The texts of every window on screen, top window last. */
	static List<String> screenTexts() {
		List<String> texts = new ArrayList<String>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			// Hidden windows are skipped; collect also skips hidden views inside shown ones.
			if (root.isShown()) {
				collect(root, texts);
			}
		}
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView && v.isShown()) {
			CharSequence t = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			// An empty text shows the hint in parentheses, or "" if there is no hint.
			texts.add(t.length() > 0 ? t.toString() : hint == null ? "" : "(" + hint + ")");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/** Draws every window, in order, into one picture of the screen. */
	static Bitmap screenshot(WeatherForecast main) {
		View decor = main.getWindow().getDecorView();
		// The picture has the main window's size; other windows are drawn at their x and y offsets
		// and clipped to it.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// Windows are drawn in the order they were added, so later windows cover earlier ones.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isShown()) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
				canvas.save();
				canvas.translate(lp.x, lp.y);
				root.draw(canvas);
				canvas.restore();
			}
		}
		return shot;
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws Exception {
			// The host's clock reads the real time.
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
			StubServer.start();
			try {
				WeatherForecast main = launch();
				RoboMenu menu = new RoboMenu(main);
				// The menu is built on a RoboMenu to list its titles.
				main.onCreateOptionsMenu(menu);
				StringBuilder items = new StringBuilder();
				for (int i = 0; i < menu.size(); i++) {
					items.append(' ').append(menu.getItem(i).getTitle());
				}
				System.out.println("Main screen: " + AppTest.pages(main).getChildCount() + " city pages; menu:" + items);
				System.out.println("A second later the city manager is open: "
						+ CityPopWindow.getInstanse(main, AppTest.pages(main)).isShowing() + "; on screen: " + screenTexts());
				// The target directory must already exist, or opening the file throws.
				FileOutputStream out = new FileOutputStream("target/start.png");
				screenshot(main).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				System.out.println("Screenshot: target/start.png");
			} finally {
				// The server is stopped even when launching fails.
				StubServer.stop();
			}
		}
	}
}
