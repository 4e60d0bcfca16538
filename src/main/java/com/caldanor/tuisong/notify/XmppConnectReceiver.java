package com.caldanor.tuisong.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.caldanor.tuisong.LogUtil;
import com.caldanor.tuisong.client.NotificationService;

/**
 * Reconnects the push connection on ACTION_RECONNECT, waiting longer after each failed try.
 */
public class XmppConnectReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(XmppConnectReceiver.class);

	/**
	 * Receivers match this exact string. The sender uses this constant, so the two stay in step.
	 */
	public static final String ACTION_RECONNECT = "org.androidpn.client.ANDROIDPN_ACTION_RECONNECT";

	public static class DelayTime {

		private static int times = 0;

		public static synchronized void resetTimes() {
			times = 0;
		}

		/**
		 * 0 s first, then 10 s longer for each try since the last reset, at most 5 minutes.
		 */
		static synchronized long next() {
			// times is read before it grows. After a reset the calls give 0, 10000, 20000 ms and
			// so on, and from the 31st call on 300000 ms.
			return Math.min(times++, 30) * 10000L;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECONNECT.equals(intent.getAction())) {
			long delay = DelayTime.next();
			Log.d(LOGTAG, "reconnect in " + delay + " ms");
			// With no service running nothing happens, but the count has still advanced.
			NotificationService.reconnect(delay);
		}
	}
}
