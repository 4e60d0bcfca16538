/*
 * Tests the push client against a PushServer started per test, with the app's other server set up
 * through App.useStandInServer. Before each test the server's ports go into app_config, and @After
 * ends the work, destroys every service the test built and stops the server. Tests build the
 * services the app asked to start from the intents Robolectric recorded, then drive the server
 * with send and read back notifications, sounds, the news tables, the data folder and push.tsv.
 * Most tests first wait until the server lists this device's id.
 */
package com.caldanor.tuisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.notification.NoticeService;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.settings.SettingsActivity;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.tuisong.client.NotificationService;
import com.caldanor.tuisong.notify.XmppConnectReceiver;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.util.MediaPlayerHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Used by news() and checked both in the notification text and on the article screen.
	 */
	private static final String TITLE = "本县召开年度经济工作会议";

	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private Application app;
	private String host;
	private PushServer push;

	@Before
	public void startServers() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Dropping "server/" from the URL App.useStandInServer returns gives the base that news()
		// builds the article URL on.
		host = App.useStandInServer().replace("server/", "");
		// Port 0 lets the system choose free TCP and UDP ports, read back with getTcpPort and
		// getUdpPort.
		push = PushServer.start(0, 0, PushServer.pushSwitch(App.store));
		// The app is given the chosen ports through the push_port and push_udp_port keys of
		// app_config.
		app.getSharedPreferences("app_config", 0).edit().putInt("push_port", push.getTcpPort())
				.putInt("push_udp_port", push.getUdpPort()).commit();
		// Resets the times kept in XmppConnectReceiver.DelayTime, on which the retry waits of the
		// last test depend.
		XmppConnectReceiver.DelayTime.resetTimes();
	}

	@After
	public void stopServers() {
		App.endWork();
		for (ServiceController<?> s : services) {
			s.destroy();
		}
		push.stop();
	}

	@Test
	public void pushedNewsShowsANotificationWithSoundAndTappingItOpensTheArticle() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Gives every source a 1000 ms duration and no preparation delay, so players the app
		// creates can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Collects the shadow of each player the app creates, so the sound resource and the
		// player's state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MediaPlayerHelper.clear();
		connectAsTheAppStartsIt();
		// send returns the number of devices the message went to: this one.
		assertEquals(1, push.send(news()));
		assertTrue(App.waitUntil(() -> shown().size() == 1));
		Notification n = shown().get(0);
		assertEquals(TITLE, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.raw.message1, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// Sending the content intent does what a tap on the notification does.
		n.contentIntent.send();
		Activity article = App.follow();
		assertTrue(article instanceof NewsWebViewActivity);
		assertTrue(App.texts(article).contains(TITLE));
		final WebView web = (WebView) article.findViewById(R.id.webview);
		assertTrue(App.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
		// The web view's last URL is a file URI; the page is read from disk to check it holds the
		// article's text.
		String page = new String(Files.readAllBytes(new File(URI.create(shadowOf(web).getLastLoadedUrl())).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(page, page.contains("会议强调，要稳住工业基本盘"));
	}

	@Test
	public void clearMessageOverUdpEmptiesTheNewsCacheAndOneWithoutTypeDoesNothing() throws Exception {
		// Seeds a row with id n01 in both news and top_news and a cached page for it under the
		// data folder, for the clear message to remove.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("id", "n01");
		db.insert("news", null, row);
		db.insert("top_news", null, row);
		File cached = new File(DeviceParamters.getInstance().getDataFolder(), "WebViewCache/n01.html");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), "<p>x</p>".getBytes(StandardCharsets.UTF_8));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.idle(0);
		Intent started = shadowOf(app).getNextStartedService();
		// Skips other services started by the broadcast until NoticeService's intent is found.
		while (!NoticeService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		services.add(Robolectric.buildService(NoticeService.class, started).create().startCommand(0, 1));
		assertTrue(App.waitUntil(() -> push.getDevices().contains(device())));
		// A message with no type shows nothing: after it and the news message there is one
		// notification, the two seeded rows remain and the cached page is still there.
		push.send("<msg title=\"无类型\" releasesID=\"n02\"/>");
		push.send(news());
		assertTrue(App.waitUntil(() -> shown().size() == 1));
		assertEquals(2, rows("news") + rows("top_news"));
		assertTrue(cached.exists());

		// Type 1 empties both tables and removes the whole data folder; the notification already
		// shown stays.
		push.send("<msg type=\"1\"/>");
		assertTrue(App.waitUntil(() -> rows("news") + rows("top_news") == 0));
		assertFalse(new File(DeviceParamters.getInstance().getDataFolder()).exists());
		assertEquals(1, shown().size());
	}

	@Test
	public void onADeviceWithNoMobileRadioAWifiConnectionStartsTheNoticeService() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.idle(0);
		Intent started = shadowOf(app).getNextStartedService();
		// The null check ends the loop when no more services were started, so assertNotNull then
		// fails.
		while (started != null && !NoticeService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
	}

	@Test
	public void pushSwitchOffInSettingsMeansTheServerSendsThisDeviceNothing() throws Exception {
		connectAsTheAppStartsIt();
		SettingsActivity settings = App.launch(SettingsActivity.class, null);
		CheckBox pushOn = (CheckBox) settings.findViewById(R.id.tuisong_check);
		assertTrue(pushOn.isChecked());
		pushOn.performClick();
		final File choices = new File(App.store, "push.tsv");
		// Turning the switch off writes a line beginning with this device's id and a tab into
		// push.tsv under App.store; send then reaches no device.
		assertTrue(App.waitUntil(() -> choices.exists() && read(choices).contains(device() + "\t")));
		assertEquals(0, push.send(news()));
	}

	@Test
	public void theClientReconnectsWhenTheServerDropsTheConnection() throws Exception {
		connectAsTheAppStartsIt();
		int port = push.getTcpPort();
		push.stop();
		PushServer restarted = null;
		// The old port may still be held after stop, so binding it is retried up to 100 times, 20
		// ms apart, about two seconds in all.
		for (int i = 0; restarted == null; i++) {
			try {
				restarted = PushServer.start(port, 0, PushServer.pushSwitch(App.store));
			} catch (BindException portNotYetFree) {
				assertTrue(i < 100);
				Thread.sleep(20);
			}
		}
		push = restarted;
		// The client must find the restarted server by itself before it receives news again.
		assertTrue(App.waitUntil(() -> push.getDevices().contains(device())));
		assertEquals(1, push.send(news()));
		assertTrue(App.waitUntil(() -> shown().size() == 1));
	}

	@Test
	public void withTheScreenOffTheAlarmBringsForwardTheTryThatAFailedClientWaitsFor() throws Exception {
		int port = push.getTcpPort();
		// Stopping the server before the service is built makes the client's first connects be
		// refused.
		push.stop();
		Intent started = shadowOf(app).getNextStartedService();
		services.add(Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1));
		// refused twice: the second retry waits ten seconds
		App.settle(1000);
		push = PushServer.start(port, 0, PushServer.pushSwitch(App.store));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		App.idle(0);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		long start = System.currentTimeMillis();
		// Firing the alarm scheduled after the screen-off broadcast must reconnect within 5
		// seconds, well before the ten-second retry.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		assertTrue(App.waitUntil(() -> push.getDevices().contains(device())));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	/** Builds the push service the app started when it was created, and waits until the server has the device. */
	private void connectAsTheAppStartsIt() {
		// The first service the app started on creation must be NotificationService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		services.add(Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1));
		assertTrue(App.waitUntil(() -> push.getDevices().contains(device())));
	}

	/**
	 * A type 0 message: news with id n01, counts of zero and an article URL on the host from
	 * startServers.
	 */
	private String news() {
		return "<msg type=\"0\" releasesID=\"n01\" title=\"" + TITLE + "\" upCount=\"0\" downCount=\"0\" readCount=\"0\" url=\""
				+ host + "pages/article?id=n01\"/>";
	}

	/**
	 * The id the server lists for this device once it connects.
	 */
	private static String device() {
		return DeviceParamters.getInstance().getDeviceId();
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static long rows(String table) {
		return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), table);
	}

	/**
	 * Returns the file as UTF-8 text, or an empty string when it cannot be read, including before
	 * it exists.
	 */
	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
