/*
 * Ties a repeating wake-up alarm to the screen state. Screen off schedules TSAlarmNoticeReceiver
 * to fire at once and then at a fixed interval. Screen on resets the reconnect delay counter and
 * cancels that alarm. Both branches build the same target class, action and request code 0, so the
 * PendingIntent made on screen on matches the scheduled one, which lets cancel find it.
 */
package com.caldanor.tuisong.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.caldanor.tuisong.client.NotificationService;

public class TSPowerStateChangeReceiver extends BroadcastReceiver {
	private final String TAG = "PowerStateChangeReceiver";

	private NotificationService notificationService;

	public TSPowerStateChangeReceiver(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, intent.getAction());

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			Log.d(TAG, "ACTION_SCREEN_OFF");
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"client_preferences", Context.MODE_PRIVATE);
			// The interval is in minutes and defaults to 10. For example, 10 gives 1*60*1000*10 =
			// 600000 ms between alarms.
			int interval = sharedPreferences.getInt("INTERVAL_TIME", 10);

			Log.d(TAG, "the time for alarm service is : " + interval);
			Intent alarmIntent = new Intent(context.getApplicationContext(),
					TSAlarmNoticeReceiver.class);
			alarmIntent.setAction("ACTION_ALARM_NOTICE_TUISONG");
			// FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this intent before a new
			// one is made for the schedule.
			PendingIntent sender = PendingIntent.getBroadcast(
					context.getApplicationContext(), 0, alarmIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The start time is the current elapsed realtime, so the first alarm fires right away.
			// ELAPSED_REALTIME_WAKEUP wakes the device for each alarm.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), 1 * 60 * 1000 * interval,
					sender);

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			Log.d(TAG, "ACTION_SCREEN_ON");
			XmppConnectReceiver.DelayTime.resetTimes();
			Intent alarmIntent = new Intent(context.getApplicationContext(),
					TSAlarmNoticeReceiver.class);
			alarmIntent.setAction("ACTION_ALARM_NOTICE_TUISONG");

			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);

		}
	}

}
