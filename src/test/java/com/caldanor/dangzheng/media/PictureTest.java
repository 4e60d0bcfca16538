/*
 * Robolectric tests, in native graphics mode so bitmaps are really drawn and written, of the 随手拍
 * column's wall, the 我的随手拍 list, the add-picture form, the upload services and the video player.
 * Before each test the server's tables in App.store are deleted so its posts are the base data
 * again, and UploadService is given a binder so binding works. Screens are reached through page,
 * column and myPictures. Tiles are read back from the children of container_view through titles,
 * tile, mark and text, and pull calls the refresh listener directly. Uploads are checked through
 * notifications and the rows of media.tsv.
 */
package com.caldanor.dangzheng.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.home.MenuItem;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.news.ImagesActivity;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.service.UploadImageService;
import com.caldanor.dangzheng.service.UploadService;
import com.caldanor.dangzheng.tab.TabFragment;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The pictures column (随手拍, the third home tab): everyone's wall, my pictures, adding and uploading a post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

	@After
	public void endWork() {
		App.endWork();
	}

	/**
	 * Instance fields, built anew for each test's instance, so the notification manager belongs to
	 * that test's application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Runs before every test.
	 */
	@Before
	public void newProcess() throws Exception {
		// the server's posts are its data's again
		App.useStandInServer();
		// Deletes the tables that the tests or an upload may have written; deleting a file that is
		// not there is ignored.
		for (String table : new String[] { "pikers.tsv", "media.tsv", "review.tsv", "deleted.tsv" }) {
			new File(App.store, table).delete();
		}
		// Robolectric binds a service only once it is told which binder it gives
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
				Robolectric.setupService(UploadService.class).onBind(null));
	}

	/**
	 * The first page holds 10 approved posts; a pull-up appends the next page below, for 12 tiles.
	 */
	@Test
	public void wallShowsTheApprovedPostsAppendsThePageBelowAndATapOpensThePictures() throws Exception {
		PictureFragment column = column();
		final View wall = column.getView();
		// Waits for both the 10 tiles and the end of refreshing, so the pull-up below does not
		// overlap the first load.
		assertTrue(App.waitUntil(() -> titles(wall).size() == 10 && !refreshing(wall)));
		assertEquals("湖边垂钓", titles(wall).get(0));
		assertFalse(titles(wall).contains("等待审核的照片"));
		pull(wall, false);
		assertTrue(App.waitUntil(() -> titles(wall).size() == 12));
		assertEquals("村口的老槐树", titles(wall).get(11));

		tile(wall, "雪后的广场").performClick();
		// The tapped post has two images, shown from "1/2", with its title after the column's
		// name.
		Activity pictures = App.follow();
		assertTrue(pictures instanceof ImagesActivity);
		assertEquals("1/2", text(pictures, R.id.images_page_number_text_view));
		assertEquals("随手拍：雪后的广场", text(pictures, R.id.images_text_view));
	}

	/**
	 * Each review state is checked through the delete button's visibility and the check mark's
	 * drawable.
	 */
	@Test
	public void myPicturesColumnShowsTheReviewStatusAndARejectedPostsReason() throws Exception {
		logIn();
		TabPageFragment page = page("生活", "我的随手拍");
		assertTrue(page instanceof MyPictureFragment);
		final View mine = page.getView();
		assertTrue(App.waitUntil(() -> titles(mine).contains("被退回的照片")));
		assertEquals(6, titles(mine).size());
		// Approved: no delete button and check_ok; pending: delete button and no mark (0);
		// rejected: check_no.
		assertEquals(View.GONE, tile(mine, "山间小路").findViewById(R.id.deleteview).getVisibility());
		assertEquals(R.drawable.check_ok, mark(tile(mine, "山间小路")));
		assertEquals(View.VISIBLE, tile(mine, "等待审核的照片").findViewById(R.id.deleteview).getVisibility());
		assertEquals(0, mark(tile(mine, "等待审核的照片")));
		assertEquals(R.drawable.check_no, mark(tile(mine, "被退回的照片")));

		tile(mine, "被退回的照片").performClick();
		Activity pictures = App.follow();
		// Opening a rejected post shows its reject opinion.
		assertEquals("审核意见：照片模糊，请重新拍摄", text(pictures, R.id.checktextview));
	}

	/**
	 * Confirming the dialog deletes the pending post, and the list drops from 6 to 5 tiles.
	 */
	@Test
	public void deleteRemovesTheUsersOwnPost() throws Exception {
		logIn();
		final View mine = myPictures(column());
		tile(mine, "等待审核的照片").findViewById(R.id.deleteview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && titles(mine).size() == 5));
		assertFalse(titles(mine).contains("等待审核的照片"));
	}

	/**
	 * An extra approved post with an empty media field must still be listed, in its place, and
	 * must not drop the posts that follow it.
	 */
	@Test
	public void aPostWithoutImagesKeepsItsPlaceAndThePostsAfterItOnTheWallAndInMyPictures() throws Exception {
		posts("k15\tzhangsan\t1\t\t没有图片的照片\t还没有上传图片\t\t2026-12-05 18:00");
		logIn();
		PictureFragment column = column();
		final View wall = column.getView();
		assertTrue(App.waitUntil(() -> titles(wall).size() == 10 && !refreshing(wall)));
		// The new post is third, and the first page still ends with the same post at index 9.
		assertEquals("没有图片的照片", titles(wall).get(2));
		assertEquals("新修的公路", titles(wall).get(9));
		// It also counts in my pictures: 6 + 1 = 7.
		assertEquals(7, titles(myPictures(column)).size());
	}

	@Test
	public void secondPagesShowTheImagesOnScreenWhateverOrderTheyCameInAndADeleteThereReloadsTheFirst() throws Exception {
		// seven older posts of zhangsan's, four of them on the wall; the second pages' first images are
		// not yet at hand while those below them are
		String[] media = { "n12", "n11", "n10", "n09", "k_bank", "n08", "n07" };
		String[] rows = new String[media.length];
		for (int i = 0; i < media.length; i++) {
			// For i = 0 this gives "k15\tzhangsan\t1\t\t旧照片0\t旧照片\timg/n12.png\t..." with hour 08;
			// ids run k15 to k21, each row an hour older; only i < 4 gives status 1, so four of
			// them are approved.
			rows[i] = "k" + (15 + i) + "\tzhangsan\t" + (i < 4 ? 1 : 0) + "\t\t旧照片" + i + "\t旧照片\timg/" + media[i] + ".png\t2026-11-30 0" + (8 - i) + ":00";
		}
		posts(rows);
		logIn();
		PictureFragment column = column();
		// The wall's second page grows it from 10 to 16 tiles: 12 of the base data and 4 approved
		// old photos.
		secondPage(column.getView(), 16);
		final View mine = myPictures(column);
		// My pictures hold the 6 own posts and the 7 old ones, 13 in all.
		secondPage(mine, 13);

		tile(mine, "等待审核的照片").findViewById(R.id.deleteview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After a delete on the second page the list is back to one page of 10 tiles, without the
		// deleted post.
		assertTrue(App.waitUntil(() -> titles(mine).size() == 10 && !titles(mine).contains("等待审核的照片")));
	}

	/**
	 * After both lists have been loaded once, a new column with no server shows them again from
	 * what was kept.
	 */
	@Test
	public void bothListsAreCachedAndShownOnTheNextStartWithoutTheServer() throws Exception {
		logIn();
		PictureFragment column = column();
		final View wall = column.getView();
		assertTrue(App.waitUntil(() -> titles(wall).size() == 10));
		myPictures(column);

		App.useNoServer();
		PictureFragment next = column();
		assertEquals(10, titles(next.getView()).size());
		// The second cached post kept both of its images.
		assertEquals(2, new PictureManager().getLocalCachePictures().get(1).getImages().size());
		View mine = next.getView();
		mine.findViewById(R.id.my_picture).performClick();
		// Gives the tap on the tab time to show the cached list.
		App.settle(600);
		assertEquals(6, titles(mine).size());
		assertTrue(titles(mine).contains("被退回的照片"));
	}

	/**
	 * Follows a post from the options menu through the upload, its review state and, once
	 * review.tsv approves it, the wall.
	 */
	@Test
	public void aPostWithTwoImagesIsUploadedWaitsForReviewAndOnceApprovedIsOnTheWall() throws Exception {
		logIn();
		PictureFragment column = column();
		LRHomeActivity home = (LRHomeActivity) column.getActivity();
		// Rebuilds the options menu so the shadow holds the current items before the add item is
		// invoked by its id.
		home.invalidateOptionsMenu();
		shadowOf(home).getOptionsMenu().performIdentifierAction(Menu.FIRST + 1000, 0);
		final AddPictureActivity add = (AddPictureActivity) App.follow();
		// Registered for the camera intent's file Uri, which the form needs before it can build
		// the camera intent.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		File gallery = image("gallery.png", Color.BLUE);
		shadowOf(add).receiveResult(pick(add, 0, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		Intent camera = pick(add, 1, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a picture where the camera intent expects it, as the camera would before
		// returning RESULT_OK with no data.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		image(photo.getPath(), Color.GREEN);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// Two pictures plus the add slot: 3 grid items.
		assertEquals(3, ((GridView) add.findViewById(R.id.picture_gv)).getCount());
		((EditText) add.findViewById(R.id.picture_title_text)).setText("新建的桥");
		((EditText) add.findViewById(R.id.picture_description_text)).setText("随手拍：河上新建的桥");
		App.idle(100);
		App.show(add, "picture-1-add");
		add.findViewById(R.id.picture_upload_btn).performClick();

		// one message at a time, so the upload's end is not handled before the progress is seen
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs at most one queued main-looper task per pass, for up to 10 s or until the form
		// finishes, sleeping 5 ms between passes.
		for (long end = System.currentTimeMillis() + 10000; !add.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(5)) {
			// A zero next-task time means nothing is queued, so runOneTask is only called when
			// there is a task.
			if (!main.getNextScheduledTaskTime().isZero()) {
				main.runOneTask();
			}
		}
		// Notification 22 carries the progress text while uploading; 456 carries the result and 22
		// is then removed.
		assertTrue(notice(22, "文件正在上传中，请稍后..."));
		assertEquals("已将上传任务转为后台运行", ShadowToast.getTextOfLatestToast());
		assertTrue(App.waitUntil(() -> notice(456, "上传成功！")));
		assertNull(shadowOf(notifications).getNotification(22));
		List<String> uploads = Files.readAllLines(new File(App.store, "media.tsv").toPath());
		// A header and the two new images; the new post's id is k15.
		assertEquals(3, uploads.size());
		assertTrue(uploads.get(1).startsWith("k15\tupload/k15_0_gallery.png"));
		// The gallery file is stored byte for byte under upload/<id>_<index>_<name>.
		assertArrayEquals(Files.readAllBytes(gallery.toPath()), Files.readAllBytes(new File(App.store, "upload/k15_0_gallery.png").toPath()));
		// The camera picture is named IMG_<8 digits>_<6 digits>.jpg.
		assertTrue(uploads.get(2).matches("k15\tupload/k15_1_IMG_\\d{8}_\\d{6}\\.jpg"));

		// A new column reloads the list, so the pending post shows up.
		column = column();
		View mine = myPictures(column);
		App.show(column.getActivity(), "picture-2-pending");
		assertEquals(7, titles(mine).size());
		assertEquals(View.VISIBLE, tile(mine, "新建的桥").findViewById(R.id.deleteview).getVisibility());
		assertEquals(0, mark(tile(mine, "新建的桥")));

		// Writes a review row with status 1 and no opinion for k15, which makes the post approved
		// for the next load.
		Files.write(new File(App.store, "review.tsv").toPath(), "id\tstatus\trejectopinion\nk15\t1\t\n".getBytes("UTF-8"));
		column = column();
		final View wall = column.getView();
		assertTrue(App.waitUntil(() -> titles(wall).size() == 10 && "新建的桥".equals(titles(wall).get(0))));
		App.show(column.getActivity(), "picture-3-wall");
		tile(wall, "新建的桥").performClick();
		Activity pictures = App.follow();
		App.show(pictures, "picture-4-open");
		assertEquals("1/2", text(pictures, R.id.images_page_number_text_view));
		assertEquals("随手拍：河上新建的桥", text(pictures, R.id.images_text_view));
	}

	/**
	 * Logged out, the form only offers a login; logged in, it refuses to upload without pictures
	 * and then without a title, and sends nothing.
	 */
	@Test
	public void aPostIsRefusedWithoutImagesOrTitleAndLoggedOutTheFormLeadsToLogin() throws Exception {
		AddPictureActivity add = App.launch(AddPictureActivity.class, null);
		assertEquals(View.VISIBLE, add.findViewById(R.id.picture_login_ll).getVisibility());
		add.findViewById(R.id.picture_login_btn).performClick();
		assertTrue(App.follow() instanceof LoginActivity);

		logIn();
		add = App.launch(AddPictureActivity.class, null);
		assertEquals(View.GONE, add.findViewById(R.id.picture_login_ll).getVisibility());
		((EditText) add.findViewById(R.id.picture_description_text)).setText("没有标题");
		add.findViewById(R.id.picture_upload_btn).performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
		shadowOf(add).receiveResult(pick(add, 0, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("a.png", Color.RED))));
		add.findViewById(R.id.picture_upload_btn).performClick();
		assertEquals("填写标题和描述", ShadowToast.getTextOfLatestToast());
		// Lets any delayed work run, so a finish or an upload started by the second press would
		// have shown up.
		App.settle(300);
		assertFalse(add.isFinishing());
		// No post was written to the server.
		assertFalse(new File(App.store, "pikers.tsv").exists());
	}

	/**
	 * A picture from a documents Uri and a camera photo must both survive recreation as exactly
	 * two picture slots plus the add slot.
	 */
	@Test
	public void theFormHoldsADocumentsPictureAndATakenPhotoOnceEachWhenItIsRecreated() throws Exception {
		ActivityController<AddPictureActivity> form = Robolectric.buildActivity(AddPictureActivity.class).setup();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		File png = image("document.png", Color.YELLOW);
		// The content resolver returns the yellow PNG for the documents Uri, whose path is not a
		// file.
		shadowOf(app.getContentResolver()).registerInputStream(document, new FileInputStream(png));
		shadowOf(form.get()).receiveResult(pick(form.get(), 0, 0), Activity.RESULT_OK, new Intent().setData(document));
		Intent camera = pick(form.get(), 1, 1);
		image(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.GREEN);
		shadowOf(form.get()).receiveResult(camera, Activity.RESULT_OK, null);
		form.recreate();
		App.idle(100);
		// Reads the form's private slot list by reflection.
		List<LocalImage> slots = ReflectionHelpers.getField(form.get(), "localImages");
		assertEquals(3, slots.size());
		// Slot 0 is a local file holding the document's bytes.
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(slots.get(0).path).toPath()));
		assertTrue(slots.get(2).isAddButton);
	}

	/**
	 * Binds UploadImageService directly, uploads one file for post k13, then the same file for
	 * k99, and checks the listener's message and notification each time.
	 */
	@Test
	public void uploadImageServiceSendsItsFilesWhenBoundAndTellsAFailure() throws Exception {
		// Like UploadService in newProcess, this service needs its binder registered before
		// bindService can connect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadImageService.class),
				Robolectric.setupService(UploadImageService.class).onBind(null));
		final UploadImageService[] bound = { null };
		app.bindService(new Intent(app, UploadImageService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = ((UploadImageService.UploadImageBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		assertTrue(App.waitUntil(() -> bound[0] != null));
		final List<String> told = new ArrayList<String>();
		bound[0].setOnUploadListener(new UploadImageService.OnUploadImageListener() {
			public void callback(String message) {
				told.add(message);
			}
		});
		// useStandInServer returns the server's base URL, and the upload path is appended to it.
		bound[0].setUrl(App.useStandInServer() + "phoneClient/piker_upFile.do");
		ArrayList<File> pics = new ArrayList<File>();
		pics.add(image("one.png", Color.RED));
		bound[0].setPics(pics);
		bound[0].setId("k13");
		bound[0].startUpload();
		assertTrue(App.waitUntil(() -> told.size() == 1));
		assertEquals("success", told.get(0));
		assertTrue(notice(456, "上传成功！"));
		// Row 1 follows the header: the file stored as upload/k13_0_one.png.
		assertTrue(Files.readAllLines(new File(App.store, "media.tsv").toPath()).get(1).startsWith("k13\tupload/k13_0_one.png"));

		bound[0].setId("k99");
		bound[0].startUpload();
		assertTrue(App.waitUntil(() -> told.size() == 2));
		// The k99 upload reports "failed" and puts the failure text on notification 456.
		assertEquals("failed", told.get(1));
		assertTrue(notice(456, "上传失败!"));
	}

	@Test
	public void videoPlayerPlaysThePathItIsGiven() throws Exception {
		// Builds the clip's URL from the server URL by replacing "server/" with the clip's path.
		String path = App.useStandInServer().replace("server/", "files/video/clip.avi");
		VideoPlayerActivity player = App.launch(VideoPlayerActivity.class, new Intent().putExtra("path", path));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.media_player_view));
		assertEquals(path, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Firing the prepared listener by hand is what hides the loading view.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.media_loading).getVisibility());
	}

	/** The pictures column, the home screen's 随手拍 tab, its wall shown. */
	private static PictureFragment column() {
		return (PictureFragment) page(null, "随手拍");
	}

	/** Home started as the app starts, a menu picked from its left menu (null: home's own tabs), then a tab: its page. */
	private static TabPageFragment page(String menu, String title) {
		final LRHomeActivity home = App.launch(LRHomeActivity.class, null);
		final ListView items = (ListView) home.findViewById(R.id.silder_left_list_view);
		assertTrue(App.waitUntil(() -> items.getCount() > 1));
		String id = "homepage";
		if (menu != null) {
			home.toggle();
			int i = 0;
			// Scans the menu for the title; the item's id is also the tag of the tab fragment it
			// opens.
			while (!((MenuItem) items.getItemAtPosition(i)).getTitle().equals(menu)) {
				i++;
			}
			id = ((MenuItem) items.getItemAtPosition(i)).getId();
			items.performItemClick(null, i, i);
		}
		final String tag = id;
		// Waits until that tab fragment is both in place and resumed, so its pager and adapter
		// exist.
		assertTrue(App.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) instanceof TabFragment
				&& home.getSupportFragmentManager().findFragmentByTag(tag).isResumed()));
		TabFragment tabs = (TabFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
		ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.tab_view_pager);
		int i = 0;
		// Finds the tab by its page title and selects it without smooth scrolling.
		while (!title.equals(pager.getAdapter().getPageTitle(i))) {
			i++;
		}
		pager.setCurrentItem(i, false);
		// the page's first onShow comes 500 ms after it is selected
		App.idle(500);
		// After the onShow delay, lets the page's first load start.
		App.settle(600);
		return tabs.getCurrentFragment();
	}

	/** The column's 我的 tab once its first page is in. */
	private static View myPictures(PictureFragment column) {
		final View view = column.getView();
		view.findViewById(R.id.my_picture).performClick();
		// its first onShow comes 500 ms after the tap
		App.idle(500);
		assertTrue(App.waitUntil(() -> titles(view).contains("被退回的照片") && !refreshing(view)));
		return view;
	}

	/** Posts besides the data's, as the server keeps them (id, user, status, rejectopinion, title, content, media, date). */
	private static void posts(String... rows) throws Exception {
		String head = "id\tuser\tstatus\trejectopinion\ttitle\tcontent\tmedia\tdate\n";
		Files.write(new File(App.store, "pikers.tsv").toPath(), (head + String.join("\n", rows) + "\n").getBytes("UTF-8"));
	}

	/**
	 * Pulls up the list's second page and, its images all in, scrolls till the page's first tile ends
	 * the screen: then each tile shows its image just while it is on screen.
	 */
	private static void secondPage(View view, int tiles) {
		final ViewGroup container = (ViewGroup) view.findViewById(R.id.container_view);
		// Both pages must have every image in first, so the check below depends only on scroll
		// position.
		assertTrue(App.waitUntil(() -> titles(view).size() == 10 && !refreshing(view) && loaded(container)));
		pull(view, false);
		assertTrue(App.waitUntil(() -> titles(view).size() == tiles && loaded(container)));
		ScrollView scroll = ((PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
		// Scrolls so that tile 10, the second page's first tile, ends exactly at the bottom:
		// scrollY = its bottom minus the view's height.
		scroll.scrollTo(0, container.getChildAt(10).getBottom() - scroll.getHeight());
		// Sends a finger-up at the new position, as at the end of a real drag, so what the list
		// does when a touch ends runs at this scroll.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		App.idle(100);
		for (int i = 0; i < tiles; i++) {
			View tile = container.getChildAt(i);
			ImageView image = (ImageView) tile.findViewById(R.id.net_image_page_view);
			// A tile is on screen when any part of it overlaps the window from scrollY to scrollY
			// + height.
			boolean onScreen = tile.getBottom() > scroll.getScrollY() && tile.getTop() < scroll.getScrollY() + scroll.getHeight();
			// The tile's title is the message; a tile on screen must show a real image, and a tile
			// off screen the default one.
			assertEquals(titles(view).get(i), onScreen,
					shadowOf(image.getDrawable()).getCreatedFromResId() != Resource.getInstance().getNewsDefaultImageId());
		}
	}

	/** Every tile's image is in (its place recorded). */
	private static boolean loaded(ViewGroup container) {
		for (int i = 0; i < container.getChildCount(); i++) {
			// A tile counts as loaded once its image view has the image_border_top tag set.
			if (container.getChildAt(i).findViewById(R.id.net_image_page_view).getTag(R.string.image_border_top) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Logs in as zhangsan and returns once the login screen has finished.
	 */
	private static void logIn() {
		final LoginActivity login = App.launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.account_et)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		assertTrue(App.waitUntil(() -> login.isFinishing()));
	}

	private static boolean refreshing(View view) {
		return ((PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview)).isRefreshing();
	}

	/** The titles of the tiles, in the order they were added. */
	private static List<String> titles(View view) {
		List<String> titles = new ArrayList<String>();
		ViewGroup container = (ViewGroup) view.findViewById(R.id.container_view);
		// A view without a container yields an empty list, which is safe to poll before the page
		// is built.
		for (int i = 0; container != null && i < container.getChildCount(); i++) {
			titles.add(text(container.getChildAt(i), R.id.indicator_text_view));
		}
		return titles;
	}

	private static View tile(View view, String title) {
		ViewGroup container = (ViewGroup) view.findViewById(R.id.container_view);
		// An unknown title gives index -1, and getChildAt(-1) returns null.
		return container.getChildAt(titles(view).indexOf(title));
	}

	/** The review mark's drawable resource, 0 for none. */
	private static int mark(View tile) {
		ImageView mark = (ImageView) tile.findViewById(R.id.checkimageview);
		// A tile with no drawable gives 0; otherwise the drawable's resource id.
		return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
	}

	private static String text(Object from, int id) {
		// Works on an Activity or a View.
		View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** What the wall's pull-down (start) or pull-up (end) calls. */
	@SuppressWarnings("unchecked")
	private static void pull(View view, boolean down) {
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Reads the library's listener field by reflection and calls it directly, with no gesture
		// or scroll.
		PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView> l = ReflectionHelpers.getField(scroll, "mOnRefreshListener2");
		if (down) {
			l.onPullDownToRefresh(scroll);
		} else {
			l.onPullUpToRefresh(scroll);
		}
	}

	/** Taps a grid slot and a source in the dialog: the picker's intent the form starts. */
	private static Intent pick(AddPictureActivity add, int slot, int source) {
		GridView grid = (GridView) add.findViewById(R.id.picture_gv);
		// Tapping a slot opens the source dialog; the chosen source starts the picker for a
		// result.
		grid.performItemClick(null, slot, slot);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
		// The intent is only peeked, so it stays queued and receiveResult can match it.
		return shadowOf(add).peekNextStartedActivityForResult().intent;
	}

	private boolean notice(int id, String text) {
		Notification n = shadowOf(notifications).getNotification(id);
		// Compares the notification's EXTRA_TEXT; a missing notification counts as no match.
		return n != null && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	/** Stands in for the device's media scanner, which Android asks for a camera intent's file Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers every call with a file Uri for the path given in arg.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The other provider methods do nothing; only call is used.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A small image in the app's files (or at a full path), as a picker or the camera leaves it. */
	private File image(String name, int color) throws Exception {
		// A name starting with "/" is taken as a full path, for example a camera intent's output
		// path; any other name goes under the app's files directory.
		File f = name.startsWith("/") ? new File(name) : new File(app.getFilesDir(), name);
		f.getParentFile().mkdirs();
		// A 40 × 30 bitmap filled with one color; PNG ignores the quality of 100, since it is
		// lossless.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
