package com.caldanor.dangzheng.robolectric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.caldanor.android.base.ServerAddress;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric as Android would: it starts each activity the app asks for, lets
 * the app's network work finish against the stand-in server, and reads or photographs the screen.
 */
public final class App {

	/**
	 * This is kept for the JVM, so every test that asks for it shares one server and one store.
	 */
	private static StandInServer server;
	/** Where the stand-in server keeps what the app sends. */
	public static File store;

	private App() {
	}

	/** Starts the stand-in server once for this JVM and points the app's base_url at it. */
	public static String useStandInServer() throws IOException {
		if (server == null) {
			// The temp folder is made once per server start. What the app sends piles up there
			// across the tests that share it.
			store = Files.createTempDirectory("standin-store").toFile();
			// Port 0 lets the system pick a free port.
			server = StandInServer.start(0, new File("stubs/server/data"), store);
		}
		return pointAt("http://127.0.0.1:" + server.getPort() + "/");
	}

	/** Points the app at a port where nothing listens. */
	public static void useNoServer() {
		pointAt("http://127.0.0.1:9/");
	}

	/** The app's settings for its server, the weather service and the push server, all on this machine. */
	private static String pointAt(String url) {
		RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit().putString("weather_url", url)
				.putString("push_host", "127.0.0.1").putInt("push_port", 9).commit();
		ServerAddress.getInstance().setServerAddress(url + "server/");
		return url + "server/";
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup runs create, start, resume and makes the activity visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity that the app starts within ten seconds, created and shown, or null. */
	public static Activity follow() throws ClassNotFoundException {
		// Peek first so the wait doesn't use up the intent, then get takes it. An intent without a
		// component, such as a chooser, gives null.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(cls, next);
	}

	/** Lets time pass on the main looper. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app run, its clock and its background work, until the condition holds, at most ten seconds. */
	public static boolean waitUntil(BooleanSupplier condition) {
		// The limit is wall-clock time. Each round moves the looper clock 50 ms and sleeps 20 ms
		// so background threads can post their replies.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle(50);
			if (condition.getAsBoolean()) {
				return true;
			}
			pause();
		}
		return false;
	}

	/** Lets the app run for a while, its clock and its background work. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle(50);
			pause();
		}
	}

	/**
	 * Lets the requests that a test left under way end and their replies be handled on its own
	 * screens and database, so that none reaches the next test; at most ten seconds.
	 */
	public static void endWork() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		// The loop ends only when no request runs or waits and the main looper has nothing due, or
		// after ten seconds.
		while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end) {
			// This runs what the replies posted now, on this test's screens.
			shadowOf(Looper.getMainLooper()).idle();
			pause();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The texts of the shown TextViews under a view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden subtrees (INVISIBLE or GONE) add nothing, so stale text that is only hidden never
		// shows up.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Prints what the activity shows and saves a picture of it under target/screens. */
	public static void show(Activity activity, String name) throws IOException {
		System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
		if (activity.getTitle() != null) {
			System.out.println("[title] " + activity.getTitle());
		}
		System.out.print(texts(activity));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		if (activity.isFinishing()) {
			System.out.println("[finished]");
		}
		View decor = activity.getWindow().getDecorView();
		// A view not yet laid out has no size; in that case only the text is printed.
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}
}
