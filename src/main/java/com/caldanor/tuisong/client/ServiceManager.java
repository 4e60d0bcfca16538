/*
 * Starts the push NotificationService and records the notification icon id under NOTIFICATION_ICON
 * in the private client_preferences file.
 */
package com.caldanor.tuisong.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldanor.tuisong.LogUtil;

/**
 * Starts the push client's NotificationService.
 */
public class ServiceManager {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ServiceManager.class);

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		// apply saves in the background, so the call returns before the value reaches disk.
		context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE)
				.edit().putInt("NOTIFICATION_ICON", iconId).apply();
	}

	public void startService() {
		try {
			// Only IllegalStateException is caught; it is logged and the app carries on without
			// push.
			context.startService(new Intent(context, NotificationService.class));
		} catch (IllegalStateException e) {
			// A process started in the background may not start services.
			Log.w(LOGTAG, "push service not started: " + e);
		}
	}

}
