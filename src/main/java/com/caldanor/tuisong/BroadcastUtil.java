package com.caldanor.tuisong;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {

	/**
	 * Sends the action to this app's own receivers.
	 */
	public static void sendBroadcast(Context context, String action) {
		Intent intent = new Intent(action);
		// Limiting the intent to this package keeps receivers in other apps from getting it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

}
