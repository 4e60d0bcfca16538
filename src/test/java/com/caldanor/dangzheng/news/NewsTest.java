/*
 * Robolectric tests that drive the news screens: the home column list, the three article web
 * views, the picture viewer, the topic list and the two row adapters. Each test points the app at
 * the local server with App.useStandInServer, or at a dead port with App.useNoServer. It then
 * launches an activity and drives it through helpers that click rows or call the list's refresh
 * listener directly. App.waitUntil lets asynchronous replies arrive before titles, toasts, started
 * intents or downloaded pages are checked. item fetches News objects the way NewsFragment receives
 * them, and restart re-runs the app's start-up singletons after a server switch.
 */
package com.caldanor.dangzheng.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.BaseDatabaseHelper;
import com.caldanor.dangzheng.base.BaseServerAddress;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.tab.TabFragment;
import com.caldanor.dangzheng.theme.ThemeListActivity;
import com.caldanor.dangzheng.theme.ThemeNewsListAdapter;
import com.caldanor.dangzheng.theme.ThemeNewsManager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.media.VideoPlayerActivity;
import com.caldanor.dangzheng.webview.NewsWebTopViewActivity;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.caldanor.dangzheng.webview.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.VideoViewPlayer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.caldanor.android.base.DatabaseHelper;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.client.Client;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics mode makes App.show draw real pixels when it saves each screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

	/**
	 * Drains requests still running after each test, so a late reply cannot write into the next
	 * test's database or screens.
	 */
	@After
	public void endWork() {
		App.endWork();
	}

	/**
	 * The first page has 7 rows, pull-up appends the next page to reach 11, and pull-down reloads
	 * page one, replacing the list rather than adding to it. Taps then open an article, a picture
	 * set and a topic, each checked by its activity class and news id.
	 */
	@Test
	public void homeColumnPagesOnPullUpRefreshReplacesAndTapsOpenArticlePicturesAndTopic() throws Exception {
		App.useStandInServer();
		Activity home = App.launch(LRHomeActivity.class, null);
		final PullToRefreshListView list = column(home);
		// Prints the screen's texts and saves target/screens/news-1-column.png for a person to
		// look at; it asserts nothing.
		App.show(home, "news-1-column");
		assertTrue(App.texts(home).contains("本县召开年度经济工作会议"));
		assertEquals(7, titles(list).size());
		// false means pull-up, so onPullUpToRefresh runs without any touch gesture; 11 is the 7
		// shown plus 4 from the second page.
		pull(list, false);
		assertTrue(App.waitUntil(() -> titles(list).size() == 11));
		assertEquals("本县举行冬季征兵欢送会", titles(list).get(10));
		// Waiting for 7 rather than 18 shows that pull-down replaced the list with page one.
		pull(list, true);
		assertTrue(App.waitUntil(() -> titles(list).size() == 7));

		// assertOpens pops the next started intent, so each tap is checked before the next one;
		// otherwise a later check would read an earlier intent.
		tap(list, "本县开展冬季送温暖活动");
		assertOpens(NewsWebViewActivity.class, "n04");
		tap(list, "本县农民丰收节剪影");
		assertOpens(ImagesActivity.class, "n06");
		tap(list, "专题：本县冬季安全生产大检查");
		// The topic's News must carry the column it was tapped in, "yw", for ThemeListActivity.
		assertEquals("yw", assertOpens(ThemeListActivity.class, "n05").getColumnId());
	}

	/**
	 * The first launch stores the column. The next start has no server, so its 7 rows must come
	 * from that store, while the failed refresh raises the network-error toast.
	 */
	@Test
	public void nextStartShowsTheCachedColumnAndAFailedLoadShowsTheErrorMessage() throws Exception {
		App.useStandInServer();
		// Launched only so the first page loads and is stored.
		column(App.launch(LRHomeActivity.class, null));
		App.useNoServer();
		// Rebuilds ServerAddress and DatabaseHelper as a new start would, so the next launch uses
		// port 9.
		restart();
		Activity home = App.launch(LRHomeActivity.class, null);
		PullToRefreshListView list = column(home);
		assertEquals(7, titles(list).size());
		// The failure arrives asynchronously, so the toast is polled until it appears, for at most
		// ten seconds.
		assertTrue(App.waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * The article page is downloaded to a file and loaded from there. Liking it shows a toast and
	 * the count "(1)", a following dislike is refused, and the server's up count for n04 becomes
	 * "1".
	 */
	@Test
	public void articleIsFetchedCachedShownAndLikedOnce() throws Exception {
		App.useStandInServer();
		Activity article = App.launch(NewsWebViewActivity.class, new Intent().putExtra("news", item("yw", "n04")));
		final ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.webview));
		assertTrue(App.waitUntil(() -> web.getLastLoadedUrl() != null));
		String html = new String(Files.readAllBytes(new File(web.getLastLoadedUrl().substring(7)).toPath()), "UTF-8");
		assertTrue(html.contains("县领导带队走访困难群众"));

		article.findViewById(R.id.webview_zan_ll).performClick();
		assertTrue(App.waitUntil(() -> "已赞".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("(1)", ((TextView) article.findViewById(R.id.zan)).getText().toString());
		article.findViewById(R.id.webview_cai_ll).performClick();
		assertEquals("赞踩只能操作一次", ShadowToast.getTextOfLatestToast());
		App.show(article, "news-2-article-liked");
		// item asks the server again, so "1" shows that the like reached the server and not only
		// the screen.
		assertEquals("1", item("yw", "n04").getUpCount());
	}

	/**
	 * Font choice 0 is kept in app_config and gives the largest text to the next article. The
	 * page's image bridge opens the picture viewer on its first caption, and its .m3u8 link starts
	 * VideoViewPlayer with that link.
	 */
	@Test
	public void articleKeepsItsFontSizeAndItsImagesAndVideoOpenTheViewers() throws Exception {
		App.useStandInServer();
		News n10 = item("yw", "n10");
		Activity article = App.launch(NewsWebViewActivity.class, new Intent().putExtra("news", n10));
		// Menu item id 3 opens the font dialog; each idle(100) lets the dialog show, take the
		// choice and close.
		shadowOf(article).clickMenuItem(3);
		App.idle(100);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 0, 0);
		App.idle(100);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(100);
		// The default 2 is returned only when nothing was saved, so reading 0 proves the choice
		// was stored.
		assertEquals(0, article.getSharedPreferences("app_config", 0).getInt("font_size", 2));
		article = App.launch(NewsWebViewActivity.class, new Intent().putExtra("news", n10));
		WebView webView = (WebView) article.findViewById(R.id.webview);
		assertEquals(WebSettings.TextSize.LARGEST, webView.getSettings().getTextSize());

		final ShadowWebView web = shadowOf(webView);
		assertTrue(App.waitUntil(() -> web.getLastLoadedUrl() != null));
		// what the page sends when its first image is tapped, and its video link
		String html = new String(Files.readAllBytes(new File(web.getLastLoadedUrl().substring(7)).toPath()), "UTF-8");
		// (?s) lets . cross lines; the lazy group stops at the first "];" after "var imgs=". If
		// nothing matches, replaceAll returns the whole page unchanged.
		String images = html.replaceAll("(?s).*var imgs=(\\[.*?\\]);.*", "$1");
		String video = html.replaceAll("(?s).*href=\"([^\"]+\\.m3u8)\".*", "$1");
		// Calls the page's JavaScript bridge the way a tapped image does, with the image array and
		// the index 0 joined by "||". App.follow then launches whatever activity the app started.
		ReflectionHelpers.callInstanceMethod(web.getJavascriptInterface("WebViewInterface"), "callWebView",
				ReflectionHelpers.ClassParameter.from(String.class, images + "||0"));
		Activity pictures = App.follow();
		assertTrue(pictures instanceof ImagesActivity);
		assertEquals("剪纸", ((TextView) pictures.findViewById(R.id.images_text_view)).getText().toString());

		// true means the app takes the video link itself, starting VideoViewPlayer with the link
		// in "path".
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, video));
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoViewPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(video, player.getStringExtra("path"));
	}

	/**
	 * The top-news view sends the same kind of video link to VideoPlayerActivity instead.
	 * WebViewActivity downloads and shows the n04 page from its "news" extra, in the same way as
	 * the article view.
	 */
	@Test
	public void topNewsArticleAndPlainPageOpenTheirNewsExtra() throws Exception {
		App.useStandInServer();
		News n10 = item("yw", "n10");
		Activity top = App.launch(NewsWebTopViewActivity.class, new Intent().putExtra("news", n10));
		WebView webView = (WebView) top.findViewById(R.id.webview);
		final ShadowWebView web = shadowOf(webView);
		assertTrue(App.waitUntil(() -> web.getLastLoadedUrl() != null));
		String html = new String(Files.readAllBytes(new File(web.getLastLoadedUrl().substring(7)).toPath()), "UTF-8");
		String video = html.replaceAll("(?s).*href=\"([^\"]+\\.m3u8)\".*", "$1");
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, video));
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());

		Activity page = App.launch(WebViewActivity.class, new Intent().putExtra("news", item("yw", "n04")));
		final ShadowWebView plain = shadowOf((WebView) page.findViewById(R.id.webview));
		assertTrue(App.waitUntil(() -> plain.getLastLoadedUrl() != null));
		assertTrue(new String(Files.readAllBytes(new File(plain.getLastLoadedUrl().substring(7)).toPath()), "UTF-8")
				.contains("县领导带队走访困难群众"));
	}

	/**
	 * n03 arrives without images, so ImagesActivity asks the server for them. The counter reads
	 * position plus one over the count: "1/3" once loaded, "2/3" after setCurrentItem(1), together
	 * with the second picture's caption.
	 */
	@Test
	public void pictureSetWithoutImagesLoadsThemFromTheServer() throws Exception {
		App.useStandInServer();
		final Activity pictures = App.launch(ImagesActivity.class, new Intent().putExtra("news", item("yw", "n03")));
		final TextView counter = (TextView) pictures.findViewById(R.id.images_page_number_text_view);
		assertTrue(App.waitUntil(() -> "1/3".equals(counter.getText().toString())));
		((ViewPager) pictures.findViewById(R.id.images_viewpager)).setCurrentItem(1);
		App.show(pictures, "news-3-pictures");
		assertEquals("2/3", counter.getText().toString());
		assertEquals("雪后村庄", ((TextView) pictures.findViewById(R.id.images_text_view)).getText().toString());
	}

	/**
	 * The topic list fills with 3 rows and its banner text is shown. ThemeNewsManager then reads
	 * four items for n05 from the database, one more than the list rows.
	 */
	@Test
	public void topicShowsItsBannerAndListAndStoresThem() throws Exception {
		App.useStandInServer();
		News topic = item("yw", "n05");
		// The list item has no column id of its own, so it is set here as the column's tap would.
		topic.setColumnId("yw");
		final Activity theme = App.launch(ThemeListActivity.class, new Intent().putExtra("news", topic));
		final PullToRefreshListView list = (PullToRefreshListView) theme.findViewById(R.id.news_pull_refresh_list);
		assertTrue(App.waitUntil(() -> titles(list).size() == 3));
		App.show(theme, "news-4-topic");
		assertTrue(App.texts(theme).contains("安全生产检查组深入企业"));
		assertEquals("本县开展消防应急演练", titles(list).get(0));
		assertEquals(4, new ThemeNewsManager().getNewsListByThemeId("n05").size());
	}

	/**
	 * On a mobile connection with download_image true, no row image gets a drawable within a
	 * second. With the setting false, the images load.
	 */
	@Test
	public void onMobileDataTheDownloadImageSettingLeavesTheListsImagesUnloaded() throws Exception {
		App.useStandInServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit().putBoolean("download_image", true).commit();
		final PullToRefreshListView list = column(App.launch(LRHomeActivity.class, null));
		// settle waits a fixed second, because what is checked is that nothing arrives; waitUntil
		// would return at once.
		App.settle(1000);
		assertEquals(0, loadedImages(list.getRefreshableView()));

		RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit().putBoolean("download_image", false).commit();
		final PullToRefreshListView shown = column(App.launch(LRHomeActivity.class, null));
		assertTrue(App.waitUntil(() -> loadedImages(shown.getRefreshableView()) > 0));
	}

	/**
	 * Nothing listens on port 9, so the download fails, and both article views must show their
	 * error layout.
	 */
	@Test
	public void anArticleWhoseDownloadFailsShowsTheErrorView() throws Exception {
		News gone = new News();
		gone.setId("gone");
		gone.setUrl("http://127.0.0.1:9/pages/article?id=gone");
		assertErrorShown(App.launch(NewsWebViewActivity.class, new Intent().putExtra("news", gone)));
		assertErrorShown(App.launch(NewsWebTopViewActivity.class, new Intent().putExtra("news", gone)));
	}

	/**
	 * Port 0 gives a free port on loopback, and accept waits at most ten seconds. The reply
	 * promises 1000 bytes but sends only the 6 of "<html>" and keeps the connection open, so the
	 * page has to give up on a stalled read.
	 */
	@Test
	public void aPageWhoseServerStopsSendingShowsTheErrorView() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(10000);
		News stalled = new News();
		stalled.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/page");
		Activity page = App.launch(WebViewActivity.class, new Intent().putExtra("news", stalled));
		try (Socket client = server.accept()) {
			client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 1000\r\n\r\n<html>".getBytes("UTF-8"));
			// Gives the app ten seconds of looper time to notice that the rest of the body never
			// comes.
			App.settle(10000);
			assertErrorShown(page);
		} finally {
			// Closes the listening socket even when accept timed out or an assert failed.
			server.close();
		}
	}

	/**
	 * The error layout must be visible and the content layout gone; seeing only one of the two is
	 * not enough.
	 */
	private static void assertErrorShown(final Activity page) {
		assertTrue(App.waitUntil(() -> page.findViewById(R.id.web_view_error_ll).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, page.findViewById(R.id.webview_ll).getVisibility());
	}

	/**
	 * Tapping the header rows starts nothing, a row with a null tag id still opens its article,
	 * and a failed pull-up asks for the same page again. Detaching and re-attaching the column's
	 * fragment rebuilds its view with all 3 banners.
	 */
	@Test
	public void columnTakesTapsOnItsBannerRowAndUntaggedRowsAsksAFailedPageAgainAndKeepsItsBannersOnANewView() throws Exception {
		App.useStandInServer();
		Activity home = App.launch(LRHomeActivity.class, null);
		final PullToRefreshListView list = column(home);
		tapHeader(list);
		// null means no header tap started an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// find returns the adapter's own object, so clearing its tag id changes the row the tap
		// reads.
		find(list, "本县启动冬季植树护绿行动").setTagId(null);
		tap(list, "本县启动冬季植树护绿行动");
		assertOpens(NewsWebViewActivity.class, "n09");

		App.useNoServer();
		restart();
		// Fails against port 9, so the page counter must not move on.
		pull(list, false);
		assertTrue(App.waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		App.useStandInServer();
		restart();
		pull(list, false);
		// 11 means the retry fetched page two, the page that failed, and not page three.
		assertTrue(App.waitUntil(() -> titles(list).size() == 11));

		// the column's view goes and comes back, its fragment staying
		NewsFragment f = (NewsFragment) ((TabFragment) ((LRHomeActivity) home).getSupportFragmentManager()
				.findFragmentByTag("homepage")).getCurrentFragment();
		// Each commit is run at once, so the view is destroyed before attach builds it again.
		f.getFragmentManager().beginTransaction().detach(f).commit();
		f.getFragmentManager().executePendingTransactions();
		f.getFragmentManager().beginTransaction().attach(f).commit();
		f.getFragmentManager().executePendingTransactions();
		App.settle(500);
		// The rebuilt view's banner pager must again hold 3 pages.
		assertEquals(3, ((ViewPager) f.getTopRootView().findViewById(R.id.top_image_view_pager)).getAdapter().getCount());
	}

	/**
	 * The same checks on the topic list: header taps start nothing, an untagged row opens n28, and
	 * a failed pull-up leaves currentPageNumber at 1.
	 */
	@Test
	public void topicTakesTapsOnItsBannerRowAndUntaggedRowsAndAsksAFailedPageAgain() throws Exception {
		App.useStandInServer();
		News topic = item("yw", "n05");
		topic.setColumnId("yw");
		Activity theme = App.launch(ThemeListActivity.class, new Intent().putExtra("news", topic));
		final PullToRefreshListView list = (PullToRefreshListView) theme.findViewById(R.id.news_pull_refresh_list);
		assertTrue(App.waitUntil(() -> titles(list).size() == 3));
		tapHeader(list);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		find(list, "本县开展消防应急演练").setTagId(null);
		tap(list, "本县开展消防应急演练");
		assertOpens(NewsWebViewActivity.class, "n28");

		App.useNoServer();
		restart();
		pull(list, false);
		assertTrue(App.waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		// Read by reflection; the cast unboxes the Integer field.
		assertEquals(1, (int) ReflectionHelpers.getField(theme, "currentPageNumber"));
	}

	/**
	 * A row view reused for another item must show that item's title, not the earlier one, and
	 * must show again an image view that an earlier row hid. Each of the three-image layouts must
	 * put the third picture into its third image slot.
	 */
	@Test
	public void reusedRowsShowNoEarlierItemAndTheirOwnPictures() {
		Context c = RuntimeEnvironment.getApplication();
		NewsListAdapter news = new NewsListAdapter(c, 480);
		// row titles read display type and picture count, such as "005-3", so a stale title can be
		// found in the reused view.
		news.setNewsList(Arrays.asList(row("02", "005", 3), row("02", "005", 1), row("01", "001", 1)));
		View v = news.getView(0, null, null);
		// v was filled for "005-3"; the reused view now showing "005-1" must not still hold the
		// old text.
		assertFalse(App.texts(news.getView(1, v, null)).contains("005-3"));
		assertTrue(App.texts(news.getView(2, v, null)).contains("001-1"));

		ThemeNewsListAdapter theme = new ThemeNewsListAdapter(c, 480);
		theme.setNewsList(Arrays.asList(row("02", "005", 3), row("02", "004", 3), row("02", "003", 3), row("02", "005", 1),
				row("02", "007", 0), row("02", "007", 1), row("02", "008", 0), row("02", "006", 1), row("01", "001", 1)));
		int[] third = { R.id.image_news_niv_3_left_1_3, R.id.image_news_niv_3_left_2_3, R.id.image_news_niv_3_3 };
		for (int i = 0; i < 3; i++) {
			View row = theme.getView(i, null, null);
			// The loading key recorded for the view is the URL with "_" and a size appended, so
			// "/3.png_" pins the third picture's URL.
			assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(third[i])).contains("/3.png_"));
		}
		v = theme.getView(0, null, null);
		assertFalse(App.texts(theme.getView(3, v, null)).contains("005-3"));
		// Row 4 has no pictures, which may hide the right image; row 5 with one picture must show
		// it again.
		theme.getView(4, v, null);
		assertEquals(View.VISIBLE, theme.getView(5, v, null).findViewById(R.id.news_right_image_view).getVisibility());
		theme.getView(6, v, null);
		assertEquals(View.VISIBLE, theme.getView(7, v, null).findViewById(R.id.news_image_view).getVisibility());
		assertTrue(App.texts(theme.getView(8, v, null)).contains("001-1"));
	}

	/**
	 * With no server, an id-only picture set toasts the network error and hides its mask. With an
	 * "images" extra alone, share sends the shown picture's URL, and saving a picture that never
	 * loaded toasts a save failure.
	 */
	@Test
	public void picturesWithoutTheirNewsShareTheShownOneAndTellAFailedSaveOrLoad() throws Exception {
		App.useNoServer();
		restart();
		News set = new News();
		set.setId("n03");
		Activity remote = App.launch(ImagesActivity.class, new Intent().putExtra("news", set));
		assertTrue(App.waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, remote.findViewById(R.id.images_mask).getVisibility());

		// The URL points at port 9, so the picture never downloads and saving it has to fail.
		ArrayList<NewsImage> images = new ArrayList<NewsImage>(row("02", "001", 1).getImages());
		Activity pictures = App.launch(ImagesActivity.class, new Intent().putExtra("images", images));
		shadowOf(pictures).clickMenuItem(2);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/1.png"));
		shadowOf(pictures).clickMenuItem(3);
		assertTrue(App.waitUntil(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A list item of that type and display type, without tag id, with that many pictures where nothing listens. */
	private static News row(String type, String display, int images) {
		News n = new News();
		n.setType(type);
		n.setDisplayType(display);
		// row("02", "005", 3) gets the title and description "005-3".
		n.setTitle(display + "-" + images);
		n.setDescription(display + "-" + images);
		for (int i = 1; i <= images; i++) {
			NewsImage image = new NewsImage();
			image.setImageUrl("http://127.0.0.1:9/" + display + "/" + i + ".png");
			n.getImages().add(image);
		}
		return n;
	}

	/** How many of the shown rows' network images have their picture. */
	private static int loadedImages(View view) {
		// Walks the whole tree, adding up the children's counts.
		if (view instanceof ViewGroup) {
			int loaded = 0;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				loaded += loadedImages(((ViewGroup) view).getChildAt(i));
			}
			return loaded;
		}
		// A leaf counts 1 only if it is a NetImageView with a drawable set.
		return view instanceof NetImageView && ((NetImageView) view).getDrawable() != null ? 1 : 0;
	}

	/** What a new start of the app sets up anew: its server address read from the settings, its database helper. */
	public static void restart() {
		// Both init methods are called by reflection with the application and the Base subclass
		// names, as at start-up.
		ReflectionHelpers.callStaticMethod(ServerAddress.class, "init", ReflectionHelpers.ClassParameter.from(Context.class,
				RuntimeEnvironment.getApplication()), ReflectionHelpers.ClassParameter.from(String.class, BaseServerAddress.class.getName()));
		ReflectionHelpers.callStaticMethod(DatabaseHelper.class, "init", ReflectionHelpers.ClassParameter.from(Context.class,
				RuntimeEnvironment.getApplication()), ReflectionHelpers.ClassParameter.from(String.class, BaseDatabaseHelper.class.getName()));
	}

	/** The news column shown on the home screen's first tab, once its first page is in. */
	private static PullToRefreshListView column(final Activity home) {
		// The column's list view is created after launch, so its appearance is waited for first.
		assertTrue(App.waitUntil(() -> home.findViewById(R.id.news_pull_refresh_list) != null));
		final PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.news_pull_refresh_list);
		// Waiting until refreshing stops means later pulls start from a settled first page.
		assertTrue(App.waitUntil(() -> !titles(list).isEmpty() && !list.isRefreshing()));
		return list;
	}

	private static List<String> titles(PullToRefreshListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// A null adapter gives an empty list. Header and loading rows are not News and are
		// skipped, so index 0 is the first news row.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof News) {
				titles.add(((News) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	/** What the list's pull-down (start) or pull-up (end) calls. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView list, boolean down) {
		// Reads the library's private listener field and calls it directly, the same call a
		// finished pull would make.
		PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		if (down) {
			l.onPullDownToRefresh(list);
		} else {
			l.onPullUpToRefresh(list);
		}
	}

	private static void tap(PullToRefreshListView list, String title) {
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof News && ((News) o).getTitle().equals(title)) {
				// The loop index counts the header rows, so it is the position the item click
				// listener receives.
				lv.performItemClick(null, i, i);
				return;
			}
		}
		// The message names the missing title.
		throw new AssertionError(title);
	}

	private static News find(PullToRefreshListView list, String title) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof News && ((News) adapter.getItem(i)).getTitle().equals(title)) {
				return (News) adapter.getItem(i);
			}
		}
		throw new AssertionError(title);
	}

	/** Taps the list's header rows that take taps, such as the banner's caption bar. */
	private static void tapHeader(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			// Only the header rows that the adapter marks enabled are clicked, as a touch could
			// reach only those.
			if (lv.getAdapter().isEnabled(i)) {
				lv.performItemClick(null, i, i);
			}
		}
	}

	private static News assertOpens(Class<?> cls, String id) {
		// Pops the intent from the queue, so a second call sees the next one, or null when nothing
		// was started.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		News n = (News) next.getSerializableExtra("news");
		assertEquals(id, n.getId());
		return n;
	}

	/** An item of a column's first page, as the server lists it to NewsFragment. */
	@SuppressWarnings("unchecked")
	public static News item(String column, String id) {
		final List<News> got = new ArrayList<News>();
		// The same request NewsFragment makes: that column, page size "20", page "1".
		Client.getInstance().loadRemoteServerData("phoneClient/gj_findHybridGjList.do", new Client.Callback() {
			@Override
			public void onSuccess(Object o) {
				got.addAll((List<News>) o);
			}

			@Override
			public void onFailure(String errorCode) {
			}
		}, column, "20", "1");
		// A failed load leaves got empty, so the wait times out after ten seconds and the assert
		// fails.
		assertTrue(App.waitUntil(() -> !got.isEmpty()));
		for (News n : got) {
			if (n.getId().equals(id)) {
				return n;
			}
		}
		// The id is not on the column's first page.
		throw new AssertionError(id);
	}
}
