/*
 * Manages wallpaper skins kept on the SD card. It picks a download URL by skin index and screen
 * height, stores the chosen file name and index in default SharedPreferences, and builds paths of
 * the form skin_root + (index + 10) + ".jpg". getSkinState reads those same file names back,
 * together with the stored name, to report each skin's state. The naming scheme shared by
 * savePreferTheme, getSavePath and getPreferThemeIndex must stay in step.
 */
package com.quasanix.iweather.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quasanix.iweather.Helper;
import com.quasanix.iweather.view.MyViewGroup;

import java.io.File;

public class TTheme{
	private static final String TAG = "TTheme";
	public static final String skin_root= "/sdcard/.quasanix/skin/";
	public static final String[] skin={"默认","静谧之夜","蓝の雨天","日落田野","动漫女孩","本地图片"};
    public static final String[] _960skin={
    	"http://st.vg/1c7ced/w9601.jpg",
    	"http://st.vg/3a8556/w9602.jpg",
    	"http://st.vg/fdd18b/w9603.jpg",
    	"http://st.vg/2ae4bb/w9604.jpg"
    	};
    public static final String[] _854skin={
    	"http://st.vg/a5eb85/w8541.jpg",
    	"http://st.vg/d947ff/w8542.jpg",
    	"http://st.vg/a5c095/w8543.jpg",
    	"http://st.vg/3b4751/w8544.jpg"
    	};
    public static final String[] _800skin={
    	"http://st.vg/093a3a/w8001.jpg",
    	"http://st.vg/d3c9e7/w8002.jpg",
    	"http://st.vg/61e318/w8003.jpg",
    	"http://st.vg/202749/w8004.jpg"
    	};
    public static final String[] _480skin={
    	"http://st.vg/8e259d/w4801.jpg",
    	"http://st.vg/906568/w4802.jpg",
    	"http://st.vg/55836b/w4803.jpg",
    	"http://st.vg/04b432/w4804.jpg"
    	};
    /**
     * Per-skin state codes returned in the array from getSkinState.
     */
    public static final byte TO_DOWNLOAD = 0;
    public static final byte TO_INSTALL = 1;
    public static final byte ALREADY_INSTALLED = 2;
    public static final int SKIN_NUMBER = 5;
	
	/**
	 * Only indexes 1 to 4 have URLs; anything else returns null. Heights above 854 use the 960
	 * list, 801 to 854 the 854 list, 481 to 800 the 800 list, and 480 or less the 480 list.
	 * Example: i=2 with height 854 returns _854skin[1].
	 */
	public static String getSkinUrl(int i){
		Log.i(TAG,"index is " + i);
		if (i<1|| i>4) {
			return null;
		}
		if(MyViewGroup.heigth>854){
			return _960skin[i-1];
		}
		if(MyViewGroup.heigth>800){
			return _854skin[i-1];
		}
    	if(MyViewGroup.heigth>480){
			return _800skin[i-1];
		}
		return _480skin[i-1];
	}
	
    /**
     * With no stored wallpaper the result is just the skin_root directory path.
     */
    public static String getPreferTheme(Context ctx){
    	StringBuilder https = new StringBuilder(skin_root);
    	https.append(PreferenceManager.getDefaultSharedPreferences(ctx).getString("wallpapper", ""));
    	return https.toString();
    }
    
    public static int getTTemeWallpapperIndex(Context ctx){
    	return PreferenceManager.getDefaultSharedPreferences(ctx).getInt("wallpapper_index", 0);
    }
    
    /**
     * Example: x=3 stores "13.jpg" and index 3. commit writes synchronously.
     */
    public static void savePreferTheme(Context ctx,int x){
    	StringBuilder sb = new StringBuilder();
    	sb.append(x+10).append(".jpg");
    	PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("wallpapper", sb.toString()).putInt("wallpapper_index", x).commit();
    }
    
    /**
     * Reads the index back from the stored name: "13.jpg".charAt(1) - '0' gives 3. This holds only
     * for x from 0 to 9, since x=10 stores "20.jpg" and yields 0.
     */
    private static int getPreferThemeIndex(Context ctx){
    	String https = PreferenceManager.getDefaultSharedPreferences(ctx).getString("wallpapper", "");
    	if("".equals(https)){
			return -1;
		}
    	// file names are "1x.jpg", the second digit is the skin index
    	return https.length() > 1 ? https.charAt(1)-'0' : -1;
    }
    
    /**
     * mkdirs also creates any missing parent directories. Its result is not checked.
     */
    public static void makeDonwloadPath(){
    	File f = new File(skin_root);
		if (!f.exists()) {
			f.mkdirs();
		}
    }
    
    /**
     * Uses the same naming as savePreferTheme, so a downloaded file is the one getSkinState looks
     * for.
     */
    public static String getSavePath(int i){
    	StringBuilder b = new StringBuilder();
    	b.append(skin_root).append(i+10).append(".jpg");
    	return b.toString();
    }
    
    /**  
     * @return 返回标识数组。1：已经下载，不是当前选中的 2：已经下载,并且是当前选中的。 0：没有下载，是网络皮肤  
     */   
    public static byte[] getSkinState(Context ctx) {
    	// Returns null when the SD card is not ready.
    	if(Helper.isSDReady()){
    		byte[] b = new byte[SKIN_NUMBER];
    		byte next = 1;
    		int index = getPreferThemeIndex(ctx);
    		// Slot 0, the built-in default, counts as selected unless a downloaded skin is the
    		// preferred one.
    		b[0] = ALREADY_INSTALLED;
    		for(int i=1 ; i<SKIN_NUMBER ; i++){
    			// Same directory as skin_root. Example: with 11.jpg and 13.jpg present and
    			// "13.jpg" stored, the result is [1,1,0,2,0].
    			File ff = new File("/sdcard/.quasanix/skin",(i+10)+".jpg");
    			if (ff.exists()) {
    				next = TO_INSTALL;
    				b[i] = next;
    				if(index==i){
    					next = ALREADY_INSTALLED;
    					b[i] = next;
    					b[0] = TO_INSTALL;
    				}
				}else{
					next = TO_DOWNLOAD;
					b[i] = next;
				}
    		}
    		
    		for(int i=0;i<b.length;i++){
    			Log.i(TAG, "status :"+b[i]);
    		}
    		return b;
		}
    	return null;
    }
}
