/*
 * Shows a centred popup that lists the app's skins, each row with a thumbnail, a description and
 * one action button whose label follows that skin's entry in status. A button click goes to
 * doOnClick: a skin that isn't downloaded starts a ThemeDownloadAgent, and a downloaded skin
 * becomes the one in use, is saved and is passed to the ThemeChangeListener. Download callbacks
 * become numbered messages for handler, which drives the progress dialog, updates status and
 * refreshes the list. One instance is shared through getInstances until dismissWindow clears it.
 */
package com.quasanix.iweather.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanix.iweather.Helper;
import com.quasanix.iweather.R;
import com.quasanix.iweather.ToastWarning;
import com.quasanix.iweather.data.TTheme;
import com.quasanix.iweather.net.FileDownloadListener;
import com.quasanix.iweather.net.ThemeChangeListener;
import com.quasanix.iweather.net.ThemeDownloadAgent;

public class SkinPopupWindow extends CustomerPopupWindow {

	/**
	 * Shared instance, built lazily by getInstances and cleared by dismissWindow so the next call
	 * rebuilds it and rereads the saved skin state.
	 */
	private static SkinPopupWindow popupWindow=null;
	private ListView mlist;
	/**
	 * Set only when the instance is first built, from the ViewGroup argument, so that ViewGroup
	 * must implement ThemeChangeListener or the cast throws.
	 */
	private static ThemeChangeListener listener;
	// 0 = not downloaded, 1 = downloaded, 2 = in use
	public byte[] status=new byte[]{2,0,0,0,0};
	
	private SkinPopupWindow(Context ctx,ViewGroup vg) {
		super(ctx,vg);
		//判断状态
		byte[] temp=TTheme.getSkinState(ctx);
		//如果没有保存的状态则默认为current
		if(temp!=null) {
			status=temp;
			for(int i=0;i<status.length;i++) {
				Log.i("skin window", "status :"+status[i]);
			}
		}
		
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout skin_layout = (RelativeLayout) factory.inflate(
				R.layout.skin_manager, null, false);
		mlist = (ListView) skin_layout.findViewById(R.id.skin_list);
		mlist.setAdapter(new SkinAdapter());
		this.initWindow(skin_layout);
	}

	/**
	 * ctx and vg are used only on the call that builds the instance; later calls ignore them and
	 * return the existing window.
	 */
	public static SkinPopupWindow getInstances(Context ctx,ViewGroup vg) {
		if (popupWindow == null) {
			popupWindow = new SkinPopupWindow(ctx,vg);
			listener=(ThemeChangeListener)vg;
		}
		return popupWindow;
	}

	/**
	 * When already showing, the window is dismissed and shown again at the centre of mvg.
	 */
	public void showSkinManager() {
		if (this.isShowing()){
			this.dismiss();
			this.showAtLocation(mvg, Gravity.CENTER, 0, 0);
		}
		else{
			this.showAtLocation(mvg, Gravity.CENTER, 0, 0);
		}
	
	}

	public static void dismissWindow() {
		if (popupWindow != null){
			popupWindow.dismiss();
		}
			
		popupWindow = null;
	}

	private class SkinAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TTheme.SKIN_NUMBER;
		}

		@Override
		public Object getItem(int position) {
			return TTheme.skin[position];
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout ll = null;
			ViewHolder holder;
			// A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses the tagged holder.
			if (convertView == null) {
				holder = new ViewHolder();
				ll = (RelativeLayout) LayoutInflater.from(mContext).inflate(
						R.layout.list_item_skin, null);
				holder.iv = (ImageView) ll.findViewById(R.id.skin_thumble);
				holder.btn = (Button) ll.findViewById(R.id.skin_btn);
				holder.tv=(TextView)ll.findViewById(R.id.skin_description);
				ll.setTag(holder);
				convertView = ll;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final int pos=position;
			// The click listener is replaced on every bind so a recycled row's button acts on its
			// current position, not the one it was first built for.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					doOnClick(pos);
				}
			});
			// Thumbnail ids are found by offset from thumble0, so the drawables must have
			// consecutive resource ids; position 2 gives thumble0 + 2.
			holder.iv.setImageResource(R.drawable.thumble0 + position);
			holder.tv.setText(TTheme.skin[position]);
			if(status[position]==0)  {
				holder.btn.setText("下载");
			} else if(status[position]==1) {
				holder.btn.setText("使用");
			} else {
				holder.btn.setText("已使用");
			}
			return convertView;
		}

	}

	private ProgressDialog mProgressDialog;
	
	public void showDownloadDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("主题下载中");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setButton("取消",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				ThemeDownloadAgent.endTask();
			}});
		mProgressDialog.show();
	}
	
	/**
	 * Download callbacks only post messages to handler, so the dialog and list are changed on the
	 * handler's thread, not the download thread.
	 */
	private FileDownloadListener listener_donwload=new FileDownloadListener() {
		Message msg;
		
		@Override
		public void onTaskStart(int position) {
			handler.sendEmptyMessage(0);
		}
		
		@Override
		public void onProgressChanged(int progress) {
			if(msg!=null)  {
				msg=null;
			}
			// A fresh Message is built for each send because a sent Message cannot be posted again
			// while it is queued.
			msg=new Message();
			msg.what=1;
			msg.arg1=progress;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onTaskEnd(int position) {
			if(msg!=null) {
				msg=null;
			}
			msg=new Message();
			msg.what=2;
			// arg1 carries the skin position so the handler can mark that entry downloaded.
			msg.arg1=position;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onTaskFail(String msg) {
			if(this.msg!=null)  {
				this.msg=null;
			}
			this.msg=new Message();
			this.msg.what=3;
			this.msg.obj=msg;
			handler.sendMessage(this.msg);
		}
	};
	
	/**
	 * With status {2,1,0,0,0}, clicking row 1 demotes row 0 to 1 and makes row 1 the one in use,
	 * giving {1,2,0,0,0}; clicking row 2 starts its download instead.
	 */
	private void  doOnClick(int position) {
		if(status[position]==0) {
			//下载
			if(!Helper.isSDReady()) {
				// Both the download and the switch need the SD card, so message 4 shows a no-SD
				// warning instead.
				handler.sendEmptyMessage(4);
			} else {
				ThemeDownloadAgent tda=new ThemeDownloadAgent(mContext,position);
				tda.registFileDownloadListener(listener_donwload);
				tda.start();
			}
		} else if(status[position]==1) {
			//使用
			if(!Helper.isSDReady()) {
				handler.sendEmptyMessage(4);
			} else {
				for(int i=0;i<TTheme.SKIN_NUMBER;i++) {
					if(status[i]==2) {
						status[i]=1;
						break;
					}
				}
				status[position]=2;
				TTheme.savePreferTheme(mContext, position);
				getRefresh();
				if(listener!=null) {
					listener.onThemeChanged(position);
				} else {
					return;
				}
			}
		} else {
			Toast.makeText(mContext,"已经使用了……", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Saves the first skin whose status is 2 as the preferred theme when the window is dismissed.
	 */
	@Override
	public void onWindowDismiss() {
		for(int i=0;i<status.length;i++) {
			if(status[i]==2) {
				TTheme.savePreferTheme(mContext,i);
				break;
			}
		}
	}
	
	/**
	 * Rebinds the rows so button labels match the current status.
	 */
	public void getRefresh () {
		((BaseAdapter)mlist.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Message codes: 0 opens the progress dialog, 1 sets progress from arg1, 2 ends a download, 3
	 * reports a failure, 4 warns that there is no SD card.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				showDownloadDialog();
				break;
			case 1:
				if(mProgressDialog!=null)  {
					mProgressDialog.setProgress(msg.arg1);
				}
				break;
			case 2:
				if(mProgressDialog!=null)  {
					mProgressDialog.dismiss();
				}
				// A finished skin becomes downloaded (1), not in use; the user still has to press
				// its button to apply it.
				status[msg.arg1]=1;
				getRefresh();
				break;
			case 3:
				if(mProgressDialog!=null)  {
					mProgressDialog.dismiss();
				}
				
				// obj holds the failure text passed to onTaskFail.
				ToastWarning.showSting(mContext, (String)msg.obj);
				break;
			case 4:
				ToastWarning.showNoSD(mContext);
				break;
			default:
				break;
			}
		}
	};
	
	
	public class ViewHolder {
		public Button btn;
		public ImageView iv;
		public TextView tv;
	}
}
