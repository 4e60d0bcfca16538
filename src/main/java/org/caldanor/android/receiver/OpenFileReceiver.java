/*
 * Handles the broadcast from DownloadService's completion notice. It takes the file_path extra,
 * asks OpenFileIntent for an intent to open that file, and starts it when one is returned.
 */
package org.caldanor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 打开下载后 文件的接收器
 * 
 */
public class OpenFileReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String filePath = intent.getStringExtra("file_path");
		Log.d(getClass().getSimpleName(), filePath);
		Intent openIntent = OpenFileIntent.getInstance().getFileIntent(filePath);
		if (openIntent != null) {
			context.startActivity(openIntent);
		}
	}

}
