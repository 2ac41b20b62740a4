/*
 * Lays the children out side by side, one view width apart, and pages between them horizontally.
 * GestureDetector drags move the scroll directly, flings and touch release start a Scroller
 * animation to a page, and computeScroll replays that animation. mCurrentX mirrors the scroll
 * offset and drives dispatchDraw, which draws a parallax wallpaper, only the visible pages,
 * indicator dots and an animated button. The static scale factors are set in onSizeChanged from a
 * 320x455 base and read by the inner button classes. The constructors load the wallpaper before
 * any size change, which onSizeChanged relies on.
 */
package com.quasanix.iweather.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import com.quasanix.iweather.Helper;
import com.quasanix.iweather.R;
import com.quasanix.iweather.data.TTheme;
import com.quasanix.iweather.net.ThemeChangeListener;

import java.io.File;

public class MyViewGroup extends ViewGroup implements ThemeChangeListener {
	private final static String TAG = "scroller";
	/**
	 * Static, so shared by all instances; holds 480 until the first onSizeChanged, and the
	 * wallpaper and button scaling read it.
	 */
	public static int heigth = 480;
	/**
	 * Scale against a 320 wide, 455 high base: a 480x800 view gives wscal 1.5 and hscal about
	 * 1.76; iscal fits the wallpaper to the view height.
	 */
	public static float wscal = 1;
	public static float hscal = 1;
	public static float iscal = 1;

	/**
	 * Target page of the last fling, snap or setCurrentScreenIndex; onScroll and onFling use it to
	 * bound moves.
	 */
	private int currentScreenIndex;
	private int width = 320;

	private Bitmap bg_img;
	/**
	 * Wallpaper width after iscal scaling; its excess over the view width sets the parallax speed.
	 */
	private float bg_width;
	private Matrix m = new Matrix();

	private Scroller scroller;

	private AnimButton btn_exchange;
	private GestureDetector gestureDetector;
	/**
	 * Set by onFling so that ACTION_UP does not also snap; cleared on every ACTION_UP.
	 */
	private boolean fling;
	/**
	 * Kept equal to getScrollX() by onScroll, computeScroll and setCurrentScreenIndex, so drawing
	 * and touch math use content coordinates.
	 */
	private int mCurrentX;

	public MyViewGroup(Context context) {
		super(context);
		initView(context);
		Log.i(TAG, "ID:" + hashCode());
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setCurrentScreenIndex(int currentScreenIndex) {
		// The index is clamped to the pages there are. mCurrentX follows the scroll, as in
		// computeScroll, so that dispatchDraw shows this page.
		this.currentScreenIndex = Math.max(0,
				Math.min(currentScreenIndex, getChildCount() - 1));
		mCurrentX = this.currentScreenIndex * getWidth();
		this.scrollTo(mCurrentX, 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		heigth = h;
		wscal = (float) w / 320;
		hscal = (float) h / 455;
		// Example: a height of 800 and a bitmap 400x600 give iscal 2 and bg_width 1200.
		iscal = (float) heigth / bg_img.getHeight();
		bg_width = bg_img.getWidth() * iscal;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.i("onDraw", "-->");
		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = getChildCount();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// background scrolls slower than the pages (parallax)
		int sx = (int) (mCurrentX * (1 - ((bg_width - width) / (width * count))));
		m.reset();
		m.postScale(iscal, iscal);
		m.postTranslate(sx, 0);
		canvas.drawBitmap(bg_img, m, paint);

		if (count == 0)
			return;

		final long drawingTime = getDrawingTime();
		// Integer division gives the page at the left edge; mid-drag the next page is partly
		// visible, which is why the neighbours are drawn too.
		int index = mCurrentX / width;

		// only the current page and its neighbours are drawn
		synchronized (this) {

			if (index >= 0 && index < getChildCount())
				try {
					drawChild(canvas, getChildAt(index), drawingTime);
				} catch (Exception e) {
				}

			if (index - 1 >= 0)
				try {
					drawChild(canvas, getChildAt(index - 1), drawingTime);
				} catch (Exception e) {
				}

			if (index + 1 < getChildCount())
				try {
					drawChild(canvas, getChildAt(index + 1), drawingTime);
				} catch (Exception e) {
				}
		}
		// page indicator dots
		paint.setColor(Color.LTGRAY);
		// The dots are right-aligned on the current page, 20*wscal apart at height 25*hscal;
		// mCurrentX is added because the canvas is in content coordinates.
		int half = mCurrentX + width - (int) (count * 20 * wscal);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(half + i * 20 * wscal, 25 * hscal, 3 * wscal,
					paint);
		}
		paint.setColor(0xff50a8e0);
		canvas.drawCircle(half + index * 20 * wscal, 25 * hscal, 4 * wscal,
				paint);
		// Keeps the button 10*wscal from the visible left edge; only x is set, because the
		// animation thread owns y.
		btn_exchange.setXY(mCurrentX + (int) (wscal * 10), 0);
		btn_exchange.draw(canvas, paint);
	}

	public void removeViewAtIndex(int index) {
		synchronized (this) {
			removeViewAt(index);
		}
		invalidate();
	}

	public void addViewAtIndex(View v, int index) {
		synchronized (this) {
			addView(v, index);
		}
	}

	/**
	 * Exposes the Scroller that scrollToScreen and computeScroll share.
	 */
	public Scroller getScroller() {
		return scroller;
	}

	public void updateIndicator() {
	}

	/**
	 * A null bitmap is ignored and the old wallpaper kept; no redraw is requested here.
	 */
	public void setWallpapper(Bitmap bitmap) {
		if (bitmap != null) {
			bg_img = bitmap;
			// scaled to the view's height, as in onThemeChanged and as dispatchDraw draws it
			iscal = (float) heigth / bg_img.getHeight();
			bg_width = bg_img.getWidth() * iscal;
		}
	}

	/**
	 * decodeFile returns null for a missing or undecodable file, in which case the current
	 * wallpaper stays.
	 */
	public void setWallpapper(File file) {
		Bitmap local = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (local != null) {
			bg_img = local;
			iscal = (float) heigth / bg_img.getHeight();
			bg_width = bg_img.getWidth() * iscal;
		}
	}

	private void initView(final Context context) {
		// The overshoot interpolator lets a page scroll pass its target and settle back.
		scroller = new Scroller(context, new OvershootInterpolator());
		Resources res = context.getResources();
		btn_exchange = new AnimButton(context, BitmapFactory.decodeResource(
				res, R.drawable.umbrelar_day), BitmapFactory.decodeResource(
				res, R.drawable.umbrelar_night));
		btn_exchange.startAnimation();
		// Falls back to the bundled default image when the preferred theme file cannot be decoded.
		bg_img = BitmapFactory.decodeFile(TTheme.getPreferTheme(context));
		if (bg_img == null)
			bg_img = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_default);
		Log.i("init view", "--->" + bg_width + "iscal:" + iscal);
		gestureDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// A positive distanceX means the finger moved left. Forward drags stop on
						// the last page and backward drags at scroll 0; mCurrentX moves with the
						// scroll.
						if ((distanceX > 0
								&& currentScreenIndex < getChildCount() - 1 || (distanceX < 0 && MyViewGroup.this
								.getScrollX() > 0))) {
							scrollBy((int) distanceX, 0);
							mCurrentX += (int) distanceX;
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A positive velocityX (finger moving right) goes to the previous page;
						// setting fling stops ACTION_UP from snapping back.
						if (Math.abs(velocityX) > ViewConfiguration
								.get(context).getScaledMinimumFlingVelocity()) {
							if (velocityX > 0 && currentScreenIndex > 0) {
								Log.d(TAG, ">>>>fling to left");
								fling = true;
								scrollToScreen(currentScreenIndex - 1);
							} else if (velocityX < 0
									&& currentScreenIndex < getChildCount() - 1) {
								Log.d(TAG, ">>>>fling to right");
								fling = true;
								scrollToScreen(currentScreenIndex + 1);
							}
						}
						return true;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Child i spans i*getWidth() to (i+1)*getWidth() at full height, and every child is made
		// visible.
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View tmpChild = getChildAt(i);
			tmpChild.setVisibility(View.VISIBLE);
			tmpChild.measure(right - left, bottom - top);
			tmpChild.layout(childLeft + i * getWidth(), 0, childLeft + getWidth() + i * getWidth(),
					getHeight());
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame copies its x into mCurrentX and the scroll, and
		// postInvalidate asks for the next frame until it finishes.
		if (scroller.computeScrollOffset()) {
			mCurrentX = scroller.getCurrX();
			this.scrollTo(mCurrentX, 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Never intercepts, so children see events first and this view gets only the ones they
		// leave.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// The button is placed in content coordinates, so the touch x is shifted by the scroll.
		int x = (int) event.getX() + mCurrentX;
		int y = (int) event.getY();
		boolean handle = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			btn_exchange.onDown(x, y);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		// Snaps to the nearest page unless a fling already chose one; returning false on release
		// is deliberate.
		case MotionEvent.ACTION_UP: {
			btn_exchange.onUp(x, y);
			if (!fling)
				snapToDestination();
			fling = false;
			handle = false;
		}
			break;
		}
		return handle;
	}

	public void scrollToScreen(int whichScreen) {
		// Focus is dropped only when leaving the page that holds it.
		if (getFocusedChild() != null && whichScreen != currentScreenIndex
				&& getFocusedChild() == getChildAt(currentScreenIndex)) {
			getFocusedChild().clearFocus();
		}
		final int newX = whichScreen * getWidth();
		final int delta = newX - getScrollX();
		// Two ms per pixel: a full 320 px page takes 640 ms; currentScreenIndex changes at once,
		// before the animation ends.
		scroller.startScroll(getScrollX(), 0, delta, 0,
				(int) (Math.abs(delta) * 2));
		invalidate();
		currentScreenIndex = whichScreen;
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page: scrollX 170 at width 320 gives (170 + 160) / 320 = 1.
		final int whichScreen = (getScrollX() + (screenWidth / 2)) / screenWidth;
		scrollToScreen(whichScreen);
	}

	/**
	 * `to` is an index into the list after `from` has been removed.
	 */
	public void bringChildTo(int from, int to) {
		View child = getChildAt(from);
		this.removeViewAt(from);
		this.addView(child, to);
	}

	private final class AnimButton extends Button {
		private Matrix m = new Matrix();
		/**
		 * Degrees, drawn rotated about (width/3, 2*height/3); the animation brings it to 0 in
		 * three 15 degree steps.
		 */
		private int angle = -45;
		/**
		 * Written on the UI thread and read by the animation thread; false ends its loop.
		 */
		public volatile boolean canShow;
		private Thread animation;

		public AnimButton(Context ctx, Bitmap normal, Bitmap pressed) {
			super(ctx, normal, pressed);
			m.reset();
			m.postRotate(0);
			m.postTranslate(x, y);
			canShow = Helper.getSettingAds(ctx);
			Log.i(TAG, "canshow :" + canShow);
		}

		public void startAnimation() {
			// One animation thread at a time: one still running or sleeping goes on with canShow.
			if (animation != null && animation.isAlive())
				return;

			// drop the button in, swing it upright, then wait and restart
			animation = new Thread(new Runnable() {

				@Override
				public void run() {
					while (canShow) {
						// Drops 5*hscal every 200 ms until the bottom edge reaches 50*hscal, then
						// swings upright every 100 ms, then after 20 s resets above the top and
						// repeats.
						if (y + height < 50 * hscal) {
							y += 5 * hscal;
							try {
								Thread.sleep(200);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (angle < 0) {
							angle += 15;
							try {
								Thread.sleep(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								Thread.sleep(20000);
								y = (int) (-50 * hscal);
								angle = -45;
								postInvalidate();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						postInvalidate(x - width, y - height, x + width << 1,
								y + height << 1);
					}
				}
			});
			animation.start();
		}

		@Override
		public void draw(Canvas c, Paint p) {
			if (canShow) {
				m.reset();
				// Nothing is drawn while canShow is false.
				m.postRotate(angle, width / 3, 2 * height / 3);
				m.postTranslate(x, y);
				c.drawBitmap(btn_default, m, p);
			}
		}

		@Override
		public void setXY(int px, int py) {
			x = px;
		}

	}

	/**
	 * Holds two images and swaps the drawn one on press and release. Hits are strict, so the edges
	 * don't count, and redraws go through the enclosing view's invalidate.
	 */
	private class Button {
		public Bitmap btn_normal;
		public Bitmap btn_pressed;
		public Bitmap btn_default;
		public int width;
		public int height;
		public int x, y;

		public Button(Context ctx, Bitmap normal, Bitmap pressed) {
			btn_normal = normal;
			btn_pressed = pressed;
			height = btn_normal.getHeight();
			width = btn_normal.getWidth();
			btn_default = btn_normal;
			Log.i(TAG, "Button width:" + width);
		}

		public void draw(Canvas c, Paint p) {
			c.drawBitmap(btn_default, x, y, p);
		}

		public void setXY(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public boolean onDown(int px, int py) {
			if (px > x && px < x + width) {
				if (py > y && py < y + height) {
					btn_default = btn_pressed;
					invalidate(x, y, x + width, y + height);
					return true;
				}
			}
			return false;
		}

		/**
		 * Always goes back to the normal image; returns true only for a release inside the button
		 * after a press on it.
		 */
		public boolean onUp(int px, int py) {
			if (px > x && px < x + width) {
				if (py > y && py < y + height && btn_default == btn_pressed) {
					btn_default = btn_normal;
					invalidate(x, y, x + width, y + height);
					return true;
				}
			}
			btn_default = btn_normal;
			invalidate(x, y, x + width, y + height);
			return false;
		}
	}

	/**
	 * The thread starts only when none is alive, and setting canShow false stops the running one.
	 */
	public void setAd(boolean visable) {
		btn_exchange.canShow = visable;
		if (visable)
			btn_exchange.startAnimation();
		invalidate();
	}

	@Override
	public void onThemeChanged(int theme) {

		// Each child must be a MainView or the cast throws; the old bitmap is recycled before the
		// new one is decoded.
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			((MainView) getChildAt(i)).setCacheColorOnTheme(theme);

		}

		bg_img.recycle();
		bg_img = BitmapFactory.decodeFile(TTheme.getSavePath(theme));
		Log.i(TAG, "current theme is :" + theme);
		if (bg_img == null) {
			bg_img = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_default);
		}
		iscal = (float) heigth / bg_img.getHeight();
		Log.i(TAG, "iscal :" + iscal);
		bg_width = bg_img.getWidth() * iscal;
		postInvalidate();
	}

	/**
	 * Afterwards bg_img is null, so the view must not be drawn or resized again.
	 */
	public void recycle() {
		// ends the animation thread, which would otherwise hold this view for good
		btn_exchange.canShow = false;
		for (int i = 0; i < getChildCount(); i++)
			((MainView) getChildAt(i)).recycle();
		bg_img.recycle();
		bg_img = null;
	}
}
