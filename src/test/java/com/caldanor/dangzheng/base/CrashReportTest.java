/*
 * Checks what the app's crash handling does with an uncaught exception on a background thread. One
 * test checks that a report is stored before the earlier default handler runs. The other checks
 * that the report posted for a logged-in user carries the account but not the password. DeviceApp
 * installs a default handler ahead of the app's own onCreate, and both tests crash a thread and
 * then wait for it.
 */
package com.caldanor.dangzheng.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.yiyuan.YiYuanApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.caldanor.android.base.ServerAddress;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@After
	public void endWork() {
		App.endWork();
	}

	/** What the server had stored when the handler that was in place before the app's ran. */
	private static volatile String storedWhenDefaultRan;

	/** The app on a device, where the runtime's handler is in place before the app sets itself. */
	public static class DeviceApp extends YiYuanApplication {
		@Override
		public void onCreate() {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					// Captures the stored reports at the moment this earlier handler is reached;
					// the field is volatile because the crashing thread writes it and the test
					// thread reads it.
					storedWhenDefaultRan = stored();
				}
			});
			super.onCreate();
		}
	}

	@Test
	@Config(application = DeviceApp.class)
	public void anUncaughtExceptionIsReportedBeforeTheDefaultHandlerRuns() throws Exception {
		App.useStandInServer();
		// nanoTime makes the message unique, so finding it proves that this run's crash was
		// stored.
		final String mark = "crash " + System.nanoTime();
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException(mark);
			}
		});
		crashing.start();
		// join waits at most 10 seconds; if the handler never ran, the field stays null and
		// String.valueOf turns it into the text null, which fails the asserts.
		crashing.join(10000);
		String stored = String.valueOf(storedWhenDefaultRan);
		// Rows are tab-separated; a field reading android, the crash message and this test class
		// from the stack trace must all be present.
		assertTrue(stored, stored.contains("\tandroid\t"));
		// The message is stored followed by a literal backslash-n, not by a line break.
		assertTrue(stored.contains("\t" + mark + "\\n"));
		assertTrue(stored.contains("CrashReportTest"));
	}

	@Test
	@Config(application = DeviceApp.class)
	public void theReportOfALoggedInUserCarriesNoPassword() throws Exception {
		final StringBuilder sent = new StringBuilder();
		// Port 0 lets the system pick a free port, which is then written into the server address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			sent.append(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		ServerAddress.getInstance().setServerAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/server/");
		User user = new User();
		user.setAccount("zhangsan");
		user.setPassword("123456");
		UserManager.getInstance().setUser(user);
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		crashing.start();
		crashing.join(10000);
		server.stop(0);
		// The report must name the account in a userlogin attribute and contain the password
		// nowhere.
		assertTrue(sent.toString(), sent.toString().contains("userlogin=\"zhangsan\""));
		assertFalse(sent.toString().contains("123456"));
	}

	private static String stored() {
		try {
			File f = new File(App.store, "exceptions.tsv");
			// A missing file reads as the empty string.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
