/*
 * Robolectric tests of the settings screens: the push and image-download toggles, the guide, the
 * about and version pages, sharing, feedback, and clearing data from settings or from the home
 * screen's menu. Server-side effects are read from files the local server writes under App.store.
 * Database effects are counted with count, which holds the same DatabaseHelper lock as the
 * inserts. confirm accepts the clear-data dialog and waits for its success toast.
 */
package com.caldanor.dangzheng.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.guide.GuideActivity;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.robolectric.App;

import java.io.File;
import java.nio.file.Files;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.base.DeviceParamters;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes App.show save real pictures of the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@After
	public void endWork() {
		App.endWork();
	}

	/**
	 * Push starts checked, and each click sends a row for this device with the flag 0 or 1. After
	 * off, on and off, the split of the stored text gives 4 pieces, three rows. Reopening settings
	 * shows push off and sends no fourth row.
	 */
	@Test
	public void pushOffAndOnIsKeptAndSentToTheServerForThisDevice() throws Exception {
		App.useStandInServer();
		Activity settings = App.launch(SettingsActivity.class, null);
		CheckBox push = (CheckBox) settings.findViewById(R.id.tuisong_check);
		assertTrue(push.isChecked());
		// Each of this device's rows holds the device id and two tabs before the flag.
		final String device = DeviceParamters.getInstance().getDeviceId() + "\t\t";
		push.performClick();
		assertTrue(App.waitUntil(() -> stored("push.tsv").contains(device + "0\t")));
		App.show(settings, "settings-1-push-off");
		push.performClick();
		assertTrue(App.waitUntil(() -> stored("push.tsv").contains(device + "1\t")));
		push.performClick();
		// split yields one piece more than the number of matches, so 4 pieces means three stored
		// rows.
		assertTrue(App.waitUntil(() -> stored("push.tsv").split(device).length == 4));
		settings = App.launch(SettingsActivity.class, null);
		assertFalse(((CheckBox) settings.findViewById(R.id.tuisong_check)).isChecked());
		// Half a second for any request the new screen might send; the count must stay 4.
		App.settle(500);
		assertEquals(4, stored("push.tsv").split(device).length);
	}

	/**
	 * One click stores download_image true in app_config, the key the news lists read, and a new
	 * settings screen shows it checked.
	 */
	@Test
	public void imageDownloadOnlyOnWifiIsKeptWhereTheNewsListsReadIt() throws Exception {
		Activity settings = App.launch(SettingsActivity.class, null);
		settings.findViewById(R.id.imagdown_check).performClick();
		assertTrue(settings.getSharedPreferences("app_config", 0).getBoolean("download_image", false));
		settings = App.launch(SettingsActivity.class, null);
		assertTrue(((CheckBox) settings.findViewById(R.id.imagdown_check)).isChecked());
	}

	/**
	 * Opened from settings, the guide's enter button only finishes it and starts no other
	 * activity.
	 */
	@Test
	public void theGuideShowsAgainAndItsEnterButtonOnlyClosesIt() throws Exception {
		App.launch(SettingsActivity.class, null).findViewById(R.id.linear_guide).performClick();
		Activity guide = App.follow();
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.but_enter).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aboutAndVersionOpenAndTheUpButtonClosesThem() throws Exception {
		Activity version = App.launch(BanbenActivity.class, null);
		assertEquals("版本：1.0", ((TextView) version.findViewById(R.id.about_us_tv)).getText().toString());
		shadowOf(version).clickMenuItem(android.R.id.home);
		assertTrue(version.isFinishing());
		Activity about = App.launch(AboutActivity.class, null);
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}

	/**
	 * Share starts a chooser that wraps an ACTION_SEND intent carrying the download link.
	 */
	@Test
	public void shareOffersTheDownloadLinkThroughAChooser() throws Exception {
		App.launch(SettingsActivity.class, null).findViewById(R.id.linear_tjpy).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://dl.downloads.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * A written suggestion is stored by the server with the success toast. An empty one is refused
	 * with the failure toast, and both forms finish.
	 */
	@Test
	public void feedbackIsSentAndAnEmptyOneIsRefusedByTheServer() throws Exception {
		App.useStandInServer();
		App.launch(SettingsActivity.class, null).findViewById(R.id.linear_yjfk).performClick();
		Activity form = App.follow();
		// nanoTime makes the text unique, so a row left by an earlier submit in the same store
		// cannot satisfy the check.
		final String text = "希望增加夜间模式 " + System.nanoTime();
		((TextView) form.findViewById(R.id.text_suggestion)).setText(text);
		App.show(form, "settings-2-feedback");
		form.findViewById(R.id.submit_suggestion).performClick();
		assertTrue(App.waitUntil(form::isFinishing));
		assertEquals("信息提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(stored("suggestions.tsv").contains("\t" + text + "\n"));

		Activity empty = App.launch(UserSuggestion.class, null);
		empty.findViewById(R.id.submit_suggestion).performClick();
		assertTrue(App.waitUntil(empty::isFinishing));
		assertEquals("信息提交失败！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The 3-byte file makes the cache size read "3.00B". After clearing, the data folder that
	 * holds cache/ is gone.
	 */
	@Test
	public void clearingDataFromSettingsDeletesTheDataFolder() throws Exception {
		File cached = cachedFile();
		Activity settings = App.launch(SettingsActivity.class, null);
		assertEquals("3.00B", ((TextView) settings.findViewById(R.id.text_catche)).getText().toString());
		settings.findViewById(R.id.linear_catche).performClick();
		confirm(settings, "settings-3-clear");
		assertFalse(cached.getParentFile().getParentFile().exists());
	}

	/**
	 * Clearing from the home menu deletes the cached file and empties the news and top_news
	 * tables. It keeps the favorite_news row and the account in user_info.
	 */
	@Test
	public void clearingDataFromTheRightMenuRemovesTheFolderAndCachedNewsButKeepsFavoritesAndTheUser() throws Exception {
		App.useStandInServer();
		Activity home = App.launch(LRHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> count("news") > 0));
		// Holds the same lock as count, so the inserts do not interleave with the app's own
		// database work.
		synchronized (DatabaseHelper.getInstance()) {
			for (String table : new String[] { "top_news", "favorite_news" }) {
				ContentValues row = new ContentValues();
				row.put("id", "n01");
				DatabaseHelper.getInstance().getWritableDatabase().insert(table, null, row);
			}
		}
		File cached = cachedFile();
		home.getSharedPreferences("user_info", 0).edit().putString("account", "zhangsan").commit();
		home.findViewById(R.id.clear).performClick();
		confirm(home, "settings-4-clear-from-menu");
		assertFalse(cached.exists());
		assertEquals(0, count("news") + count("top_news"));
		assertEquals(1, count("favorite_news"));
		assertEquals("zhangsan", home.getSharedPreferences("user_info", 0).getString("account", ""));
	}

	/** A file in the app's data folder, as the image cache and the articles keep there. */
	private static File cachedFile() throws Exception {
		// Two levels down in the data folder, so its parent's parent is the folder that clearing
		// from settings deletes.
		File f = new File(DeviceParamters.getInstance().getDataFolder(), "cache/a.jpg");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "jpg".getBytes("UTF-8"));
		return f;
	}

	private static void confirm(Activity on, String screen) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除所有的缓存数据吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast())));
		App.show(on, screen);
	}

	private static long count(String table) {
		synchronized (DatabaseHelper.getInstance()) {
			return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), table);
		}
	}

	private static String stored(String table) {
		try {
			File f = new File(App.store, table);
			// A missing file reads as empty, so waitUntil can poll before the server writes
			// anything.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
