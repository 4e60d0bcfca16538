/*
 * Keeps the push channel alive while the app runs. On creation it registers itself as a message
 * listener on the Network singleton, starts the receive monitor and registers the connectivity and
 * screen-state receivers. Each start request sends a CLIENT_LOGIN packet. Each incoming message
 * goes to a new Notice. onDestroy undoes the registrations.
 */
package com.caldanor.dangzheng.notification;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import org.caldanor.android.notice.Network;
import org.caldanor.android.notice.OnMessageReceiveListener;
import org.caldanor.android.util.LogUtil;

public class NoticeService extends Service implements OnMessageReceiveListener {
	private final String TAG = "NoticeService";
	private NetworkChangeReceiver networkChangeReceiver;
	private PowerStateChangeReceiver powerStateChangeReceiver;
	private NoticeBinder binder = new NoticeBinder();

	public class NoticeBinder extends Binder {
		public NoticeService getService() {
			return NoticeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Network.getInstance().addOnMessageReceiveListener(this);
		Network.getInstance().startReceiveMonitor();
		LogUtil.d(TAG, "onCreate");
		networkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Screen on/off broadcasts reach only receivers registered at run time, so both receivers
		// live only as long as this service.
		registerReceiver(networkChangeReceiver, networkFilter);

		powerStateChangeReceiver = new PowerStateChangeReceiver();
		IntentFilter powerFilter = new IntentFilter();
		powerFilter.addAction(Intent.ACTION_SCREEN_ON);
		powerFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(powerStateChangeReceiver, powerFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "onStartCommand");
		// Runs on every startService call, including those from NetworkChangeReceiver and
		// PowerStateChangeReceiver, so each call sends a fresh login packet.
		Network.getInstance().sendStatusPkg(Network.CLIENT_LOGIN);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Network.getInstance().stopReceiveMonitor();
		Network.getInstance().removeOnMessageReceiveListener(this);
		// Each receiver must be unregistered exactly once; a second unregister of the same
		// receiver throws IllegalArgumentException.
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(powerStateChangeReceiver);
		Network.getInstance().stopReceiveMonitor();
		LogUtil.d(TAG, "onDestroy");
	}

	@Override
	public void onMessageReceive(String data) {
		LogUtil.d(TAG, data);
		Notice notice = new Notice();
		notice.onNotice(data, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
