/*
 * Builds a full-screen city manager popup over the weather pages and keeps three things in step:
 * the in-memory city list, the city table behind the content resolver, and the page views inside
 * the `MyViewGroup` passed as `mvg`. A search click builds a URL and starts a `SearchCityAgent`.
 * Its callbacks only post messages to a `Handler`, which shows the progress dialog and the
 * pick-a-city dialog; picking a city adds it to the list, the database and the pages. Row drags
 * and delete buttons reorder or remove entries at matching indexes, keeping `favorite` pointed at
 * the same city. Dismissing the window writes the display order and the favorite city id back to
 * storage.
 */
package com.quasanix.iweather.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.iweather.Helper;
import com.quasanix.iweather.R;
import com.quasanix.iweather.ToastWarning;
import com.quasanix.iweather.data.CityData.City;
import com.quasanix.iweather.data.DBColumn;
import com.quasanix.iweather.net.SearchCityAgent;
import com.quasanix.iweather.net.SearchCityInterface;
import com.quasanix.iweather.view.DraggableListView.DropListener;
import com.quasanix.iweather.view.DraggableListView.RemoveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CityPopWindow extends CustomerPopupWindow {
    /**
     * Single shared window; `getInstanse` creates it lazily and `dismissWindow` clears it.
     */
    private static CityPopWindow instanse = null;

    private	final	String	TAG = "CityPopWindow";

    private	DraggableListView	city_listview;
    private Button search_btn;
    private	ImageButton dismiss_btn;
    private EditText search_txt;
    private ProgressDialog pd;
    /**
     * Index into `city_list` of the favorite city, or -1 for none; it must be shifted whenever
     * entries before it move.
     */
    private	int	favorite = -1;

    private	SearchCityInterface sInterface;
    /**
     * Each entry is keyed by the `CITY_*` constants below, and position i matches child i of
     * `mvg`.
     */
    private	ArrayList<Map<String, String>> city_list = new ArrayList<Map<String, String>>();	

    private Handler handler;

    /**
     * Column order matters: `getStoredCity` reads these by index 0 to 4.
     */
    private	String[] PROJECTION = new String[] {
            "city_id",
            "city_name",
            "weatherlike",
            "temperature",
            "last_update"
    };

    private final String CITY_NAME = "name";
    private final String CITY_ID = "id";
    private final String WEATHER_LIKE = "feellike";
    private final String TEMPERATURE = "wendu";
    private final String UPDATE = "update";

    private OnItemClickListener l_listview = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long id) {
        }
    };

    private OnClickListener l_pop = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // The dismiss button is also wired here, but `initWindow` later replaces that listener
            // with the base class's dismiss handler, so only the search id is handled.
            if(vid == R.id.search){
                try {
                    String cString = search_txt.getText().toString();
                    // Empty input posts `NO_TEXT`, which shakes the field and shows a toast
                    // instead of starting a search.
                    if("".equals(cString)){
                        handler.sendEmptyMessage(NO_TEXT);
                        return;
                    }
                    String url = Helper.getSearchURL(mContext, cString);
                    Log.i(TAG, "url:"+url);
                    SearchCityAgent sca = new SearchCityAgent(mContext, url);
                    sca.registSearchListener(sInterface);
                    sca.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "no text input");
                }
            }
        }
    };

    public	static	void	dismissWindow(){
        if(instanse != null){
            instanse.dismiss();
        }
        // Clearing the reference makes the next `getInstanse` build a new window, which reloads
        // stored cities in its constructor.
        instanse = null;
    }

    public	static	CityPopWindow getInstanse(Context ctx,ViewGroup vg ){
        if(instanse == null)
            instanse = new CityPopWindow(ctx, vg);
        return instanse;
    }

    @SuppressWarnings("deprecation")
    public void showCityManager(){
        // Re-showing an open window first dismisses it, which also runs `onWindowDismiss` and
        // saves order and favorite. The y offset is 25 scaled by `MyViewGroup.hscal`.
        if(isShowing()){
            dismiss();
            showAtLocation(mvg, Gravity.NO_GRAVITY, 0,(int) (25*MyViewGroup.hscal));
        }else{
            showAtLocation(mvg, Gravity.NO_GRAVITY, 0,(int) (25*MyViewGroup.hscal));
        }
    }

    public	void	refresh(){
        ListAdapter la = city_listview.getAdapter();
        ((BaseAdapter) la).notifyDataSetChanged();
    }

    /**
     * Keeps `favorite` on the same city when one entry moves from `from` to `to`. For example,
     * with from=1, to=3, favorite=2, the favorite falls in (1,3] and becomes 1, because the items
     * after index 1 shift down. With from=3, to=1, favorite=2, it becomes 3.
     */
    private void changeFavorite(int from, int to){
        if(from == favorite)
            favorite = to;
        else if (favorite > from && favorite <= to) {
            favorite --;
        }else if (favorite < from && favorite >= to) {
            favorite ++;
        }
    }

    private	Map	removeCity(int pos){
        return city_list.remove(pos);
    }

    private void insertCity(Map<String, String> map, int where){
        city_list.add(where, map);
    }

    /**
     * Lists the search results in a dialog; tapping one adds that city and closes the dialog.
     */
    private void showChooseCityDialog(final City[] citys){
        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.choose_city, null);
        ListView dialog_list = (ListView) ll.findViewById(R.id.list_choose_city);
        dialog_list.setAdapter(new TempCityAdapter(citys));
        Button dialog_cancel = (Button) ll.findViewById(R.id.dialog_cancel);
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(ll).show();
        dialog_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                addNewCity(citys[pos].cid, citys[pos].cname);
                dialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handler message codes; the row delete button uses the literal 10.
     */
    private final	int 	NO_DATA = 2;
    private final	int 	DOWNLOAD_SUCCESS = 1;
    private final 	int 	DOWNLOAD_START = 0;
    private final int NO_TEXT = 11;
    public CityPopWindow(Context ctx, ViewGroup vg){
        super(ctx, vg);

        // Runs before the adapter is created below, so the first layout already has the stored
        // cities and favorite.
        getStoredCity(ctx);

        // Search callbacks only post messages, so the dialog and toast work is done by `handler`
        // rather than by the agent.
        sInterface = new SearchCityInterface() {
            Message	msg;
            @Override
            public void downloadStart() {
                handler.sendEmptyMessage(DOWNLOAD_START);
            }

            @Override
            public void downloadEnd(City[] citys) {
                msg = new Message();
                msg.what = DOWNLOAD_SUCCESS;
                msg.obj = citys;
                handler.sendMessage(msg);
            }

            @Override
            public void downloadFail(String failInfo) {
                msg = new Message();
                msg.what = NO_DATA;
                msg.obj = failInfo;
                handler.sendMessage(msg);
            }
        };

        // Bound to the looper of the thread that constructs the window.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD_START:
                        pd = new ProgressDialog(mContext);
                        pd.setMessage("努力搜索中...");
                        pd.show();
                        break;
                    case NO_TEXT:

                        search_txt.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
                        Toast.makeText(mContext, "没有输入内容哦~", Toast.LENGTH_SHORT).show();
                        break;
                    case NO_DATA:
                        ToastWarning.showSting(mContext, (String)msg.obj);
                        // `pd` is only created on `DOWNLOAD_START`, so it can be null if a result
                        // arrives without a start message.
                        if (pd != null) {
                            pd.dismiss();
                        }
                        break;
                    case DOWNLOAD_SUCCESS:
                        showChooseCityDialog((City[])msg.obj);
                        if (pd != null) {
                            pd.dismiss();
                        }
                        break;
                    case 10:
                        // delete the city at position msg.arg1
                        Map removed = city_list.remove(msg.arg1);
                        deleteCity((String) removed.get(CITY_ID));
                        ((MyViewGroup)mvg).removeViewAtIndex(msg.arg1);
                        if (msg.arg1 == favorite) {
                            favorite = -1;
                        }else if (favorite > msg.arg1) {
                            --favorite;
                        }
                        refresh();
                        break;
                    default:
                        break;
                }
            }

        };

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout city_layout = (RelativeLayout)inflater.inflate(
                R.layout.city_manager, mvg, false);

        city_listview = (DraggableListView) city_layout.findViewById(R.id.grid_city);
        // `CityAdapter` reads `city_list` directly, so every change to the list must be followed
        // by `refresh()`.
        city_listview.setAdapter(new CityAdapter());
        city_listview.setDropListener(onDrop);
        city_listview.setRemoveListener(onRemove);
        city_listview.setOnItemClickListener(l_listview);

        search_btn = (Button) city_layout.findViewById(R.id.search);
        dismiss_btn = (ImageButton) city_layout.findViewById(R.id.dismiss_dialog);
        search_txt = (EditText) city_layout.findViewById(R.id.search_text);

        search_btn.setOnClickListener(l_pop);
        dismiss_btn.setOnClickListener(l_pop);
        initWindow(city_layout);
        Log.i(TAG, "init popwindow:"+hashCode());
    }

    /**
     * Binds `city_list` rows, each with a name, last-update text, a favorite checkbox and a delete
     * button.
     */
    private class CityAdapter extends BaseAdapter{

        private Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();

        public CityAdapter() {
            int count = city_list.size();
            for (int i = 0; i < count; i++) {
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
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.list_item, null);
                holder.cmain = (CheckBox) convertView.findViewById(R.id.main_city);
                holder.cname = (TextView) convertView.findViewById(R.id.city_name);
                holder.cweather = (ImageView) convertView.findViewById(R.id.city_feellike_pic);
                holder.clastupdate = (TextView) convertView.findViewById(R.id.city_lastupdate);
                holder.cdelete = (ImageButton) convertView.findViewById(R.id.city_delete);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Entries are built as `HashMap`s in `getStoredCity` and `addNewCity`, which this cast
            // depends on.
            final HashMap<String, String> map = (HashMap<String, String>) city_list.get(position);

            holder.cname.setText(map.get(CITY_NAME));
            // A city added through search has no update entry yet, so null is shown as empty text.
            holder.clastupdate.setText(map.get(UPDATE)==null?"":map.get(UPDATE));

            holder.cdelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 10;
                    // Listeners are rebuilt on every bind, so a recycled row always posts its
                    // current position.
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });

            // At most one row is checked. Checking a box moves `favorite` there, and `refresh`
            // redraws the other rows unchecked.
            holder.cmain.setChecked((position==favorite));
            holder.cmain.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(((CheckBox)v).isChecked()){
                        favorite = position;
                    }else{
                        favorite = -1;
                    }
                    refresh();
                    Log.i(TAG, "isClicked!!");
                }
            });
            return convertView;
        }

    }

    /**
     * Adapter for the search-result dialog, showing each candidate's `cname`; item ids are
     * positions.
     */
    private class TempCityAdapter extends BaseAdapter{

        private City[] citys;
        public TempCityAdapter(City[] citylist) {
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
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.text1, null);
            }
            ((TextView)convertView).setText(citys[position].cname);
            return convertView;
        }

    }

    public final class ViewHolder{
        public TextView  cname;
        public CheckBox cmain;
        public ImageView cweather;
        public TextView	clastupdate;
        public ImageButton cdelete;
    }

    /**
     * `changeFavorite` only uses the indexes, then the list entry and the page view are moved the
     * same way.
     */
    private DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            changeFavorite(from, to);
            insertCity(removeCity(from), to);
            ((MyViewGroup)mvg).bringChildTo(from, to);
            refresh();
        }
    };

    private RemoveListener onRemove = new RemoveListener() {
        @Override
        public void remove(int which) {
            // cities are removed through the delete button of each item
        }
    };

    /**
     * Deletes every stored row with this city id; the list and views are handled by the caller.
     */
    private	void	deleteCity(String id){
        mContext.getContentResolver().delete(DBColumn.CityInfo.CONTENT_URI,
                "city_id= ?", new String[] { id });
    }

    /**
     * The new city goes to index 0 in both the list and the view group. Its stored `show_order` is
     * set to the last index until `changeDBOrder` rewrites all orders on dismiss.
     */
    private	void	addNewCity(String cid, String cname){
        HashMap<String, String> map = new HashMap<String, String>(2);
        map.put(CITY_ID, cid);
        map.put(CITY_NAME, cname);
        city_list.add(0,map);
        ContentValues values = new ContentValues(2);
        values.put("city_name", cname);
        values.put("city_id", cid);
        values.put("show_order", city_list.size()-1);
        mContext.getContentResolver().insert(DBColumn.CityInfo.CONTENT_URI, values);
        // Because everything shifted right by one, the favorite index is incremented. A value of
        // -1 becomes 0, which makes the new city the favorite.
        ++favorite;
        refresh();
        addView(cid);
    }

    /**
     * Appends one map per stored row, in query order, and sets `favorite` to the index whose id
     * equals the saved favorite id. If no row matches, `favorite` stays unchanged.
     */
    public	void	getStoredCity(Context ctx){
        Cursor c = ctx.getContentResolver().query(DBColumn.CityInfo.CONTENT_URI, PROJECTION,
                null,null,null);
        String favoriteCityID;
        if(c != null && c.moveToFirst()){
            int	i = 0;
            favoriteCityID = Helper.getFavariteCity(mContext);
            Log.i(TAG, "favorite: "+favoriteCityID);
            do{
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(CITY_ID, c.getString(0));
                map.put(CITY_NAME,c.getString(1));
                map.put(WEATHER_LIKE,c.getString(2));
                map.put(TEMPERATURE, c.getString(3));
                map.put(UPDATE, c.getString(4));
                if(favoriteCityID.equals(map.get(CITY_ID))){
                    favorite = i;
                }
                city_list.add(map);
                i++;
            }while(c.moveToNext());
        }
        // Closes the cursor whether or not it had rows.
        if(c != null)
            c.close();
    }

    /**
     * Creates the weather page for `cid`, tagged with the id, at index 0 to match `addNewCity`'s
     * list insertion. It does nothing if `mvg` is null, and exceptions are only printed.
     */
    private void addView(String cid){
        MainView mv = new MainView(mContext, cid);
        mv.setTag(cid);
        try {
            if(mvg != null){
                ((MyViewGroup)mvg).addViewAtIndex(mv, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each city's current list index as its `show_order`, matched by city id. One update is
     * issued per city.
     */
    private void changeDBOrder(){
        ContentResolver mcr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        int count = city_list.size();
        for (int i = 0; i < count; i++) {
            values.put("show_order", i);
            mcr.update(DBColumn.CityInfo.CONTENT_URI, values, "city_id = ?",
                    new String[] { city_list.get(i).get(CITY_ID) });
        }
    }

    @Override
    public void onWindowDismiss() {
        super.onWindowDismiss();
        changeDBOrder();
        // Saves the favorite's id only when the index is in range. Otherwise the literal string
        // shown is saved.
        if(favorite >= 0 && favorite < city_list.size())
            Helper.saveFavoriteCity(mContext, city_list.get(favorite).get(CITY_ID));
        else
            Helper.saveFavoriteCity(mContext, "wrong");
    }

    @Override
    public void setAnimation() {
        setAnimationStyle(R.style.EditCityAnimation);
    }

}
