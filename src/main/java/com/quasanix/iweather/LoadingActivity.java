/*
 * Shows the loading layout, then at once starts WeatherForecast and finishes, so this activity
 * never stays on the back stack. The intent is kept in a field so the update dialog can reuse it.
 */
package com.quasanix.iweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

public class LoadingActivity extends Activity {
    private ProgressBar pb;
    private Intent in;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        in=new Intent(this,WeatherForecast.class);
        pb=(ProgressBar)findViewById(R.id.load_bar);
        
        startActivity(in);
        finish();
    }
    /**
     * Both buttons do the same thing: they start WeatherForecast through the stored intent and
     * close this activity, so the choice changes nothing that follows.
     */
    public void showUpdateDialog(){
    	new AlertDialog.Builder(this).setTitle(" 软件更新")
		.setMessage("当前最新版本，是否更新 ？")
		.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(in);
				finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(in);
				finish();
			}
		}).show();

    }

}
