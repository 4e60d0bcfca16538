/*
 * Keeps one UDP socket, shared by the receiver thread and a short-lived thread per outgoing
 * packet, and creates or closes it only under the Network lock. The Handler is built with the
 * instance, so listeners run on the Looper of the thread that first called getInstance.
 * stopReceiveMonitor clears the thread field, then sends the quit packet. The sender then closes
 * the socket, so a blocked receive fails and its loop ends.
 */
package org.caldanor.android.notice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.util.LogUtil;

/**
 * UDP client of the push server (host and UDP port from ServerAddress). One datagram per packet:
 * a status packet is {DEVICE_STATE_CHANGE_FOR_SERVER, CLIENT_IQ|CLIENT_LOGIN|CLIENT_QUIT, device
 * id in UTF-8}; a message from the server is {SERVER_TO_DEVICE, text in UTF-8}, handed to the
 * listeners on the main thread. Sending and receiving run on their own threads.
 */
public class Network {

	private static Network instance;

	private final String TAG = "NetworkClass";

	private DatagramSocket datagramSocket;
	private ArrayList<OnMessageReceiveListener> listeners;
	private int bufferLength = 1024;
	private InetAddress ip;
	/**
	 * The receive loop runs only while this field points to its own thread, so clearing it stops
	 * the loop after the current receive.
	 */
	private volatile Thread receiveThread;
	/**
	 * One buffer serves every receive; new String copies the text out before the next receive
	 * overwrites it.
	 */
	private byte[] data;
	public static final byte CLIENT_IQ = 0X00;
	public static final byte CLIENT_LOGIN = 0X01;
	public static final byte CLIENT_QUIT = 0X02;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Iterates a copy so listeners may add or remove listeners during dispatch.
			for (OnMessageReceiveListener listener : new ArrayList<OnMessageReceiveListener>(listeners)) {
				listener.onMessageReceive((String) msg.obj);
			}
		}
	};

	public static Network getInstance() {
		if (instance == null) {
			instance = new Network();
		}
		return instance;
	}

	private Network() {
		listeners = new ArrayList<OnMessageReceiveListener>();
		data = new byte[bufferLength];
	}

	/**
	 * The lock covers only getting the socket, not the blocking receive, so sends are not held up
	 * by the receiver.
	 */
	private synchronized DatagramSocket getSocket() throws IOException {
		if (datagramSocket == null) {
			datagramSocket = new DatagramSocket();
		}
		return datagramSocket;
	}

	public void startReceiveMonitor() {
		if (receiveThread != null) {
			return;
		}
		receiveThread = new Thread() {
			@Override
			public void run() {
				while (receiveThread == this) {
					try {
						// A datagram longer than 1024 bytes is cut to the buffer length.
						DatagramPacket packet = new DatagramPacket(data, bufferLength);
						getSocket().receive(packet);
						// The text is every byte after the type byte, e.g. a 6-byte packet yields
						// 5 bytes of UTF-8.
						if (packet.getLength() > 0 && data[0] == MessageType.SERVER_TO_DEVICE) {
							handler.obtainMessage(0, new String(data, 1, packet.getLength() - 1, "UTF-8")).sendToTarget();
						}
					} catch (IOException e) {
						LogUtil.d(TAG, "receive: " + e);
					}
				}
			}
		};
		receiveThread.start();
	}

	public void sendStatusPkg(byte type) {
		byte[] id = DeviceParamters.getInstance().getDeviceId().getBytes();
		// e.g. device id "abc" gives the 5-byte packet {0x05, type, 'a', 'b', 'c'}.
		byte[] pkg = new byte[id.length + 2];
		pkg[0] = MessageType.DEVICE_STATE_CHANGE_FOR_SERVER;
		pkg[1] = type;
		System.arraycopy(id, 0, pkg, 2, id.length);
		sendPkg(pkg);
	}

	private void sendPkg(final byte[] data) {
		new Thread() {
			@Override
			public void run() {
				synchronized (Network.this) {
					try {
						ServerAddress address = ServerAddress.getInstance();
						// The host is resolved on each send, so a changed address applies to the
						// next packet.
						ip = InetAddress.getByName(address.getPushServiceServerAddress());
						getSocket().send(new DatagramPacket(data, data.length, ip, address.getPushServiceUdpPort()));
					} catch (IOException e) {
						LogUtil.d(TAG, "send: " + e);
					}
					// After the quit packet the socket is closed; the next packet opens a new one.
					if (data[1] == CLIENT_QUIT && datagramSocket != null) {
						datagramSocket.close();
						datagramSocket = null;
					}
				}
			}
		}.start();
	}

	public void stopReceiveMonitor() {
		if (receiveThread != null) {
			receiveThread = null;
			sendStatusPkg(CLIENT_QUIT);
		}
	}

	public void addOnMessageReceiveListener(OnMessageReceiveListener listener) {
		// A listener already present by equals is not added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeOnMessageReceiveListener(OnMessageReceiveListener listener) {
		listeners.remove(listener);
	}

	public void clearAllMessageReceiveListener() {
		listeners.clear();
	}
}
