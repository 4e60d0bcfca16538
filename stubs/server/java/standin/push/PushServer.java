// Stand-in for the app's push server (the push host and port of BaseServerAddress), TCP and UDP.
package standin.push;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * TCP (tuisong NotificationService): the client's first line is "pushServerId clientGroup deviceId";
 * then each message is one line from the server. UDP (org.caldanor.android.notice.Network): the
 * device sends {5, 0 IQ|1 LOGIN|2 QUIT, deviceId}; a message is one datagram {2, text}. Text is UTF-8.
 * send() reaches the connected devices for which pushOn (the push switch) says yes.
 */
public class PushServer {

	private final ServerSocket tcp;
	private final DatagramSocket udp;
	private final Predicate<String> pushOn;
	private final Map<String, Socket> tcpClients = new ConcurrentHashMap<String, Socket>();
	private final Map<String, SocketAddress> udpClients = new ConcurrentHashMap<String, SocketAddress>();
	private volatile boolean stopped;

	private PushServer(int tcpPort, int udpPort, Predicate<String> pushOn) throws IOException {
		tcp = new ServerSocket(tcpPort);
		udp = new DatagramSocket(udpPort);
		this.pushOn = pushOn;
		thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		});
		thread(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		});
	}

	/** Every device has push on. */
	public static PushServer start(int tcpPort, int udpPort) throws IOException {
		return start(tcpPort, udpPort, new Predicate<String>() {
			@Override
			public boolean test(String device) {
				return true;
			}
		});
	}

	/** pushOn tells, by device id, whether the device has push on. Port 0: a free port. */
	public static PushServer start(int tcpPort, int udpPort, Predicate<String> pushOn) throws IOException {
		return new PushServer(tcpPort, udpPort, pushOn);
	}

	/**
	 * The push switch as the stand-in HTTP server (standin.server) keeps it: the last row of
	 * storeDir/push.tsv (token, ..., pushState) for the device; "0" is off, no row is on.
	 */
	public static Predicate<String> pushSwitch(final File storeDir) {
		return new Predicate<String>() {
			@Override
			public boolean test(String device) {
				File f = new File(storeDir, "push.tsv");
				String state = "1";
				try {
					List<String> lines = f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
					List<String> head = Arrays.asList((lines.isEmpty() ? "" : lines.get(0)).split("\t", -1));
					int t = head.indexOf("token"), p = head.indexOf("pushState");
					for (int i = 1; i < lines.size() && t >= 0 && p >= 0; i++) {
						String[] v = lines.get(i).split("\t", -1);
						if (Math.max(t, p) < v.length && device.equals(v[t]))
							state = v[p];
					}
				} catch (IOException e) {
					System.out.println("push: cannot read " + f + ": " + e);
				}
				return !"0".equals(state);
			}
		};
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	public int getUdpPort() {
		return udp.getLocalPort();
	}

	/** Device ids now connected over TCP or logged in over UDP. */
	public Set<String> getDevices() {
		Set<String> devices = new TreeSet<String>(tcpClients.keySet());
		devices.addAll(udpClients.keySet());
		return devices;
	}

	/** Sends the message (line breaks become spaces) to the devices with push on; returns how many got it. */
	public synchronized int send(String message) {
		String line = message.replace('\r', ' ').replace('\n', ' ');
		byte[] text = line.getBytes(StandardCharsets.UTF_8);
		int sent = 0;
		for (Map.Entry<String, Socket> c : tcpClients.entrySet()) {
			if (!pushOn.test(c.getKey()))
				continue;
			try {
				Writer out = new OutputStreamWriter(c.getValue().getOutputStream(), StandardCharsets.UTF_8);
				out.write(line + "\n");
				out.flush();
				sent++;
			} catch (IOException e) {
				tcpClients.remove(c.getKey(), c.getValue());
			}
		}
		byte[] pkg = new byte[text.length + 1];
		pkg[0] = 2;
		System.arraycopy(text, 0, pkg, 1, text.length);
		for (Map.Entry<String, SocketAddress> c : udpClients.entrySet()) {
			if (!pushOn.test(c.getKey()))
				continue;
			try {
				udp.send(new DatagramPacket(pkg, pkg.length, c.getValue()));
				sent++;
			} catch (IOException e) {
				udpClients.remove(c.getKey());
			}
		}
		return sent;
	}

	public void stop() {
		stopped = true;
		close(tcp);
		udp.close();
		for (Socket s : tcpClients.values())
			close(s);
		tcpClients.clear();
		udpClients.clear();
	}

	private void accept() {
		while (!stopped) {
			try {
				final Socket s = tcp.accept();
				thread(new Runnable() {
					@Override
					public void run() {
						serve(s);
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket s) {
		String device = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String[] hello = in.readLine().trim().split(" ", 3);
			device = hello[2];
			Socket old = tcpClients.put(device, s);
			if (old != null)
				close(old);
			System.out.println("push: tcp device " + device + " group " + hello[1] + " connected");
			while (in.readLine() != null) {
				// the client sends nothing more; end of stream is its leaving
			}
		} catch (IOException | RuntimeException e) {
			// dropped, or a first line that is not a registration
		}
		if (device != null && tcpClients.remove(device, s))
			System.out.println("push: tcp device " + device + " left");
		close(s);
	}

	private void receive() {
		byte[] buf = new byte[1024];
		while (!stopped) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				if (p.getLength() < 2 || buf[0] != 5)
					continue;
				String device = new String(buf, 2, p.getLength() - 2, StandardCharsets.UTF_8);
				if (buf[1] == 2) {
					udpClients.remove(device);
					System.out.println("push: udp device " + device + " left");
				} else if (udpClients.put(device, p.getSocketAddress()) == null) {
					System.out.println("push: udp device " + device + " logged in");
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "push-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Args: [tcpPort (6666)] [udpPort (tcpPort)] [the HTTP stand-in's store dir (target/standin-store)].
	 * Each line read from stdin is sent as one message.
	 */
	public static void main(String[] args) throws IOException {
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 6666;
		int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : tcpPort;
		File store = new File(args.length > 2 ? args[2] : "target/standin-store");
		PushServer server = start(tcpPort, udpPort, pushSwitch(store));
		System.out.println("push: tcp " + server.getTcpPort() + ", udp " + server.getUdpPort() + "; one message per line");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.trim().isEmpty())
				System.out.println("push: sent to " + server.send(line) + " device(s)");
		}
		server.stop();
	}
}
