package org.caldanor.android.notice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Singleton whose methods have empty bodies; calling them sends and receives nothing.
 */
public class Network {

	private static Network instance;

	private final String TAG = "NetworkClass";

	private DatagramSocket datagramSocket;
	private ArrayList<OnMessageReceiveListener> listeners;
	private int bufferLength = 1024;
	private InetAddress ip;
	private Thread receiveThread;
	private byte[] data;
	public static final byte CLIENT_IQ = 0X00;
	public static final byte CLIENT_LOGIN = 0X01;
	public static final byte CLIENT_QUIT = 0X02;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Lazy creation without synchronization, so concurrent first calls can build two instances.
	 */
	public static Network getInstance() {
		if (instance == null) {
			instance = new Network();
		}
		return instance;
	}

	private Network() {
	}

	public void startReceiveMonitor() {
	}

	public void sendStatusPkg(byte type) {
	}

	private void sendPkg(final byte[] data) {
	}

	public void stopReceiveMonitor() {
	}

	public void addOnMessageReceiveListener(OnMessageReceiveListener listener) {
	}

	public void removeOnMessageReceiveListener(OnMessageReceiveListener listener) {
	}

	public void clearAllMessageReceiveListener() {
	}
}
