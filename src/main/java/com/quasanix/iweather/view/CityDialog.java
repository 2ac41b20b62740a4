/*
 * Full-screen translucent dialog for managing saved cities. It loads them from the content
 * provider into city_list and shows them in a draggable list, where the user can reorder or delete
 * cities, mark one favorite, or search online to add another. One instance is cached in a static
 * field by getInstants and cleared by dismissWindow. Every change to city_list is repeated at the
 * same index in the supplied view group (cast to MyViewGroup), and favorite, an index into
 * city_list, is shifted on each move, insert and delete. Search runs on a SearchCityAgent thread
 * whose callbacks post messages to handler. onStop writes the list order back as show_order and
 * saves the favorite's id through Helper.
 */
package com.quasanix.iweather.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.iweather.Helper;
import com.quasanix.iweather.R;
import com.quasanix.iweather.ToastWarning;
import com.quasanix.iweather.data.CityData;
import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.net.SearchCityAgent;
import com.quasanix.iweather.net.SearchCityInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CityDialog extends Dialog {
	private final String TAG = "CityDialog";
	private final View contentView;
	/**
	 * Index of the favorite city in city_list, -1 when none is chosen.
	 */
	private int favorite = -1;
	/**
	 * Each map uses the CITY_ID, CITY_NAME and related keys below; position i matches child i of
	 * mvg.
	 */
	private ArrayList<Map<String, String>> city_list = new ArrayList<Map<String, String>>();
	private Context context;
	private ViewGroup mvg;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Set by getInstants and cleared by dismissWindow, so the next getInstants builds a new dialog
	 * and rereads the database.
	 */
	private static CityDialog instanse;
	private ProgressDialog pd;

	private DraggableListView city_listview;
	private Button search_btn;
	private ImageButton dismiss_btn;
	private EditText search_txt;

	private CityDialog(Context ctx, ViewGroup vg) {
		super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		context = ctx;
		mvg = vg;
		// Must run before CityAdapter is built, since the adapter reads city_list.
		getStoredCity(ctx);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.city_manager, null);

		city_listview = (DraggableListView) contentView
				.findViewById(R.id.grid_city);
		
		city_listview.setAdapter(new CityAdapter());
		city_listview.setDropListener(onDrop);
		city_listview.setRemoveListener(onRemove);
		city_listview.setOnItemClickListener(l_listview);

		search_btn = (Button) contentView.findViewById(R.id.search);
		dismiss_btn = (ImageButton) contentView
				.findViewById(R.id.dismiss_dialog);
		search_txt = (EditText) contentView.findViewById(R.id.search_text);

		search_btn.setOnClickListener(l_pop);
		dismiss_btn.setOnClickListener(l_pop);

		initWindow();
	}

	public void initWindow() {
		inAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_show_city_dialog);
		outAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_hide_city_dialog);
		inAnimation.setAnimationListener(ani_listener);
		outAnimation.setAnimationListener(ani_listener);
		// Kept hidden until onStart makes it visible and starts the in-animation.
		contentView.setVisibility(View.INVISIBLE);
		Window window = getWindow();
		window.setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	/**
	 * The context and view group are used only when the instance is first built; later calls
	 * return the cached dialog whatever is passed.
	 */
	public static CityDialog getInstants(Context context, ViewGroup vg) {
		if (instanse == null) {
			instanse = new CityDialog(context, vg);
		}
		return instanse;
	}

	public void showCityManager() {
		// Acts on the static instance rather than on this.
		instanse.show();
	}

	public static void dismissWindow() {
		if (instanse != null)
			instanse.dismiss();
		instanse = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		contentView.setVisibility(View.VISIBLE);
		contentView.startAnimation(inAnimation);
	}

	@Override
	protected void onStop() {
		super.onStop();
		contentView.startAnimation(outAnimation);
		// Rows get their list positions before the favorite is saved. An out-of-range index saves
		// "wrong", which matches no stored city id, so the next load finds no favorite.
		changeDBOrder();
		
		if(favorite>=0 && favorite<city_list.size()){
			Helper.saveFavoriteCity(context, city_list.get(favorite).get(CITY_ID));
		}
		else{
			Helper.saveFavoriteCity(context, "wrong");
		}
	}

	private Animation.AnimationListener ani_listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the end of the out-animation dismisses; the close button and onStop start that
			// animation.
			if (animation.equals(outAnimation))
				instanse.dismiss();
		}
	};

	private AdapterView.OnItemClickListener l_listview = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};

	public void refresh() {
		((BaseAdapter) city_listview.getAdapter()).notifyDataSetChanged();
	}

	private View.OnClickListener l_pop = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int btn_id = arg0.getId();
			if (btn_id == R.id.search) {
				try {
					String searchKey = search_txt.getText().toString();
					// An empty field posts message 11 (shake and toast); whitespace-only text is
					// searched as typed.
					if ("".equals(searchKey))
						handler.sendEmptyMessage(11);
					else {
						String searchUrl = Helper.getSearchURL(context,
								searchKey);
						Log.i(TAG, "url:" + searchUrl);
						SearchCityAgent sca = new SearchCityAgent(context,
								searchUrl);
						sca.registSearchListener(sInterface);
						sca.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, "no text input");
				}
			} else if (btn_id == R.id.dismiss_dialog) {
				contentView.startAnimation(outAnimation);
			}
		}
	};

	/**
	 * Works on the indexes before the move. Example: favorite 2, drag from 0 to 3: 2 lies in
	 * (0,3], so it becomes 1, where that city lands after the remove and insert. Dragging from 3
	 * to 1 moves favorite 2 to 3.
	 */
	private void changeFavorite(int from, int to) {
		if (from == favorite) {
			favorite = to;
		} else if (favorite > from && favorite <= to)
			favorite -= 1;
		else if (favorite < from && favorite >= to)
			favorite += 1;
	}

	private Map removeCity(int pos) {
		return city_list.remove(pos);
	}

	private void insertCity(Map<String, String> map, int where) {
		city_list.add(where, map);
	}

	private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Must run before the list changes, because changeFavorite needs the old positions.
			changeFavorite(from, to);
			insertCity(removeCity(from), to);
			((MyViewGroup) mvg).bringChildTo(from, to);
			refresh();
		}
	};

	private DraggableListView.RemoveListener onRemove = new DraggableListView.RemoveListener() {
		public void remove(int which) {

		}
	};

	private SearchCityInterface sInterface = new SearchCityInterface() {
		// Each callback builds a new Message, so an earlier message already queued is not changed.
		Message msg;

		@Override
		public void downloadStart() {
			// These callbacks come from the agent's thread; posting to handler moves the UI work
			// onto the handler's thread.
			handler.sendEmptyMessage(0);
		}

		@Override
		public void downloadEnd(CityData.City[] citys) {
			msg = new Message();
			msg.what = 1;
			msg.obj = citys;
			handler.sendMessage(msg);
		}

		@Override
		public void downloadFail(String failInfo) {
			msg = new Message();
			msg.what = 2;
			msg.obj = failInfo;
			handler.sendMessage(msg);
		}

	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// show progress dialog
				// A new progress dialog is made for each search; cases 1 and 2 dismiss the latest
				// one.
				pd = new ProgressDialog(context);
				pd.setMessage("努力搜索中...");
				pd.show();
				break;
			case 1:// download success
				showChooseCityDialog((CityData.City[]) msg.obj);
				if (pd != null)
					pd.dismiss();
				break;
			case 2:// download failed
				ToastWarning.showSting(context, (String) msg.obj);
				if (pd != null)
					pd.dismiss();
				break;
			case 10:
				// Message 10 carries the row in arg1. The city is removed from the list, the
				// provider and the view group at that index. Example: favorite 3, delete row 1
				// gives favorite 2; deleting row 3 gives -1.
				Map<String, String> map = city_list.remove(msg.arg1);
				deleteCity(map.get(CITY_ID));
				((MyViewGroup) mvg).removeViewAtIndex(msg.arg1);
				if (msg.arg1 == favorite)
					favorite = -1;
				else{
					favorite = (favorite>msg.arg1?favorite-1:favorite);
				}
				refresh();
				break;
			case 11:
				search_txt.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
				Toast.makeText(context, "没有输入内容哦~", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	private void showChooseCityDialog(final CityData.City[] citys) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.choose_city, null);
		ListView dialog_list = (ListView) ll
				.findViewById(R.id.list_choose_city);
		dialog_list.setAdapter(new TempCityAdapter(citys));
		Button dialog_cancel = (Button) ll.findViewById(R.id.dialog_cancel);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(ll)
				.show();
		dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Picking a result adds that city and closes the chooser; the cancel button only
				// closes it.
				addNewCity(citys[pos].cid, citys[pos].cname);
				dialog.dismiss();
			}
		});

		dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (arg0.getId() == R.id.dialog_cancel)
					dialog.dismiss();
			}
		});
	}

	private void deleteCity(String id) {
		ContentResolver mcr = context.getContentResolver();
		mcr.delete(DBColumn.CityInfo.CONTENT_URI, "city_id= ?", new String[] { id });
	}

	private void addNewCity(String cid, String cname) {
		HashMap<String, String> map = new HashMap<String, String>(2);
		map.put(CITY_ID, cid);
		map.put(CITY_NAME, cname);
		// The new city goes to the front, matching the new page at index 0 in addView.
		city_list.add(0, map);
		ContentValues cv = new ContentValues(2);
		cv.put("city_name", cname);
		cv.put("city_id", cid);

		// Stores the last position although the list holds the city first; onStop's changeDBOrder
		// rewrites every row's show_order from the list.
		cv.put("show_order", city_list.size() - 1);

		ContentResolver mcr = context.getContentResolver();
		mcr.insert(DBColumn.CityInfo.CONTENT_URI, cv);

		// Everything shifted down one place; if no favorite was set (-1), this makes the new city
		// at index 0 the favorite.
		favorite += 1;
		refresh();
		addView(cid);
	}

	public void getStoredCity(Context context) {
		ContentResolver mcr = context.getContentResolver();
		// No sort order is given, so the rows come in the provider's default order, and
		// getString(0..4) follows the column order of PROJECTION.
		Cursor cu = mcr.query(DBColumn.CityInfo.CONTENT_URI, PROJECTION, null,
				null, null);
		if (cu != null && cu.moveToFirst()) {
			int i = 0;
			String favoriteCityID = Helper.getFavariteCity(context);
			Log.i(TAG, "favorite: "+favoriteCityID);
			while (!cu.isAfterLast()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(CITY_ID, cu.getString(0));
				map.put(CITY_NAME, cu.getString(1));
				map.put(WEATHER_LIKE, cu.getString(2));
				map.put(TEMPERATURE, cu.getString(3));
				map.put(UPDATE, cu.getString(4));
				// If several rows match, the last match wins.
				if(favoriteCityID.equals(map.get(CITY_ID)))
					favorite = i;
				city_list.add(map);
				cu.moveToNext();
				i += 1;
			}
		}
		if (cu != null)
			cu.close();
	}

	private void addView(String cid) {
		MainView mv = new MainView(context, cid);
		// Tagged with the city id so the page can be found later; index 0 mirrors the front insert
		// into city_list.
		mv.setTag(cid);
		try {
			if (mvg != null)
				((MyViewGroup) mvg).addViewAtIndex(mv, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeDBOrder() {
		ContentResolver mcr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		int city_count = city_list.size();
		for (int i = 0; i < city_count; ++i) {
			// One ContentValues is reused, and each row gets its list index. Example: the third
			// city is written with show_order 2.
			cv.put("show_order", i);
			mcr.update(DBColumn.CityInfo.CONTENT_URI, cv,
					"city_id = ?", new String[] { city_list.get(i).get(CITY_ID) });
		}
	}

	/**
	 * Column order must stay in step with the getString indexes in getStoredCity.
	 */
	private String[] PROJECTION = new String[] { "city_id", "city_name",
			"weatherlike", "temperature", "last_update" };

	/**
	 * Keys inside the city_list maps, separate from the database column names.
	 */
	private final String CITY_NAME = "name";
	private final String CITY_ID = "id";
	private final String WEATHER_LIKE = "feellike";
	private final String TEMPERATURE = "wendu";
	private final String UPDATE = "update";

	private class CityAdapter extends BaseAdapter {
		private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		public CityAdapter() {
			int city_count = city_list.size();
			for (int i = 0; i < city_count; ++i) {
				map.put(i, false);
			}

			map.put(10, true);
		}

		@Override
		public int getCount() {
			return city_list.size();
		}

		@Override
		public Object getItem(int position) {
			return city_list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int pos, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (arg1 == null) {
				viewHolder = new ViewHolder();
				arg1 = LayoutInflater.from(context).inflate(
						R.layout.list_item, null);
				viewHolder.cmain = (CheckBox) arg1.findViewById(R.id.main_city);
				viewHolder.cname = (TextView) arg1.findViewById(R.id.city_name);
				viewHolder.cweather = (ImageView) arg1
						.findViewById(R.id.city_feellike_pic);
				viewHolder.clastupdate = (TextView) arg1
						.findViewById(R.id.city_lastupdate);
				viewHolder.cdelete = (ImageButton) arg1
						.findViewById(R.id.city_delete);
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) arg1.getTag();
			}

			Map<String, String> itemInfo = city_list.get(pos);
			viewHolder.cname.setText(itemInfo.get(CITY_NAME));
			viewHolder.clastupdate
					.setText((itemInfo.get(UPDATE) == null) ? ""
							: itemInfo.get(UPDATE));
			// Listeners are set again on every bind, so a recycled row always captures its current
			// pos.
			viewHolder.cdelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message ms = new Message();
					ms.what = 10;
					ms.arg1 = pos;
					handler.sendMessage(ms);
				}
			});
			viewHolder.cmain.setChecked(pos == favorite);
			viewHolder.cmain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checking sets this row as favorite, and unchecking clears it; refresh
					// rebinds every row, so only the favorite row stays checked.
					boolean isChecked = ((CheckBox) v).isChecked();
					if (isChecked) {
						favorite = pos;
					} else {
						favorite = -1;
					}
					refresh();
					Log.i(TAG, "isClicked!!");
				}
			});

			return arg1;
		}
	}

	private class TempCityAdapter extends BaseAdapter {
		private CityData.City[] citys;

		public TempCityAdapter(CityData.City[] citylist) {
			citys = citylist;

		}

		@Override
		public int getCount() {
			return citys.length;
		}

		@Override
		public Object getItem(int position) {
			return citys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.text1, null);
			((TextView) convertView).setText(citys[position].cname);
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public CheckBox cmain;
		public TextView cname;
		public ImageView cweather;
		public TextView clastupdate;
		public ImageButton cdelete;
	}
}
