/*
 * Shows one city's weather by painting it into an offscreen bitmap and copying that bitmap in
 * onDraw, with two hand-drawn touch controls on top: an edit button and a refresh icon that spins
 * during a download. Weather data is either deserialized from a content-provider blob or passed
 * in. getResource turns it into bitmaps. onSizeChanged derives scale factors from a 320x455 design
 * grid, creates the cache and layout rects, places the controls and paints. So doDrawWeather needs
 * both the sizes and the decoded bitmaps. A refresh click starts an UpdateAgent whose callback
 * swaps in new data and repaints, and a failure is shown as a toast through a Handler.
 */
package com.quasanix.iweather.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.quasanix.iweather.Helper;
import com.quasanix.iweather.Lunar;
import com.quasanix.iweather.PopWindowManager;
import com.quasanix.iweather.R;
import com.quasanix.iweather.WeatherWidget;
import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.data.TTheme;
import com.quasanix.iweather.data.WeatherData;
import com.quasanix.iweather.net.ThemeChangeListener;
import com.quasanix.iweather.net.UpdateAgent;
import com.quasanix.iweather.net.UpdateInterface;
import com.quasanix.iweather.parce.ObjectUtil;

public class MainView extends View implements ThemeChangeListener {

	private static final String TAG = "MainView";

	private Button editButton;
	private Context mContext;

	private int width, height;

	/**
	 * Ratios of the view size to the 320x455 design grid, e.g. a 480x800 view gives wscal 1.5 and
	 * hscal about 1.758; every layout coordinate is multiplied by one of them.
	 */
	private float wscal, hscal;

	/**
	 * Created only on the first onSizeChanged and kept unchanged on later size changes.
	 */
	private RectF bg_body;

	private RectF rect_sixday;

	private RectF r1, r2;
	/**
	 * Read once at construction; it picks the day or night pictures and the theme 0 colour.
	 */
	private boolean isDay;

	private ProgressBar progress;
	private WeatherData wd;
	private String city_id;
	private int cacheColor = 0x55181818;

	/**
	 * Deserializes saved weather from the full_data blob of the row whose city_id equals cid; cid
	 * is placed unquoted into the selection text.
	 */
	public MainView(Context context, String cid) {
		super(context);
		this.city_id = cid;
		mContext = context;
		paint = new Paint();
		setBackgroundColor(0xffffff);
		Resources res = getResources();
		progress = new ProgressBar(context, res);

		editButton = new Button(context,BitmapFactory.decodeResource(res,R.drawable.i_edit_1),
				BitmapFactory.decodeResource(res, R.drawable.i_edit_2));

		isDay = Helper.isDay();

		ContentResolver mcr = context.getContentResolver();
		
		Cursor c = mcr.query(DBColumn.CityInfo.CONTENT_URI, new String[] { "city_id", "full_data" }, "city_id= " + city_id, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					android.util.Log.i("main view", "city ");
					byte buffer[] = c.getBlob(1);
					// A null or one-byte blob is skipped, leaving wd null so doDrawWeather draws
					// the city hint instead of weather.
					if (buffer != null && buffer.length != 1) {
						wd = (WeatherData) (ObjectUtil.ByteToObject(buffer));
						if (wd != null) {
							getResource();
						}
					}
				}
			} catch (Exception e) {
				// Any failure while reading or decoding is printed, and construction carries on
				// with whatever wd holds.
				e.printStackTrace();
			}

		}

		if (c != null) {
			c.close();
		}
		// Loads the six-day background for the current wallpaper theme; because bg_sixday is then
		// set, getResource keeps it.
		setCacheColorOnTheme(TTheme.getTTemeWallpapperIndex(context));
	}

	/**
	 * Takes already-loaded data; the spinner sits at (100,100) until onSizeChanged moves it.
	 */
	public MainView(Context context, String cid, WeatherData wd) {
		super(context);
		city_id = cid;
		mContext = context;
		paint = new Paint();
		setBackgroundColor(0xffffff);
		Resources res = getResources();
		progress = new ProgressBar(context, res);
		progress.setXY(100, 100);

		editButton = new Button(context,BitmapFactory.decodeResource(res,R.drawable.i_edit_1),
				BitmapFactory.decodeResource(res, R.drawable.i_edit_2));

		isDay = Helper.isDay();
		this.wd = wd;
		if (this.wd != null) {
			getResource();
		}
		setCacheColorOnTheme(TTheme.getTTemeWallpapperIndex(context));
		Log.i(TAG, "-->construct");
	}

	/**
	 * Returns the fixed prefix followed by the stored city_name, or only the prefix when no row
	 * matches.
	 */
	private String getCityHint() {
		StringBuilder sb = new StringBuilder();
		sb.append("当前城市 ");
		ContentResolver mcr = mContext.getContentResolver();
		Cursor c = mcr.query(DBColumn.CityInfo.CONTENT_URI, new String[] { "city_name" }, "city_id= " + city_id, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				sb.append(c.getString(0));
			}
		}

		if (c != null) {
			c.close();
		}
		return sb.toString();
	}

	/**
	 * Replaces wd from the weatherlike blob of the row whose _id equals city_id; it neither
	 * reloads bitmaps nor repaints, so getResource and doDrawWeather must follow before the new
	 * data shows.
	 */
	public void update(Context context) {
		ContentResolver mcr = context.getContentResolver();
		Cursor c = mcr.query(DBColumn.CityInfo.CONTENT_URI, new String[] { "weatherlike" }, "_id = " + city_id, null, null);
		if (c != null && c.moveToFirst()) {
			byte buffer[] = c.getBlob(0);

			wd = (WeatherData) (ObjectUtil.ByteToObject(buffer));

		}

		if (c != null) {
			c.close();
		}

	}

	private Paint paint;
	private Bitmap bg_sixday, weather;

	/**
	 * One icon per forecast day index 0 to 3, filled by getResource and drawn column by column in
	 * drawSixday.
	 */
	private Bitmap sixd[] = new Bitmap[4];

	/**
	 * Full-view cache; onDraw only copies it, so data changes appear only after doDrawWeather
	 * repaints it.
	 */
	private Bitmap offBitmap;

	private Bitmap bg_footer;

	/**
	 * The controls are drawn live over the cache, so spinner frames need only an invalidate, not a
	 * cache repaint.
	 */
	protected void onDraw(Canvas c) {
		super.onDraw(c);

		c.drawBitmap(offBitmap, 0, 0, paint);

		paint.setAntiAlias(true);
		paint.setAlpha(255);
		progress.draw(c, paint);
		editButton.draw(c, paint);
	}

	/**
	 * Requires wd to be non-null; it decodes the day or night weather picture, the footer and the
	 * four forecast icons.
	 */
	public void getResource() {
		Resources res = getResources();
		weather = BitmapFactory.decodeResource(res, wd.getWeatherPic(isDay));

		// The theme's six-day background stays; the default one is only a start for the constructor.
		if (bg_sixday == null)
			bg_sixday = BitmapFactory.decodeResource(res, R.drawable.bg_sixday);
		bg_footer = BitmapFactory.decodeResource(res, R.drawable.bg_footer);
		for (int i = 0; i < 4; i++) {
			sixd[i] = BitmapFactory.decodeResource(res, wd.getSixdayTianQiDDay(i));
		}
	}

	private static final int eraseColor = 0;

	/**
	 * Before onSizeChanged sets width and height, the zero-size createBitmap throws and the catch
	 * swallows it, so nothing is painted until a size is known.
	 */
	public void doDrawWeather() {
		try {
			offBitmap = offBitmap == null ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : offBitmap;
			Canvas c = new Canvas(offBitmap);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

			// With no data, the cache is cleared to transparent and only the city hint and a
			// prompt line are drawn.
			if(wd == null){
				offBitmap.eraseColor(eraseColor);
				p.setColor(0xffffffff);
				p.setTextSize(30.f*wscal);
				c.drawText(getCityHint() , 20.f*wscal, 150f*hscal, p);
			
				p.setTextSize(20.f*wscal);
				p.setColor(0xffcccccc);
				c.drawText("点击刷新按钮，获取天气信息", 20.f*wscal, 200f*hscal, p);
			}else{
				// All three steps share p, so text align, typeface and shader set earlier carry
				// over into the later ones.
				offBitmap.eraseColor(eraseColor);
				drawBody(c, p);
				drawSixday(c, p);
				drawFooter(c, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The weather picture fills from the top-left, then a translucent panel and right-aligned
	 * texts are drawn 20 design units from the right edge. The current temperature ends 40 units
	 * from the edge, leaving room for the degree sign at 20.
	 */
	private void drawBody(Canvas canvas, Paint paint) {
		canvas.drawBitmap(weather, 0, 0, paint);

		// Colour 0 with alpha 85 gives black at one third opacity for the panel behind the text.
		paint.setColor(0);
		paint.setAlpha(85);
		canvas.drawRoundRect(bg_body, 5*wscal, 5*wscal, paint);
		
		paint.setAlpha(255);

		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(23.f*wscal);
		paint.setColor(0xffFFFFFF);
		canvas.drawText(wd.getCityName(), width-20*wscal, 110f*hscal, paint);

		paint.setTextSize(15f*hscal);
		paint.setColor(0xffffffff);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		canvas.drawText( wd.getWenduHL(), width-20*wscal, 156f*hscal, paint);

		paint.setTextSize(20f*hscal);
		canvas.drawText(wd.getWeather(isDay), width-20*wscal, 180f*hscal, paint);
		
		canvas.drawText("℃", width-20*wscal, 80f*hscal, paint);
		paint.setTextSize(35.f*wscal);
		// MIRROR repeats the white-to-grey ramp back and forth every 50*hscal, so the large
		// temperature near baseline 80*hscal gets the reversed segment.
		Shader mShader = new LinearGradient(0, 0, 0, 50.f*hscal, 
                0xFFFFFFFF, 0xFFcccccc,
                Shader.TileMode.MIRROR);
			paint.setShader(mShader);
		canvas.drawText(wd.getWenduNow(),width-40*wscal, 80f*hscal,paint);
		
	}

	/**
	 * Four columns sit 76 design units apart; column i centres its label at (43+76i)*wscal, e.g.
	 * i=2 gives 195*wscal. The low "/" high "℃" line uses offsets 28, 40, 53 and 70 within the
	 * column.
	 */
	private void drawSixday(Canvas canvas, Paint paint) {
		
		drawNinepath(canvas, bg_sixday, rect_sixday);
		
		// Clears the gradient left by drawBody; without this all forecast text would be
		// gradient-filled.
		paint.setShader(null);

		for (int i = 0; i < 4; i++) {
			

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(16.0f*hscal);
			paint.setColor(0xffffffff);
			canvas.drawText(wd.getSixdayXQ(i), (43 + i * 76)*wscal, 295.5f*hscal, paint);
			paint.setColor(0xaaa0a0a0);
			// Drawn half a unit above the white copy in translucent grey, so the white shows as a
			// thin edge below it.
			canvas.drawText(wd.getSixdayXQ(i), (43 + i * 76)*wscal, 295f*hscal, paint);

			paint.setAlpha(255);
			canvas.drawBitmap(sixd[i], (20 + i * 76)*wscal, 308f*hscal, paint);

			paint.setColor(0xaa9c9c9c);
			paint.setStrokeWidth(1.0f*wscal);
			paint.setTextSize(15.0f*hscal);
			canvas.drawText(wd.getSixdayWenduL(i), (28 + i * 76)*wscal, 370f*hscal, paint);

			paint.setColor(0xaa606060);
			canvas.drawText("/", (40 + i * 76)*wscal, 370f*hscal, paint);

			paint.setColor(0xffffffff);
			canvas.drawText(wd.getSixdayWenduH(i), (53 + i * 76)*wscal, 370f*hscal, paint);

			paint.setColor(0xaa606060);
			canvas.drawText("℃", (70 + i * 76)*wscal, 370f*hscal, paint);
		}
		Log.i(TAG, "draw sixday over");
	}

	private void drawFooter(Canvas canvas, Paint paint) {
		// The footer bitmap is bottom-aligned using its own unscaled height; the texts keep the
		// CENTER alignment left by drawSixday.
		canvas.drawBitmap(bg_footer, 0, height - bg_footer.getHeight(), paint);

		paint.setTextSize(15f*hscal);
		if (wd != null) {
			paint.setColor(0xffc9c9c9);
			canvas.drawText(wd.getLastUpdate(), 160f*wscal, 450f*hscal, paint);

			paint.setColor(0xffffffff);
			canvas.drawText(wd.getGLDate(), 105.f*wscal, 425f*hscal, paint);
		}

		paint.setColor(0xaa9c9c9c);
		paint.setTextSize(14f*hscal);
		String jieqi = Lunar.getHolidayTime();
		 // With no holiday or solar-term text, the lunar date is centred at 183; otherwise it
		 // moves left to 160 so the term fits at 214.
		 if(jieqi == null){
			 canvas.drawText(wd.getNLDate() , 183.0f*wscal, 425f*hscal, paint);
		 }else{
			 canvas.drawText(wd.getNLDate() , 160.0f*wscal, 425f*hscal, paint);
			 paint.setColor(0xaabababa);
			 canvas.drawText(jieqi , 214.0f*wscal, 425f*hscal, paint); 
		 }
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(TAG,"-->onSizeChanged");
		Log.i(TAG,"width= " + w + "   height= " +h);
		// A 320x455 view gives scale 1 on both axes, so design units equal pixels.
		wscal = w / 320.f;
		hscal = h / 455.f;

		width = w;
		height = h;

		// The cache and both rects are kept from the first call, so later size changes reuse the
		// first dimensions.
		offBitmap = offBitmap == null ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : offBitmap;
		bg_body = bg_body == null ? new RectF(225.f*wscal, 16.f*hscal, w-wscal*10, 190.f*hscal) : bg_body;
		rect_sixday = rect_sixday == null ? new RectF(wscal*10,266.f*hscal, w-(int)(wscal*10), 386.f*hscal) : rect_sixday;

		// Refresh icon centred 38 units in from the right at y 425, edit button at (32,430), both
		// converted to pixels.
		progress.setXY(w - (int)(38*wscal), (int)(425*hscal));
		editButton.setXY((int)(32*wscal), (int)(430*hscal));

		doDrawWeather();
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int xx = (int) event.getX();
		final int yy = (int) event.getY();
		// Only ACTION_DOWN is handled, and onUp follows onDown at the same point, so a press
		// inside a control counts as a click at once. Returning false means Android sends no
		// further events of that gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			editButton.onDown(xx, yy);
			progress.onDown(xx, yy);
			if(editButton.onUp(xx, yy)){
				// The parent must be a MyViewGroup or this cast throws.
				PopWindowManager.showCityManager(mContext, (MyViewGroup)getParent());
			}
			if (progress.onUp(xx, yy)) {
				// While the spinner runs, progress.onUp returns false, so a second download cannot
				// start until end() is called.
				UpdateAgent agent = new UpdateAgent(mContext,city_id);
				agent.registUpdateCallback(callback);
				agent.start();
				
			}
			

			break;

		}
		return false;
	}

	/**
	 * The code reports through postInvalidate and a Handler rather than touching the UI directly.
	 */
	private UpdateInterface callback = new UpdateInterface() {

		public void downloadStart() {
			
			progress.start();
		}

		// Stops the spinner, swaps in the new data, reloads bitmaps and repaints the cache; the
		// home-screen widget is updated only when this city equals the favourite city.
		public void downloadEnd(WeatherData wd) {
			progress.end();
			MainView.this.wd = wd;
			getResource();
			doDrawWeather();
			postInvalidate();
			if(city_id != null && city_id.equals(Helper.getFavariteCity(mContext)))
				WeatherWidget.getInstance().updateAppWidget(mContext, wd);
		}

		Message msg;

		public void downloadFail(String reson) {
			progress.end();
			msg = new Message();
			msg.what = 0;
			msg.obj = reson;
			handler.sendMessage(msg);
			
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so toasts
	 * are shown on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0)
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * Hit areas extend one icon width and height on each side of the centre (x,y), a box twice the
	 * icon size.
	 */
	private final class ProgressBar {

		private Bitmap progress, update_normal, update_pressed, defaultBitmap;

		public ProgressBar(Context ctx, Resources res) {

			progress = BitmapFactory.decodeResource(res, R.drawable.loading);

			update_normal = BitmapFactory.decodeResource(res, R.drawable.update);

			update_pressed = BitmapFactory.decodeResource(res, R.drawable.update);
			width = progress.getWidth();
			height = progress.getHeight();

			this.defaultBitmap = update_normal;

			matrix = new Matrix();

		}

		/**
		 * x,y are the icon centre; width and height come from the loading bitmap and shadow the
		 * outer fields.
		 */
		private int x, y, width, height;

		private int angle = 0;

		private Matrix matrix;

		/**
		 * Written by end() on the callback's thread and read by the spinner thread, hence
		 * volatile.
		 */
		private volatile boolean control = false;

		/**
		 * Rotates about the bitmap centre, then shifts it so that centre lands on (x,y); e.g. a
		 * 40px icon at (282,425) pivots at (20,20) and is moved by (262,405).
		 */
		public void draw(Canvas c, Paint p) {
			paint.setAntiAlias(true);
			paint.setDither(true);
			matrix.reset();

			matrix.postRotate(angle, width / 2, height / 2);
			matrix.postTranslate(x - width / 2, y - height / 2);
			c.drawBitmap(defaultBitmap, matrix, p);
		}

		public void setXY(int _x, int _y) {
			this.x = _x;
			this.y = _y;
		}

		/**
		 * Ignored while spinning; otherwise a press in the hit box shows the pressed icon.
		 */
		public boolean onDown(int xx, int yy) {
			if (!control ? (xx > x - width && xx < x + width && yy > y - height && yy < y + height) : false) {
				defaultBitmap = update_pressed;
				MainView.this.invalidate(x - width, y - height, x + width, y + height);
				return true;
			}
			return false;
		}

		/**
		 * Reports a click only when the icon was pressed first and the point is still inside; it
		 * then switches to the loading icon. The area is redrawn either way.
		 */
		public boolean onUp(int xx, int yy) {
			if (!control && xx > x - width && xx < x + width && yy > y - height && yy < y + height
					&& defaultBitmap == update_pressed) {
				defaultBitmap = progress;
				MainView.this.invalidate(x - width, y - height, x + width, y + height);
				return true;
			}
			MainView.this.invalidate(x - width, y - height, x + width, y + height);
			return false;
		}

		public boolean amIClicked(int xx, int yy) {

			return (!control ? (xx > x - width && xx < x + width && yy > y - height && y < height + yy) : false);
		}

		public void start() {
			// The spinner thread adds 30 degrees every 100 ms, one turn every 1.2 s, until end()
			// clears control. It then resets the angle and icon. control is set before the thread
			// runs, so an end() that comes first is not undone.
			control = true;
			new Thread(new Runnable() {

				public void run() {
					defaultBitmap = progress;
					while (control) {
						angle = 30 + angle;
						angle = angle % 360;
						MainView.this.postInvalidate(x - width, y - height, (x + width) << 1, (y + height) << 1);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Once end() clears control, the loop exits and the icon returns upright to
					// the normal refresh image.
					angle = 0;

					defaultBitmap = update_normal;
					MainView.this.postInvalidate();
				}
			}).start();
		}

		public void end() {
			control = false;
		}
	}

	/**
	 * Two-image button centred on (x,y), with a hit box of one bitmap width and height on each
	 * side of the centre.
	 */
	private class Button {
		public int width,height;
		public int x,y;
		public Bitmap btn_default,btn_normal,btn_pressed;
		public Button(Context ctx,Bitmap normal ,Bitmap pressed){
			this.btn_normal = normal;
			this.btn_pressed = pressed;
			
			height = btn_normal.getHeight();
			width = btn_normal.getWidth();
			
			btn_default = btn_normal;
			Log.i("MainView" , "Button width:" +width);

		}
		public void draw(Canvas c , Paint p){
			c.drawBitmap(btn_default,x-width/2,y-height/2, p);
		}
		public void setXY(int _x ,int _y){
			x = _x;
			y = _y;
		}
		public boolean onDown(int xx ,int yy){
			if(xx > x - width && xx < x + width && yy > y - height && yy < y + height){
				btn_default = btn_pressed;
				invalidate(x-width,y-height,x+width,y+height);
				Log.i("MainView" , "xx :" + xx +" yy: " + yy +"x :" + x+"y:"+y);
				return true;
			}
			return false;
		}
		/**
		 * The normal image is always restored; true is returned only for a press that began on the
		 * button and ends inside it.
		 */
		public boolean onUp(int xx,int yy){
			if(xx > x - width && xx < x + width && yy > y - height && yy < y + height){
				if(btn_default == btn_pressed){
					btn_default = btn_normal;
					invalidate(x-width,y-height,x+width,y+height);
					Log.i("MainView" , "xx :" + xx +" yy: " + yy +"x :" + x+"y:"+y);
					return true;
				}
			}
			btn_default = btn_normal;
			invalidate(x-width,y-height,x+width,y+height);
			return false;
		}
	}

	public void onThemeChanged(int which) {
	}

	/**
	 * After this, doDrawWeather can rebuild the cache, but weather must be decoded again by
	 * getResource before data can be drawn.
	 */
	public void recycle() {
		if(offBitmap != null)
			offBitmap.recycle();
		if(weather != null)
			weather.recycle();
		offBitmap = null;
		weather = null;
	}
	/**
	 * Each theme index 0 to 5 gets its own colour and six-day background; any other index leaves
	 * bg_sixday null. The view is then repainted and invalidated.
	 */
	public void setCacheColorOnTheme(int which) {

		if (bg_sixday != null)
			bg_sixday.recycle();
		bg_sixday = null;
		
		switch (which) {
		// Only theme 0 depends on day or night.
		case 0:
			if(isDay)
				cacheColor = 0x44FFFFFF;
			else
				cacheColor = 0x55181818;
			bg_sixday = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sixday);
			break;
		case 1:
			cacheColor = 0x55FFFFFF;
			bg_sixday = BitmapFactory.decodeResource(getResources(), R.drawable.style1);
			break;
		case 2:
			cacheColor = 0x55181818;
			bg_sixday = BitmapFactory.decodeResource(getResources(), R.drawable.style2);
			break;
		case 3:
			cacheColor = 0x55181818;
			bg_sixday = BitmapFactory.decodeResource(getResources(), R.drawable.style2);
			break;
		case 4:
			cacheColor = 0x55181818;
			bg_sixday = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sixday);
			break;
		case 5:
			cacheColor = 0x55181818;
			bg_sixday = BitmapFactory.decodeResource(getResources(), R.drawable.style4);
			break;
		}
		doDrawWeather();
		invalidate();
	}
	/**
	 * Decodes a nine-patch resource and stretches it into a new x by y ARGB bitmap, with empty
	 * padding.
	 */
	public static Bitmap get_ninepatch (int id,int x,int y,Context context) {
	       
	       // id is the drawable resource id of a nine-patch image

	        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
	        byte[] chunk = bitmap.getNinePatchChunk();

	        NinePatchDrawable np_drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
	       
	 np_drawable.setBounds(0, 0, x,y);

	        Bitmap output_bitmap = Bitmap.createBitmap(x, y,Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output_bitmap);

	       np_drawable.draw(canvas);

	       return output_bitmap;
	   }
	
	/**
	 * bmp must come from a nine-patch resource so getNinePatchChunk returns its stretch data.
	 */
	public void drawNinepath(Canvas c, Bitmap bmp, RectF rect) {
		NinePatch patch = new NinePatch(bmp, bmp.getNinePatchChunk(),null);
		patch.draw(c, rect);
	}
}
