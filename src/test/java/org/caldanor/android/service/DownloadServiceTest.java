/*
 * Tests DownloadService as its binder offers it: startDownload fetches a file from the server
 * App.useStandInServer sets up into a downloads folder. The download helper runs the main looper
 * one task at a time until a dialog appears, reading the progress text of notification 18 after
 * each task. After a success the test checks the saved bytes, the completion notification 123 and
 * both ways of opening the file; after a failure it checks the failure dialog and that neither
 * notification remains.
 */
package org.caldanor.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldanor.dangzheng.robolectric.App;

import java.io.File;
import java.nio.file.Files;

import org.caldanor.android.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** DownloadService as its binder offers it: downloads a file, tells its progress, and opens the file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@After
	public void endWork() {
		App.endWork();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Notification ids 18 (progress) and 123 (completion) are read through this shadow.
	 */
	private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * The folder passed to startDownload, under the app's external files directory.
	 */
	private final String folder = app.getExternalFilesDir(null) + "/downloads";

	@Test
	public void downloadsWithItsProgressThenOpensTheFileFromItsDialogAndFromItsNotification() throws Exception {
		String progress = download(App.useStandInServer().replace("server/", "files/app/dangzheng-1.1.apk"), "1.1.apk");
		assertEquals("进度100%", progress);
		File file = new File(folder, "1.1.apk");
		// The saved file must match, byte for byte, the one the server serves.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/app/dangzheng-1.1.apk").toPath()), Files.readAllBytes(file.toPath()));
		assertNull(notes.getNotification(18));

		Notification n = notes.getNotification(123);
		assertEquals("文件下载已完成", n.tickerText);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("文件下载完成", shadowOf(done).getMessage());
		// The dialog's positive button starts an ACTION_VIEW activity on the file's URI and
		// removes the completion notification.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle(50);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		assertNull(notes.getNotification(123));

		// the completion notification, tapped: OpenFileReceiver opens the file
		n.contentIntent.send();
		App.idle(100);
		assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void aFileTheServerHasNotEndsInTheFailureDialog() throws Exception {
		download(App.useStandInServer().replace("server/", "files/app/none.apk"), "none.apk");
		// A missing file ends in the failure dialog with no progress or completion notification
		// left.
		assertEquals("文件下载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(notes.getNotification(18));
		assertNull(notes.getNotification(123));
	}

	/** Binds the service and downloads with it; the last progress its notification showed. */
	private String download(String url, String name) throws Exception {
		// The service is created without being bound; onBind gives the binder whose service starts
		// the download.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		((DownloadService.DownloadBinder) service.onBind(new Intent(app, DownloadService.class))).getService()
				.startDownload(url, name, folder);
		String progress = null;
		long end = System.currentTimeMillis() + 10000;
		// Stops at the first dialog, success or failure, or after 10 seconds; while the main
		// looper is idle it sleeps 10 ms for posted work.
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
				continue;
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			Notification n = notes.getNotification(18);
			if (n != null) {
				// Inflates the notification's RemoteViews into a throwaway frame to read its
				// progress text, such as 进度100% at the end.
				progress = ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.download_notify_tv)).getText().toString();
			}
		}
		return progress;
	}
}
