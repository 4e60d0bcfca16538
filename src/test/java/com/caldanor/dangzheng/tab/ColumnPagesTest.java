/*
 * Opens column pages from the home screen's left menu and checks each kind: web columns with their
 * URL and back steps, the 往事 page, default pages for unknown types and empty menus, a forum column
 * with replies, and a notice list. menu() launches LRHomeActivity once per test and keeps it in
 * home, picks a left-menu entry by title, and waits until that entry's TabFragment is resumed.
 * page() then moves that fragment's pager to a tab by title. Because of this, menu must run before
 * page and before back. Results are read through App.texts, list row counts, and App.follow for
 * started activities.
 */
package com.caldanor.dangzheng.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.forum.DefaultFragment;
import com.caldanor.dangzheng.forum.Forum;
import com.caldanor.dangzheng.forum.ForumManager;
import com.caldanor.dangzheng.forum.ReplyForumActivity;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.home.MenuItem;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.wangshi.WangShiFragment;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.caldanor.android.base.DeviceParamters;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The column pages that ColumnFragmentFactory makes, opened from the home screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class ColumnPagesTest {

	@After
	public void endWork() {
		App.endWork();
	}

	/**
	 * Null until the first menu call in a test, since JUnit builds a new instance for each test.
	 * back() dereferences it, so it needs a menu call first.
	 */
	private LRHomeActivity home;

	@Test
	public void webColumnLoadsItsUrlWithTheAppsParametersAndBackStepsThroughItsHistory() throws Exception {
		String server = App.useStandInServer();
		WebView web = (WebView) page(menu("党建"), "党建园地").getView().findViewById(R.id.webview);
		String url = server.replace("server/", "files/web/party.html?AppID=370323&ColumnID=dj_web&DeviceID=")
				+ DeviceParamters.getInstance().getDeviceId() + "&UserName=";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// a link followed in the page
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(server + "next.html");
		// The first back is taken by the web view, which steps from next.html back to the column
		// URL.
		assertTrue(back());
		assertEquals(url, web.getOriginalUrl());
		// The second back finds no web history left and leaves the column. Home then shows the 要闻
		// tab and no longer shows the 党建园地 label.
		assertTrue(back());
		assertTrue(App.waitUntil(() -> App.texts(home).contains("要闻") && !App.texts(home).contains("党建园地")));
	}

	@Test
	public void aWebColumnPageThatFailsKeepsTheErrorViewUntilALoadSucceeds() throws Exception {
		App.useStandInServer();
		View view = page(menu("党建"), "党建园地").getView();
		WebView web = (WebView) view.findViewById(R.id.webview);
		// what the platform calls for a page it can't reach, then for one it loads
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The calls follow the platform's order: start, error, then finish. The finish must not
		// undo the error.
		client.onPageStarted(web, "http://localhost:9/", null);
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", "http://localhost:9/");
		client.onPageFinished(web, "http://localhost:9/");
		// After the failure the error layout is visible and the web view is hidden.
		assertEquals(View.VISIBLE, view.findViewById(R.id.web_view_error_ll).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		// A later load of the column's own URL that finishes with no error swaps the two views
		// back.
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, view.findViewById(R.id.web_view_error_ll).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void wangShiColumnLoadsItsPage() throws Exception {
		String server = App.useStandInServer();
		TabPageFragment page = page(menu("党建"), "往事");
		// The page's class is chosen from the column type, not from its title.
		assertTrue(page instanceof WangShiFragment);
		// Only the prefix is compared, because the rest of the query carries device and user
		// values.
		assertTrue(shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl()
				.startsWith(server.replace("server/", "files/web/history.html?AppID=370323&ColumnID=ws&")));
	}

	@Test
	public void otherTypesAndEmptyMenusGetTheDefaultPageAndAnOutsideWebPageItsUrlAsItIs() throws Exception {
		App.useStandInServer();
		// Overwrites menus.xml in App.store with the served copy plus extra columns. The finally
		// block deletes it so later tests see the served menus.
		File menus = new File(App.store, "menus.xml");
		String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/menus.xml")), "UTF-8");
		// Adds 其他, holding a type 3 child with an empty url and a type 1 child with an outside
		// url, and 开发, which has no children.
		Files.write(menus.toPath(), xml.replace("</menus>", "<column id=\"qt\" title=\"其他\" type=\"0\" img=\"\">"
				+ "<child id=\"wd\" title=\"我的\" type=\"3\" url=\"\"/><child id=\"wz\" title=\"外站\" type=\"1\""
				+ " url=\"http://localhost:9/a.html\"/></column><column id=\"kf\" title=\"开发\" type=\"0\" img=\"\"/></menus>")
				.getBytes("UTF-8"));
		try {
			TabFragment other = menu("其他");
			TabPageFragment page = page(other, "我的");
			assertTrue(page instanceof DefaultFragment);
			assertTrue(App.texts(page.getView()).contains("该栏目正在建设中，敬请期待"));
			// An outside URL is loaded exactly as given, with none of the app's parameters
			// appended.
			assertEquals("http://localhost:9/a.html",
					shadowOf((WebView) page(other, "外站").getView().findViewById(R.id.webview)).getLastLoadedUrl());
			// A menu with no children still gets a single tab, titled 待开发, that shows the default
			// page.
			assertTrue(page(menu("开发"), "待开发") instanceof DefaultFragment);
		} finally {
			menus.delete();
		}
	}

	@Test
	public void forumColumnListsThePostsAndTheUsersOwnAndCachesTheFirstPage() throws Exception {
		App.useStandInServer();
		// Logging in gives the my_forum list a user to select posts for.
		logIn("zhangsan", "123456");
		final View view = page(menu("政务"), "社情民意").getView();
		// Waits for both a post title and its reply text, so replies are loaded along with the
		// posts.
		assertTrue(App.waitUntil(() -> App.texts(view).contains("河道边护栏损坏") && App.texts(view).contains("已转交水利部门处理。")));
		assertEquals(10, rows(view, R.id.forum_pull_refresh_list));
		view.findViewById(R.id.my_forum).performClick();
		assertTrue(App.waitUntil(() -> App.texts(view).contains("公园健身器材需要维修")));
		// Switching to the user's own posts replaces the list rather than appending to it: 10 rows
		// become 4.
		assertFalse(App.texts(view).contains("河道边护栏损坏"));
		assertEquals(4, rows(view, R.id.forum_pull_refresh_list));
		// the selected tab looks unlike the other
		assertNotEquals(colour(view, R.id.public_forum), colour(view, R.id.my_forum));

		// the first page of all posts is kept, with its replies, and the user's own are not
		List<Forum> cached = new ForumManager().getLocalCacheForums();
		assertEquals(10, cached.size());
		assertEquals("已转交水利部门处理。", cached.get(0).getReplies().get(0).getContent());
	}

	@Test
	public void aLoggedInUserRepliesToAPostAndAnEmptyReplyIsNotSent() throws Exception {
		App.useStandInServer();
		logIn("lisi", "abc123");
		final ReplyForumActivity reply = openReply();
		// With the reply box empty, only a prompt toast appears and the screen stays open.
		reply.findViewById(R.id.reply_bt).performClick();
		assertEquals("请填写回复信息", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.reply_et)).setText("护栏已经报修。");
		reply.findViewById(R.id.reply_bt).performClick();
		assertTrue(App.waitUntil(() -> reply.isFinishing()));
		assertEquals("回复成功，等待审核。", ShadowToast.getTextOfLatestToast());
		// The server appends each reply it accepts to forum_replies.tsv in App.store as
		// tab-separated fields, including the post id f12, the account and the text.
		assertTrue(new String(Files.readAllBytes(new File(App.store, "forum_replies.tsv").toPath()), "UTF-8")
				.contains("\tf12\tlisi\t护栏已经报修。\t"));
	}

	@Test
	public void aReplyTheServerRefusesKeepsTheScreen() throws Exception {
		App.useStandInServer();
		// No logIn in this test, so the reply goes out with no user.
		final ReplyForumActivity reply = openReply();
		((EditText) reply.findViewById(R.id.reply_et)).setText("没有登录的回复");
		reply.findViewById(R.id.reply_bt).performClick();
		assertTrue(App.waitUntil(() -> "回复操作失败".equals(ShadowToast.getTextOfLatestToast())));
		// On failure the screen stays open, so the typed reply is not lost.
		assertFalse(reply.isFinishing());
	}

	@Test
	public void noticeColumnListsTheAreasMessagesAndATapOpensTheArticle() throws Exception {
		App.useStandInServer();
		final View view = page(menu("政务"), "通知公告").getView();
		assertTrue(App.waitUntil(() -> App.texts(view).contains("本县公布明年民生实事项目")));
		// n04 is pushed to another area
		assertEquals(5, rows(view, R.id.news_pull_refresh_list));
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.news_pull_refresh_list)).getRefreshableView();
		// Header views take the first list positions, so getHeaderViewsCount() is the position of
		// the first data row, here n24.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity article = App.follow();
		assertTrue(article instanceof NewsWebViewActivity);
		assertEquals("n24", ((News) article.getIntent().getSerializableExtra("news")).getId());
	}

	/**
	 * Opens the reply screen for the first post of 社情民意 once the posts have loaded.
	 */
	private ReplyForumActivity openReply() throws Exception {
		final View view = page(menu("政务"), "社情民意").getView();
		assertTrue(App.waitUntil(() -> App.texts(view).contains("河道边护栏损坏")));
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.forum_pull_refresh_list)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return (ReplyForumActivity) App.follow();
	}

	/**
	 * Submits the login form and waits until LoginActivity finishes, which the tests take as a
	 * completed login.
	 */
	private static void logIn(String account, String password) {
		final LoginActivity login = App.launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.account_et)).setText(account);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		assertTrue(App.waitUntil(() -> login.isFinishing()));
	}

	/** Starts home once and picks a menu from its left menu, as a user does: the menu's tabs once shown. */
	private TabFragment menu(String title) {
		if (home == null) {
			home = App.launch(LRHomeActivity.class, null);
		}
		final ListView items = (ListView) home.findViewById(R.id.silder_left_list_view);
		// Waits for the menu list to hold at least two entries before searching it by title.
		assertTrue(App.waitUntil(() -> items.getCount() > 1));
		home.toggle();
		int i = 0;
		// Scans entries in order until one's title matches exactly, so the title must be written
		// as the menu shows it.
		while (!((MenuItem) items.getItemAtPosition(i)).getTitle().equals(title)) {
			i++;
		}
		// The TabFragment is added under the menu item's id as its tag, so the id is what finds
		// it.
		final String id = ((MenuItem) items.getItemAtPosition(i)).getId();
		items.performItemClick(null, i, i);
		// Requires the fragment to be both a TabFragment and resumed, because page() drives its
		// pager right away.
		assertTrue(App.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(id) instanceof TabFragment
				&& ((TabFragment) home.getSupportFragmentManager().findFragmentByTag(id)).isResumed()));
		// the pager tells its first page it is shown half a second after it opens
		App.settle(600);
		return (TabFragment) home.getSupportFragmentManager().findFragmentByTag(id);
	}

	/** Picks a tab: its page once shown (half a second after it is picked). */
	private static TabPageFragment page(TabFragment tabs, String title) {
		int i = 0;
		// The same exact-title scan, this time over the fragment's tab list.
		while (!tabs.tabs.get(i).getTitle().equals(title)) {
			i++;
		}
		tabs.viewPager.setCurrentItem(i);
		// The 600 ms wait exceeds the half-second delay before a picked page is told it is shown.
		App.settle(600);
		return tabs.tabs.get(i);
	}

	private boolean back() {
		// Sends a back key-down to home and returns whether it was handled. Returning false would
		// mean nothing consumed the key.
		return home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static int rows(View page, int id) {
		ListView list = ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
		// List positions include the pull list's header and footer views. For example, a count of
		// 12 with one header and one footer gives 10 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static int colour(View page, int id) {
		// Takes the top-left pixel of the background's current state. The state drawable must
		// resolve to a BitmapDrawable, or the cast throws.
		return ((BitmapDrawable) page.findViewById(id).getBackground().getCurrent()).getBitmap().getPixel(0, 0);
	}
}
