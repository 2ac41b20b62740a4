package com.quasanix.iweather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasanix.iweather.data.TTheme;
import com.quasanix.iweather.view.MyViewGroup;
import com.quasanix.iweather.view.SkinPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.StubServer;

public class SkinTest extends AppTest {
	private static final File SKINS = new File(TTheme.skin_root);

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		deleteSkins();
	}

	/**
	 * File.delete removes a directory only when it is empty, so the files go first, then the skin
	 * folder, then its parent.
	 */
	@After
	public void deleteSkins() {
		File[] files = SKINS.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		SKINS.delete();
		SKINS.getParentFile().delete();
	}

	private View openSkins(WeatherForecast main) {
		main.onMenuItemSelected(0, new RoboMenuItem(1));
		shadowOf(getMainLooper()).idle();
		SkinPopupWindow popup = SkinPopupWindow.getInstances(main, pages(main));
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/**
	 * Rows are built straight from the adapter, so no layout is needed; the idle first applies any
	 * posted changes to the list's data.
	 */
	private static View row(View skins, int position) {
		ListView list = skins.findViewById(R.id.skin_list);
		shadowOf(getMainLooper()).idle();
		return list.getAdapter().getView(position, null, list);
	}

	private static Button button(View skins, int position) {
		return row(skins, position).findViewById(R.id.skin_btn);
	}

	private static List<String> buttons(View skins) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			texts.add(button(skins, i).getText().toString());
		}
		return texts;
	}

	/**
	 * Samples the wallpaper's centre pixel with the alpha byte masked off.
	 */
	private static int wallpaperColor(MyViewGroup pages) {
		Bitmap bg = ReflectionHelpers.getField(pages, "bg_img");
		return bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2) & 0xffffff;
	}

	/**
	 * Compares the three colour bytes one at a time and lets each differ by at most 7. Against
	 * 0x283593, 0x2a3493 passes (differences 2, 1, 0), while 0x303593 fails on the top byte (8).
	 */
	private static void assertNear(int rgb, int actual) {
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((rgb >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
		}
	}

	/**
	 * The wait ends when the row's button reads 使用, the state of a skin that is ready to use.
	 */
	private static void download(View skins, int position) {
		button(skins, position).performClick();
		waitFor("the download", () -> "使用".equals(button(skins, position).getText().toString()));
	}

	@Test
	public void listsFiveSkinsWithThumbnailsNamesAndButtons() {
		View skins = openSkins(startMain().get());

		for (int i = 0; i < 5; i++) {
			View row = row(skins, i);
			assertEquals(TTheme.skin[i], ((TextView) row.findViewById(R.id.skin_description)).getText().toString());
			assertTrue(((ImageView) row.findViewById(R.id.skin_thumble)).getDrawable() instanceof BitmapDrawable);
		}
		assertEquals(Arrays.asList("已使用", "下载", "下载", "下载", "下载"), buttons(skins));
	}

	@Test
	public void downloadFetchesSkinWithProgress() {
		View skins = openSkins(startMain().get());

		download(skins, 2);

		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertTrue(new File(TTheme.getSavePath(2)).isFile());
		assertEquals(Arrays.asList("已使用", "下载", "使用", "下载", "下载"), buttons(skins));
	}

	@Test
	public void cancellingProgressDialogStopsDownloadAndDropsPartialFile() {
		View skins = openSkins(startMain().get());
		File partial = new File(TTheme.getSavePath(1));
		StubServer.skinHold = new CountDownLatch(1);
		try {
			button(skins, 1).performClick();
			waitFor("the progress dialog and the first part of the skin",
					() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && partial.length() > 0);
			((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} finally {
			StubServer.skinHold.countDown();
		}
		waitFor("the download thread", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().contains("NetTask"))));

		assertFalse(partial.exists());
		assertEquals("下载", button(skins, 1).getText().toString());
		PopWindowManager.hideAll(app);
		assertEquals("下载", button(openSkins(startMain().get()), 1).getText().toString());
	}

	/**
	 * Skin 1 is downloaded and then used, so its button reads 已使用 and the wallpaper's centre comes
	 * near that skin's colour; a second press only toasts. A fresh screen keeps the skin, and
	 * going back to skin 0 restores the default colour exactly, with no tolerance.
	 */
	@Test
	public void useSetsWallpaperAndThemeSavesItAndDefaultComesBack() {
		WeatherForecast main = startMain().get();
		addCity("101010100", "北京", 0);
		View skins = openSkins(main);
		download(skins, 1);

		button(skins, 1).performClick();

		assertEquals(Arrays.asList("使用", "已使用", "下载", "下载", "下载"), buttons(skins));
		assertNear(0x283593, wallpaperColor(pages(main)));
		button(skins, 1).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("已经使用了……", ShadowToast.getTextOfLatestToast());

		PopWindowManager.hideAll(app);
		WeatherForecast next = startMain().get();
		assertNear(0x283593, wallpaperColor(pages(next)));
		// the page panels follow the theme: skin 1 draws the forecast panel in style1
		Bitmap panel = ReflectionHelpers.getField(pages(next).getChildAt(0), "bg_sixday");
		assertEquals(0x70ffffff, panel.getPixel(5, 5));

		skins = openSkins(next);
		button(skins, 0).performClick();
		assertEquals(Arrays.asList("已使用", "使用", "下载", "下载", "下载"), buttons(skins));
		assertEquals(0x1c3550, wallpaperColor(pages(next)));
	}

	/**
	 * An empty file for skin 3 makes its button 使用 before storage is removed, so both a download
	 * press and a use press get tried. Resetting the toasts between the two presses keeps the
	 * second check from passing on the first toast.
	 */
	@Test
	public void withoutStorageDownloadAndUseSayNoSdCard() throws Exception {
		SKINS.mkdirs();
		new FileOutputStream(TTheme.getSavePath(3)).close();
		View skins = openSkins(startMain().get());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		button(skins, 1).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		button(skins, 3).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The skin URL depends on the static MyViewGroup.heigth, so the old value is put back in
	 * finally for later tests. Skin 0 and index 5 have no URL.
	 */
	@Test
	public void themeRules() throws Exception {
		int height = MyViewGroup.heigth;
		try {
			MyViewGroup.heigth = 960;
			assertEquals("http://st.vg/3a8556/w9602.jpg", TTheme.getSkinUrl(2));
			MyViewGroup.heigth = 854;
			assertEquals("http://st.vg/a5eb85/w8541.jpg", TTheme.getSkinUrl(1));
			MyViewGroup.heigth = 800;
			assertEquals("http://st.vg/202749/w8004.jpg", TTheme.getSkinUrl(4));
			MyViewGroup.heigth = 480;
			assertEquals("http://st.vg/55836b/w4803.jpg", TTheme.getSkinUrl(3));
			assertNull(TTheme.getSkinUrl(0));
			assertNull(TTheme.getSkinUrl(5));
		} finally {
			MyViewGroup.heigth = height;
		}

		// In the skin states, 2 marks the preferred skin, 1 a skin on hand (skin 0 or one with a
		// saved file) and 0 one not downloaded. With files for skins 1 and 3 and skin 0 preferred,
		// that gives {2, 1, 0, 1, 0}; preferring 3 gives {1, 1, 0, 2, 0}. Without storage the
		// state is null.
		SKINS.mkdirs();
		new FileOutputStream(TTheme.getSavePath(1)).close();
		new FileOutputStream(TTheme.getSavePath(3)).close();
		assertArrayEquals(new byte[] { 2, 1, 0, 1, 0 }, TTheme.getSkinState(app));
		TTheme.savePreferTheme(app, 3);
		assertArrayEquals(new byte[] { 1, 1, 0, 2, 0 }, TTheme.getSkinState(app));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(TTheme.getSkinState(app));
	}
}
