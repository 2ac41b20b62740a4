package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * Stand-in for the feedback SDK: a plain dialog takes the feedback and logs it; no reply ever
 * comes, so there is nothing to notify of.
 */
public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "reply notification: " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见");
		new AlertDialog.Builder(context).setTitle("用户反馈").setView(text)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "feedback: " + text.getText());
					}
				}).setNegativeButton("取消", null).show();
	}
}
