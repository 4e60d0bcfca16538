/*
 * Tests how the app starts, driven through the App helper: each test chooses its server with
 * App.useStandInServer or App.useNoServer, launches an activity, takes the activities it starts
 * with App.follow and polls conditions with App.waitUntil. It covers the first run through the
 * guide to home and a later run straight home. It also covers the guide's saved state and
 * teardown, the device info sent from a Wi-Fi-only device with a location fix, and home giving up
 * when no server answers.
 */
package com.caldanor.dangzheng.yiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.guide.GuideActivity;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.robolectric.App;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void endWork() {
		App.endWork();
	}

	@Test
	public void firstRunShowsTheGuideThenHomeAndALaterRunGoesHome() throws Exception {
		App.useStandInServer();
		App.launch(YiYuanWelcomActivity.class, null);
		final Activity guide = App.follow();
		assertTrue(guide instanceof GuideActivity);
		// The guide carries the class to open after it as the serializable extra home_activity.
		assertEquals(LRHomeActivity.class, guide.getIntent().getSerializableExtra("home_activity"));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.animation_view_pager);
		// Moves to pages 1, 2 and 3 with the smooth scroll, idling 300 ms for each; no button is
		// pressed, yet the guide is expected to finish once the last page is reached.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page, true);
			App.idle(300);
		}
		assertTrue(App.waitUntil(() -> guide.isFinishing()));
		Activity home = App.follow();
		assertTrue(home instanceof LRHomeActivity);
		// Polls home's texts until they include 要闻.
		assertTrue(App.waitUntil(() -> App.texts(home).contains("要闻")));

		// A second launch within the same test is a later run: what the first run left makes it go
		// straight home, skipping the guide.
		App.launch(YiYuanWelcomActivity.class, null);
		assertTrue(App.follow() instanceof LRHomeActivity);
	}

	@Test
	public void theGuideRestoredOnItsThirdPageStartsAgainAndLeadsHome() throws Exception {
		App.useStandInServer();
		Intent intent = new Intent().putExtra("home_activity", LRHomeActivity.class);
		// The first guide is set up, moved to page index 2 and its state saved; a second guide is
		// then built from that Bundle.
		ActivityController<GuideActivity> before = Robolectric.buildActivity(GuideActivity.class, intent).setup();
		((ViewPager) before.get().findViewById(R.id.animation_view_pager)).setCurrentItem(2);
		Bundle state = new Bundle();
		before.saveInstanceState(state);
		final Activity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup(state).windowFocusChanged(true).get();
		// Though saved on index 2, the restored guide, once it has window focus, is expected to
		// come to index 1.
		assertTrue(App.waitUntil(() -> ((ViewPager) guide.findViewById(R.id.animation_view_pager)).getCurrentItem() == 1));
		// Empties the activities recorded as started, so that what is recorded afterwards is only
		// what the button click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		guide.findViewById(R.id.but_enter).performClick();
		assertTrue(guide.isFinishing());
		assertTrue(App.follow() instanceof LRHomeActivity);
	}

	@Test
	public void theGuideLeftWhileItWaitsToTurnAPageEndsQuietly() throws Exception {
		App.useStandInServer();
		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup().windowFocusChanged(true);
		// its pages playing, the next turn waiting
		App.idle(2100);
		guide.get().finish();
		guide.pause().stop().destroy();
		// Runs the main looper past the time the waiting turn was due; the test fails only if
		// something thrown after destroy reaches it.
		App.idle(1000);
	}

	@Test
	public void aWifiOnlyTabletWithAFixSendsItsDeviceInfoAsOnWifi() throws Exception {
		App.useStandInServer();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile network info models a device with no mobile radio, while Wi-Fi is reported
		// connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// LocationClient reads its fix from these app_config strings after start(); commit writes
		// them before the launch.
		app.getSharedPreferences("app_config", 0).edit().putString("standin_longitude", "118.2")
				.putString("standin_latitude", "36.32").commit();
		App.launch(YiYuanWelcomActivity.class, null);
		final File devices = new File(App.store, "devices.tsv");
		// Polls devices.tsv under App.store until it holds netWorkType=Wi-Fi; read gives an empty
		// string while the file is missing, so the polling goes on.
		assertTrue(App.waitUntil(() -> read(devices).contains("netWorkType=Wi-Fi")));
	}

	@Test
	public void homeEndsWithItsToastWhenTheMenuCannotBeLoaded() throws Exception {
		App.useNoServer();
		final Activity home = App.launch(LRHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> home.isFinishing()));
		assertEquals("初始化失败！，请检查是否联网", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the file as UTF-8 text, or an empty string on any IOException, including a file that
	 * does not exist yet.
	 */
	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
