/*
 * Handles the repeating alarm that TSPowerStateChangeReceiver schedules while the screen is off.
 * For the ACTION_ALARM_NOTICE_TUISONG action, it first resets XmppConnectReceiver's delay counter
 * and then broadcasts the reconnect action through the application context.
 */
package com.caldanor.tuisong.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldanor.tuisong.BroadcastUtil;

public class TSAlarmNoticeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NoticeReceiver", "onReceive " + intent.getAction());

		if ("ACTION_ALARM_NOTICE_TUISONG".equals(intent.getAction())) {

			Log.d("NoticeReceiver", "onReceive " + intent.getAction());
			XmppConnectReceiver.DelayTime.resetTimes();
			BroadcastUtil.sendBroadcast(context.getApplicationContext(),
					XmppConnectReceiver.ACTION_RECONNECT);
		}
	}
}
