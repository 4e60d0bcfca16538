package com.caldanor.tuisong.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.caldanor.tuisong.BroadcastUtil;
import com.caldanor.tuisong.LogUtil;
import com.caldanor.tuisong.notify.NotifyIQ;
import com.caldanor.tuisong.notify.NotifyReceiver;
import com.caldanor.tuisong.notify.TSPowerStateChangeReceiver;
import com.caldanor.tuisong.notify.XmppConnectReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;

/**
 * Keeps a TCP connection to the push server. On connect it sends one line
 * "pushServerId clientGroup deviceId"; each line the server sends back is one
 * message, handed to NotifyReceiver. When the connection fails or drops it
 * broadcasts ACTION_RECONNECT, which XmppConnectReceiver answers.
 */
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationService.class);

	/**
	 * Set in onCreate and cleared in onDestroy. The static reconnect reaches the service through
	 * it and does nothing while it is null.
	 */
	private static NotificationService running;

	private TSPowerStateChangeReceiver powerStateChangeReceiver;
	private Thread worker;
	private Socket socket;
	/**
	 * Volatile because receive reads it outside the lock after its worker has finished.
	 */
	private volatile boolean stopped;
	/** When the next try starts; a reconnect asked for during the wait can bring it forward. */
	private long connectAt;

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
		powerStateChangeReceiver = new TSPowerStateChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(powerStateChangeReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command asks for an immediate try. If a worker already exists, this only
		// brings its wait forward.
		connect(0);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(powerStateChangeReceiver);
		// Under the lock, so connect cannot start a worker once stopped is set. Closing the socket
		// ends a blocked connect or read, and the interrupt ends a wait.
		synchronized (this) {
			stopped = true;
			running = null;
			closeSocket();
			if (worker != null)
				worker.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Connects the running service after the delay, unless it is connected; a service waiting to
	 * try again tries at the earlier of the two times.
	 */
	public static void reconnect(long delay) {
		NotificationService service = running;
		if (service != null)
			service.connect(delay);
	}

	/**
	 * At most one worker exists at a time. While it does, a call only moves connectAt earlier and
	 * wakes it. A worker waiting until now+30 s tries at once after reconnect(0), but
	 * reconnect(60000) leaves the 30 s.
	 */
	private synchronized void connect(long delay) {
		if (stopped)
			return;
		long at = System.currentTimeMillis() + delay;
		if (worker != null) {
			connectAt = Math.min(connectAt, at);
			notifyAll();
			return;
		}
		connectAt = at;
		worker = new Thread() {
			@Override
			public void run() {
				receive();
			}
		};
		worker.start();
	}

	private void receive() {
		try {
			synchronized (this) {
				long wait;
				// Looped because wait can return early. The remaining time is recomputed after
				// each wake, and a stop ends the wait at once.
				while (!stopped && (wait = connectAt - System.currentTimeMillis()) > 0)
					wait(wait);
			}
			ServerAddress address = ServerAddress.getInstance();
			Socket s = new Socket();
			// The socket is published under the lock only when not stopped. onDestroy either sees
			// it and closes it, or this worker returns before connecting.
			synchronized (this) {
				if (stopped)
					return;
				socket = s;
			}
			// Connecting times out after 10000 ms. No read timeout is set, so readLine blocks
			// until a line arrives or the connection closes.
			s.connect(new InetSocketAddress(address.getPushServiceServerAddress(),
					address.getPushServiceServerPort()), 10000);
			s.setKeepAlive(true);
			Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			out.write(address.getPushServerId() + " " + address.getClientGroup()
					+ " " + DeviceParamters.getInstance().getDeviceId() + "\n");
			out.flush();
			// The backoff resets only after the greeting line is written, so a failure before that
			// still lengthens the next delay.
			XmppConnectReceiver.DelayTime.resetTimes();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					s.getInputStream(), "UTF-8"));
			String line;
			// null means the server closed the stream. Every line, even an empty one, becomes one
			// broadcast.
			while ((line = in.readLine()) != null) {
				Intent intent = new Intent(NotifyReceiver.ACTION_SHOW_NOTIFICATION);
				intent.setPackage(getPackageName());
				intent.putExtra("INTENT_IQ", new NotifyIQ(line));
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "push connection ended: " + e);
		} finally {
			// worker is cleared before the reconnect broadcast, so the connect that answers it
			// starts a new thread instead of only waking this one.
			synchronized (this) {
				closeSocket();
				worker = null;
			}
		}
		// The return taken when stopped before connecting skips this broadcast, because it leaves
		// the method after the finally block.
		if (!stopped)
			BroadcastUtil.sendBroadcast(this, XmppConnectReceiver.ACTION_RECONNECT);
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

}
