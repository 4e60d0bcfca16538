/*
 * Covers commenting on an article, search, and favourites. A logged-in user writes a comment and
 * finds it first in the comment list. A logged-out user is offered the login. Search lists
 * matching titles, opens one, and clears the list on no hit. An error reply raises an exception,
 * and a failed next page ends the pull. A favourite can be saved once, opened from the favourites
 * screen, and read back after a restart. Screens open through App.launch and App.follow, and
 * App.show saves pictures, which needs native graphics mode.
 */
package com.caldanor.dangzheng.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.favorite.FavoriteActivity;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsTest;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.search.SearchActivity;
import com.caldanor.dangzheng.search.SearchXml;
import com.caldanor.dangzheng.user.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentSearchFavoriteTest {

	@After
	public void endWork() {
		App.endWork();
	}

	@Test
	public void loggedInUserCommentsOnAnArticleAndSeesItInTheCommentList() throws Exception {
		App.useStandInServer();
		// Logs in first so the reply screen has a user and hides its login row.
		final Activity login = App.launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.account_et)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password_et)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		assertTrue(App.waitUntil(() -> login.isFinishing()));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		Activity article = App.launch(NewsWebViewActivity.class, new Intent().putExtra("news", NewsTest.item("yw", "n04")));
		// The comment button on the article opens the reply screen, which App.follow returns.
		article.findViewById(R.id.webview_ping_ll).performClick();
		final Activity reply = App.follow();
		assertEquals(View.GONE, reply.findViewById(R.id.picture_login_ll).getVisibility());
		// The reply screen shows the logged-in account.
		assertEquals("zhangsan", ((TextView) reply.findViewById(R.id.pluser_name)).getText().toString());
		// Tapping send with an empty box shows only a prompt toast.
		reply.findViewById(R.id.reply_bt).performClick();
		assertEquals("请填写评论信息", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.reply_et)).setText("送温暖活动办得好");
		App.show(reply, "comment-1-write");
		reply.findViewById(R.id.reply_bt).performClick();
		assertTrue(App.waitUntil(() -> reply.isFinishing()));
		assertEquals("评论成功，等待审核。", ShadowToast.getTextOfLatestToast());

		// The other button opens the article's comment list.
		article.findViewById(R.id.webview_kan_ping_ll).performClick();
		Activity comments = App.follow();
		final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.news_pull_refresh_list)).getRefreshableView();
		// Item 0 is a header, so a count above 3 means the loaded comments are in.
		assertTrue(App.waitUntil(() -> list.getAdapter().getCount() > 3));
		App.show(comments, "comment-2-list");
		// Position 1 is the first comment after the header, and the one just written must come
		// first.
		Gjpl newest = (Gjpl) list.getAdapter().getItem(1);
		assertEquals("送温暖活动办得好", newest.getContent());
		// The comment carries the user's display name, not the login account.
		assertEquals("张三", newest.getPlry());
	}

	@Test
	public void commentWhileLoggedOutOffersTheLogin() throws Exception {
		App.useStandInServer();
		// Clears the user, so the reply screen treats the reader as logged out.
		UserManager.getInstance().setUser(null);
		Activity reply = App.launch(ReplyNewsActivity.class, new Intent().putExtra("gjid", "n04"));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.picture_login_ll).getVisibility());
		reply.findViewById(R.id.picture_login_btn).performClick();
		assertTrue(App.follow() instanceof LoginActivity);
	}

	@Test
	public void searchListsTheTitlesHoldingTheWordOpensOneAndShowsNothingForNoHit() throws Exception {
		App.useStandInServer();
		Activity search = fromRightMenu(R.id.search);
		assertTrue(search instanceof SearchActivity);
		final ListView list = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
		search(search, "改造");
		// The adapter count includes two entries that are not hits, a header and a footer. So 4
		// means 2 hits, at positions 1 and 2.
		assertTrue(App.waitUntil(() -> list.getAdapter().getCount() == 4));
		App.show(search, "search-1-hits");
		assertEquals("本县三条农村公路完成改造", ((News) list.getAdapter().getItem(1)).getTitle());
		assertEquals("城关街道老旧小区改造完工", ((News) list.getAdapter().getItem(2)).getTitle());
		// Position 2 is the second hit, and the article it opens must carry that title.
		list.performItemClick(null, 2, 2);
		Activity article = App.follow();
		assertTrue(article instanceof NewsWebViewActivity);
		assertEquals("城关街道老旧小区改造完工", title(article));

		search(search, "没有这个词");
		// Waits for the latest dialog to close, which marks the end of the search request.
		assertTrue(App.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		// Only the two non-hit entries remain, so the earlier hits were cleared.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aSearchReplyWithAnErrorCodeIsAnErrorAndAFailedNextPageStopsThePull() throws Exception {
		try {
			// A response code of -1 raises ServerResponseException carrying that code.
			new SearchXml().getResponse("<?xml version='1.0' encoding='UTF-8' ?><result><response>-1</response></result>");
			fail();
		} catch (ServerResponseException e) {
			assertEquals("-1", e.getErrorCode());
		}
		// With no server, the next-page request made by the pull must fail.
		App.useNoServer();
		Activity search = App.launch(SearchActivity.class, null);
		final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listView);
		((EditText) search.findViewById(R.id.keyword_et)).setText("改造");
		// what releasing a pull-up does: the list shows it is refreshing and tells its listener
		list.setRefreshing(false);
		// The listener is read from the list's private field because the list exposes no getter
		// for it.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(list, "mOnRefreshListener").onRefresh(list);
		// Even a failed request must end the refreshing state, or the pull spinner would never
		// stop.
		assertTrue(App.waitUntil(() -> !list.isRefreshing()));
	}

	@Test
	public void favouriteSavedFromTheArticleOpensFromTheFavouritesAndOutlivesARestart() throws Exception {
		App.useStandInServer();
		Activity article = App.launch(NewsWebViewActivity.class, new Intent().putExtra("news", NewsTest.item("yw", "n04")));
		// Menu item 1 saves the article as a favourite. A second tap on the same article is
		// refused with the 已经收藏过了 toast.
		shadowOf(article).clickMenuItem(1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		shadowOf(article).clickMenuItem(1);
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

		Activity favorites = fromRightMenu(R.id.favorite);
		assertTrue(favorites instanceof FavoriteActivity);
		App.show(favorites, "favorite-1-list");
		ListView list = (ListView) favorites.findViewById(R.id.favorite_list);
		// The duplicate was not added, so the list holds one entry.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Activity opened = App.follow();
		assertTrue(opened instanceof NewsWebViewActivity);
		assertEquals("本县开展冬季送温暖活动", title(opened));

		// After NewsTest.restart, a newly launched FavoriteActivity must still list the article.
		NewsTest.restart();
		list = (ListView) App.launch(FavoriteActivity.class, null).findViewById(R.id.favorite_list);
		assertEquals("本县开展冬季送温暖活动", ((News) list.getAdapter().getItem(0)).getTitle());
	}

	/** Taps an entry of the home screen's right menu and shows what it opens. */
	private static Activity fromRightMenu(int entry) throws Exception {
		final Activity home = App.launch(LRHomeActivity.class, null);
		// Waits until the right menu's entry view exists before tapping it.
		assertTrue(App.waitUntil(() -> home.findViewById(entry) != null));
		home.findViewById(entry).performClick();
		return App.follow();
	}

	private static String title(Activity article) {
		// Reads the title from the News extra that the article screen was started with.
		return ((News) article.getIntent().getSerializableExtra("news")).getTitle();
	}

	/** Types the word into the action bar's box and taps its search button. */
	private static void search(Activity search, String word) {
		((EditText) search.findViewById(R.id.keyword_et)).setText(word);
		// Each tap starts a new search with the word now in the box.
		search.findViewById(R.id.search_bt).performClick();
	}
}
