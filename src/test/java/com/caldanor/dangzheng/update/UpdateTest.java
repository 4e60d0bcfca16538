/*
 * Checks the version dialog that LRHomeActivity shows at start and the one a user asks for. The
 * served version.properties decides the case: a plain offer, a forced one offering only update or
 * exit, or no dialog with a toast only when asked. check() builds an UpdateManager against
 * com_findLastVersion.do with the user's area code, and show() prints a dialog's text and saves a
 * PNG of it, which is why native graphics mode is on. start sets up the server before each test,
 * and serverAsItWas deletes the properties file so one test's version does not reach the next.
 */
package com.caldanor.dangzheng.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check that home starts, and the one a user asks for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {

	/**
	 * Server base URL used to build request addresses, set anew before each test.
	 */
	private String server;
	private LRHomeActivity home;

	@Before
	public void start() throws Exception {
		server = App.useStandInServer();
	}

	@After
	public void serverAsItWas() {
		App.endWork();
		// Removes what serve() wrote. It does nothing when a test wrote nothing.
		new File(App.store, "version.properties").delete();
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndAnArchiveNotSignedAsTheAppIsNotInstalled() throws Exception {
		// No version.properties is written here, so the reply served by default must offer 1.1.
		AlertDialog offer = offerAtStart();
		show(offer, "update-offer");
		assertEquals("版本更新提示", shadowOf(offer).getTitle());
		assertEquals("1.1 版：新增随手拍视频，修复若干问题。", shadowOf(offer).getMessage());
		assertEquals("现在更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("下次再说", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the dismissal run before checking that the dialog closed and home stayed open.
		App.idle(50);
		assertFalse(offer.isShowing());
		assertFalse(home.isFinishing());

		// asked again, taken: the download from the server is checked as an archive of this app before the installer
		check(false);
		assertTrue(App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(50);
		// After the positive button, the newest dialog must be the download progress.
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The failure toast appears, the progress closes, no APK is left in external storage, and
		// no installer activity is started.
		assertTrue(App.waitUntil(() -> "下载失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(progress.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "沂源红.apk").exists());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aForcedUpdateOffersOnlyUpdateOrExit() throws Exception {
		// upgrade=01 turns the offer into a forced update.
		serve("upgrade=01\n");
		AlertDialog offer = offerAtStart();
		show(offer, "update-forced");
		assertEquals("更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// declining runs System.exit(0): not in a test's JVM
		assertEquals("退出", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void noNewerVersionIsToldOnlyWhenAsked() throws Exception {
		// The served version 1.0 is not newer, so no offer dialog should appear.
		serve("version=1.0\n");
		home = App.launch(LRHomeActivity.class, null);
		// requests go out one after another: when the asked check is answered, the start's check was too
		check(true);
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		assertTrue(App.waitUntil(() -> !progress.isShowing()));
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// Exactly one toast: the start's check stays silent, and only the asked check reports.
		assertEquals(1, ShadowToast.shownToastCount());
		// The progress dialog is still the latest one, so neither check opened an offer.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == progress);
	}

	@Test
	public void aReplyInTheDocumentedFormWithoutUpgradeOffersTheUpdate() throws Exception {
		serve("version=1.0\n");
		home = App.launch(LRHomeActivity.class, null);
		// The reply file sits under upload/ in App.store and is fetched at the server base with
		// "server/" replaced by "upload/". It carries response 00, a download_url and a
		// description, but no upgrade element.
		File reply = new File(App.store, "upload/version.xml");
		reply.getParentFile().mkdirs();
		Files.write(reply.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\" ?><response><response>00</response>"
				+ "<download_url>" + server + "app.apk</download_url><description>1.1 版</description></response>").getBytes("UTF-8"));
		new UpdateManager(home, false, server.replace("server/", "upload/version.xml"), "", "", "").update();
		assertTrue(App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Deleted as soon as the dialog exists, before the assertions, so a failed assertion
		// cannot leave it for other tests.
		reply.delete();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.1 版", shadowOf(offer).getMessage());
		assertEquals("现在更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("下次再说", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	private AlertDialog offerAtStart() throws Exception {
		home = App.launch(LRHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		return offer;
	}

	/** Prints what the dialog shows and saves a picture of it under target/screens. */
	private static void show(AlertDialog dialog, String name) throws Exception {
		View decor = dialog.getWindow().getDecorView();
		System.out.print("=== " + name + " (dialog)\n" + App.texts(decor));
		// The decor view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void check(boolean showProgress) {
		// Passes the logged-in user's area code. The showProgress flag decides whether a
		// ProgressDialog appears while asking.
		new UpdateManager(home, showProgress, server + "phoneClient/com_findLastVersion.do", "", "",
				UserManager.getInstance().getUserAreaCode()).update();
	}

	private static void serve(String properties) throws Exception {
		// Overwrites any earlier file, and serverAsItWas removes it after the test.
		FileOutputStream out = new FileOutputStream(new File(App.store, "version.properties"));
		out.write(properties.getBytes("UTF-8"));
		out.close();
	}
}
