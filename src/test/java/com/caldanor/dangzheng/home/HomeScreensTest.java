/*
 * Robolectric tests of the home screen variants and the column editor, drawn with native graphics
 * and run against the server that App prepares. Each test launches a home activity and waits with
 * App.waitUntil until its tabs, menus or banner dots appear. It then drives the screen with
 * clicks, back keys and synthetic touch gestures, and checks the shown titles, the menu order
 * MenuManager keeps, and the next activity started. The helpers at the end build drags from timed
 * MotionEvents and move the shadow clock frame by frame, so that animations and posted work finish
 * in order.
 */
package com.caldanor.dangzheng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.favorite.FavoriteActivity;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.settings.SettingsActivity;
import com.caldanor.dangzheng.tab.TabFragment;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/** The home screens an app built on the shared code can name, and the column editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreensTest {

	@After
	public void endWork() {
		App.endWork();
	}

	@Test
	public void drawerHomeListsTheMenusReordersThemByDraggingAndOpensAMenusTabs() throws Exception {
		App.useStandInServer();
		final DefaultHomeActivity home = App.launch(DefaultHomeActivity.class, null);
		// Waits for the default column's four tabs before touching the drawer, so that the menus
		// have loaded.
		assertTrue(App.waitUntil(() -> "要闻 民生 随手拍 周边".equals(tabs(home, "homepage"))));
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		// drawn redraws the screen on each check, because the drawer's opening slide moves only as
		// it is drawn.
		assertTrue(drawn(home, () -> drawer.isDrawerOpen(Gravity.START)));
		AbsListView list = (AbsListView) home.findViewById(R.id.silder_left_list_view);
		assertEquals("首页 党建 政务 生活", titles(list));
		App.show(home, "default-home-drawer");
		// held by its name
		drag(home, list.getChildAt(1).findViewById(R.id.drag_sortHandler), list.getChildAt(3));
		// Dragging the second entry onto the fourth moves it to the end, and the order MenuManager
		// reports follows the view.
		assertEquals("首页 政务 生活 党建", titles(list));
		assertEquals("首页 政务 生活 党建", menus());
		// the first entry stays first
		drag(home, list.getChildAt(2).findViewById(R.id.drag_sortHandler), list.getChildAt(0));
		assertEquals("首页 政务 生活 党建", menus());
		// After the reorder, the second row is the entry that moved up from third place; clicking
		// it shows that menu's tabs under tag zw.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(drawn(home, () -> "政务公开 社情民意 通知公告".equals(tabs(home, "zw"))));
		App.show(home, "default-home-zw");
	}

	@Test
	public void drawerEntriesOpenLoginFavouritesAndSettings() throws Exception {
		App.useStandInServer();
		final DefaultHomeActivity home = App.launch(DefaultHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> tabs(home, "homepage") != null));
		assertEquals("点击登录", ((TextView) home.findViewById(R.id.login_txt)).getText());
		int[] ids = { R.id.linear_login, R.id.linear_favorite, R.id.linear_setting };
		Class<?>[] opened = { LoginActivity.class, FavoriteActivity.class, SettingsActivity.class };
		// ids and opened pair up by index; each click must start exactly the matching activity,
		// and next consumes that start so the following check sees only the next one.
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(opened[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void nineGridShowsTheBannerAndMenusKeepsTheBannerAndOpensColumnsAndArticles() throws Exception {
		App.useStandInServer();
		final NineGridHomeActivity home = App.launch(NineGridHomeActivity.class, null);
		// Waits for both the menu text and five banner dots, so that the menus and the banner have
		// both arrived.
		assertTrue(App.waitUntil(() -> App.texts(home).contains("生活")
				&& ((ViewGroup) home.findViewById(R.id.home_indicator_ll)).getChildCount() == 5));
		assertTrue(App.texts(home).contains("党建\n政务\n生活"));
		App.show(home, "nine-grid-home");
		home.findViewById(R.id.home_menu_horizontal_rl_2).performClick();
		// columnsTabs follows the ColumnsActivity the click started and reads its tabs.
		assertEquals("政务公开 社情民意 通知公告", columnsTabs());

		// without the server the banner comes from what was kept
		App.useNoServer();
		// Relaunched with no server, the five dots and the first caption can only come from what
		// the first launch kept.
		final NineGridHomeActivity again = App.launch(NineGridHomeActivity.class, null);
		App.settle(300);
		assertEquals(5, ((ViewGroup) again.findViewById(R.id.home_indicator_ll)).getChildCount());
		assertEquals("党员志愿者助力春耕生产", ((TextView) again.findViewById(R.id.home_indicator_text_view)).getText());
		again.findViewById(R.id.net_image_page_view).performClick();
		Intent article = next();
		assertEquals(NewsWebViewActivity.class.getName(), article.getComponent().getClassName());
		// The banner click opens the article screen, carrying the News of the page shown.
		assertEquals("n20", ((News) article.getSerializableExtra("news")).getId());
	}

	@Test
	public void aboutDepShowsTheBannerAndMenuGridAndAMenuOpensItsColumns() throws Exception {
		App.useStandInServer();
		final AboutDepHomeActivity home = App.launch(AboutDepHomeActivity.class, null);
		final AbsListView grid = (AbsListView) home.findViewById(R.id.drag_grid);
		assertTrue(App.waitUntil(() -> "党建 政务 生活".equals(titles(grid))
				&& ((ViewGroup) home.findViewById(R.id.home_indicator_ll)).getChildCount() == 5));
		App.show(home, "about-dep-home");
		// Clicking the first grid cell opens that menu's columns.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("党建动态 党建园地 往事", columnsTabs());
		// its banner opens nothing
		home.findViewById(R.id.net_image_page_view).performClick();
		// next returns null when no activity was started.
		assertEquals(null, next());
	}

	@Test
	public void aboutDepsGridShowsEachMenuInItsCellWhenScrolled() throws Exception {
		App.useStandInServer();
		File menus = new File(App.store, "menus.xml");
		// Thirty extra columns after the three menus already shown make 33 items, enough to scroll
		// the grid.
		StringBuilder more = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			more.append("<column id=\"m" + i + "\" title=\"栏目" + i + "\" type=\"0\" img=\"\"/>");
		}
		String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/menus.xml")), "UTF-8");
		Files.write(menus.toPath(), xml.replace("</menus>", more + "</menus>").getBytes("UTF-8"));
		try {
			final AbsListView grid = (AbsListView) App.launch(AboutDepHomeActivity.class, null).findViewById(R.id.drag_grid);
			assertTrue(App.waitUntil(() -> grid.getCount() == 33 && grid.getChildCount() > 0));
			// Half a screen of scrolling makes the grid reuse cells for later positions; every
			// visible cell must then show the title of the item it now holds.
			grid.scrollListBy(grid.getHeight() / 2);
			App.settle(100);
			for (int i = 0; i < grid.getChildCount(); i++) {
				MenuItem shown = (MenuItem) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
				assertEquals(shown.getTitle(), App.texts(grid.getChildAt(i)).trim());
			}
		} finally {
			// The file is removed even when an assert fails, so it does not outlive this test.
			menus.delete();
		}
	}

	@Test
	public void aBannerLookedAtOnAPageTheServerNoLongerHasIsReplacedByTheServersOwn() throws Exception {
		App.useStandInServer();
		File more = new File(App.store, "news.tsv");
		String row = "\tyw\t2026-12-13 09:00\t00\t\t\t\t加一\t\t\t\t\n";
		// the server's answers given when asked for here
		final PausedExecutorService answers = new PausedExecutorService();
		// AsyncTask work now waits in answers until runAll, so the test chooses when the server's
		// replies land.
		ShadowPausedAsyncTask.overrideExecutor(answers);
		try {
			for (Class<? extends Activity> home : Arrays.asList(NineGridHomeActivity.class, AboutDepHomeActivity.class)) {
				// The file holds the stub file's second line plus rows x1 and x2; it is rewritten
				// on each pass because the pass deletes it.
				Files.write(more.toPath(), (Files.readAllLines(Paths.get("stubs/server/data/news.tsv")).get(1) + "\nx1" + row + "x2" + row).getBytes("UTF-8"));
				final ViewGroup dots = (ViewGroup) App.launch(home, null).findViewById(R.id.home_indicator_ll);
				// runAll returns a count, which is never negative, so this part is always true; it
				// is there to run queued replies on every poll until seven dots show.
				assertTrue(App.waitUntil(() -> answers.runAll() >= 0 && dots.getChildCount() == 7));
				more.delete();
				final ViewPager pager = (ViewPager) App.launch(home, null).findViewById(R.id.home_imge_view_pager);
				// Index 6 is the last of the seven pages, a page that the server's five-page
				// answer no longer has.
				pager.setCurrentItem(6);
				App.idle(100);
				// The replies are released only now, after the pager sits on that page, and the
				// adapter must then shrink to five.
				answers.runAll();
				assertTrue(App.waitUntil(() -> pager.getAdapter().getCount() == 5));
			}
		} finally {
			more.delete();
		}
	}

	@Test
	public void theSideMenusOpenAndCloseBeforeTheMenusFirstArrive() throws Exception {
		App.useStandInServer();
		// the server's answers never come
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		LRGridHomeActivity grid = App.launch(LRGridHomeActivity.class, null);
		// Toggling twice opens and closes the side menu while the menus are still missing; this
		// part passes if nothing throws.
		grid.toggle();
		grid.toggle();
		App.idle(100);
		final DefaultHomeActivity home = App.launch(DefaultHomeActivity.class, null);
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		assertTrue(drawn(home, () -> drawer.isDrawerOpen(Gravity.START)));
		drawer.closeDrawers();
		// isDrawerVisible turns false only once the drawer is fully hidden, not while it is still
		// closing.
		assertTrue(drawn(home, () -> !drawer.isDrawerVisible(Gravity.START)));
		// one frame more ends its slide, which it then tells
		drawn(home, () -> true);
		App.idle(100);
	}

	@Test
	public void leftGridHomeReordersItsMenusByDraggingAndOpensAMenusTabs() throws Exception {
		App.useStandInServer();
		final LRGridHomeActivity home = App.launch(LRGridHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> "要闻 民生 随手拍 周边".equals(tabs(home, "homepage"))));
		home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		App.settle(300);
		AbsListView grid = (AbsListView) home.findViewById(R.id.silder_left_draggable_grid_view);
		assertEquals("首页 党建 政务 生活", titles(grid));
		App.show(home, "lr-grid-home-menu");
		// Dragging the fourth cell onto the second puts it second and shifts the two cells between
		// them one place right, as the saved order shows.
		drag(home, grid.getChildAt(3), grid.getChildAt(1));
		assertEquals("首页 生活 党建 政务", menus());
		// Dragging onto the first cell changes nothing, because the first menu stays in place.
		drag(home, grid.getChildAt(1), grid.getChildAt(0));
		assertEquals("首页 生活 党建 政务", menus());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The clicked cell holds the menu moved to second place, so its tabs appear under tag sh.
		assertTrue(App.waitUntil(() -> "附近 我的随手拍".equals(tabs(home, "sh"))));
	}

	@Test
	public void columnEditorAddsMovesAndDeletesColumnsAndTheHomeTabsFollow() throws Exception {
		App.useStandInServer();
		final DefaultHomeActivity home = App.launch(DefaultHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> "要闻 民生 随手拍 周边".equals(tabs(home, "homepage"))));
		ColumnEditActivity edit = openEditor(home);
		AbsListView grid = (AbsListView) edit.findViewById(R.id.column_draggable_grid_view);
		App.show(edit, "column-edit");
		// Clicking a title in the editor's list adds that column to the end of the grid.
		find(edit.getWindow().getDecorView(), "党建动态").performClick();
		App.settle(100);
		assertEquals("要闻 民生 随手拍 周边 党建动态", titles(grid));
		// Dragging the first cell onto the third moves it there and shifts the two cells before it
		// one place left.
		drag(edit, grid.getChildAt(0), grid.getChildAt(2));
		assertEquals("民生 随手拍 要闻 周边 党建动态", titles(grid));
		// Deleting the first cell drops that column from the grid.
		grid.getChildAt(0).findViewById(R.id.column_delete_iv).performClick();
		App.settle(100);
		assertEquals("随手拍 要闻 周边 党建动态", titles(grid));
		App.show(edit, "column-edit-changed");
		// leave carries the editor's result to the home screen, whose tabs then take the edited
		// order.
		leave(home, edit);
		assertTrue(App.waitUntil(() -> "随手拍 要闻 周边 党建动态".equals(tabs(home, "homepage"))));
		App.show(home, "default-home-after-edit");
	}

	@Test
	public void theDefaultColumnCannotBeDeletedAndADeletedColumnGoesBackToItsMenu() throws Exception {
		App.useStandInServer();
		File menus = new File(App.store, "menus.xml");
		String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/menus.xml")), "UTF-8");
		// Adds a column with the default column id before the yw child, so that it heads the home
		// tabs.
		Files.write(menus.toPath(), xml.replace("<child id=\"yw\"", "<child id=\"" + Constants.DEFAULT_COLUMN_ID
				+ "\" title=\"头条\" type=\"0\" url=\"\"/><child id=\"yw\"").getBytes("UTF-8"));
		try {
			final DefaultHomeActivity home = App.launch(DefaultHomeActivity.class, null);
			assertTrue(App.waitUntil(() -> "头条 要闻 民生 随手拍 周边".equals(tabs(home, "homepage"))));
			ColumnEditActivity edit = openEditor(home);
			AbsListView grid = (AbsListView) edit.findViewById(R.id.column_draggable_grid_view);
			View more = edit.findViewById(R.id.column_elv);
			find(more, "党建动态").performClick();
			App.settle(100);
			// The text between the 党建 heading and the 政务 group lists the columns still offered
			// under that menu; the column just added has left it.
			assertEquals("党建园地\n往事\n", App.texts(more).split("政务")[0].split("党建\n")[1]);
			// held until it drags: edit mode
			drag(edit, grid.getChildAt(5), grid.getChildAt(5));
			// Even in edit mode the default column shows no delete icon, and clicking that hidden
			// icon deletes nothing.
			assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.column_delete_iv).getVisibility());
			grid.getChildAt(0).findViewById(R.id.column_delete_iv).performClick();
			// Deleting the sixth cell removes the column added earlier.
			grid.getChildAt(5).findViewById(R.id.column_delete_iv).performClick();
			App.settle(100);
			assertEquals("头条 要闻 民生 随手拍 周边", titles(grid));
			// After back, the removed column is listed again, at the end of its menu's group.
			back(edit);
			assertEquals("党建园地\n往事\n党建动态\n", App.texts(more).split("政务")[0].split("党建\n")[1]);
			leave(home, edit);
			assertTrue(App.waitUntil(() -> "头条 要闻 民生 随手拍 周边".equals(tabs(home, "homepage"))));
		} finally {
			menus.delete();
		}
	}

	/** Lets the app run while its screen is drawn, as the drawer slides only when drawn, until the condition holds. */
	private static boolean drawn(final Activity a, final BooleanSupplier condition) {
		final View screen = a.getWindow().getDecorView();
		// The canvas is sized to the decor view, which must already be laid out, because a
		// zero-sized bitmap cannot be made.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		return App.waitUntil(() -> {
			screen.draw(canvas);
			return condition.getAsBoolean();
		});
	}

	/** The home tabs' edit button: the column editor it opens. */
	private static ColumnEditActivity openEditor(DefaultHomeActivity home) throws Exception {
		home.findViewById(R.id.tab_column_layout).performClick();
		// App.follow gives the activity that the click started, cast to the editor.
		return (ColumnEditActivity) App.follow();
	}

	/** Back until the editor closes, then its result to the home screen that opened it. */
	private static void leave(Activity home, Activity edit) {
		back(edit);
		// A second back is sent only if the first one did not start the editor finishing.
		if (!edit.isFinishing()) {
			back(edit);
		}
		// The editor's result code is handed to home directly through its shadow, together with
		// the editor's intent and no data.
		shadowOf(home).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
	}

	private static void back(Activity a) {
		// Both halves of the key press are sent because an activity handles back on the up event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.settle(100);
	}

	/** The titles of the tabs shown under the tag, or null. */
	private static String tabs(FragmentActivity a, String tag) {
		TabFragment f = (TabFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null while the fragment is missing, not resumed, without an adapter or detached,
		// so that waitUntil keeps polling through screen changes.
		if (f == null || !f.isResumed() || f.getPagerAdapter() == null || f.getView().getParent() == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.getPagerAdapter().getCount(); i++) {
			// Titles are joined with single spaces, so four tabs give one line of four titles.
			sb.append(i > 0 ? " " : "").append(f.getPagerAdapter().getPageTitle(i));
		}
		return sb.toString();
	}

	/** The ColumnsActivity the app starts next: its tab titles. */
	private static String columnsTabs() throws Exception {
		final ColumnsActivity columns = (ColumnsActivity) App.follow();
		// Gives the new activity 200 ms to attach its tab fragment.
		App.settle(200);
		TabFragment f = (TabFragment) columns.getSupportFragmentManager().findFragmentById(R.id.home_fragment_id);
		App.show(columns, "columns-" + columns.getTitle());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.getPagerAdapter().getCount(); i++) {
			sb.append(i > 0 ? " " : "").append(f.getPagerAdapter().getPageTitle(i));
		}
		return sb.toString();
	}

	private static Intent next() {
		// Each call takes one started activity off the queue, or returns null if none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String menus() {
		StringBuilder sb = new StringBuilder();
		// Reads the order from a fresh MenuManager rather than from any view, so it checks the
		// kept order, not what is drawn.
		for (MenuItem mi : new MenuManager().getMenuItems()) {
			sb.append(sb.length() > 0 ? " " : "").append(mi.getTitle());
		}
		return sb.toString();
	}

	/** The titles shown in a list or grid, in order. */
	private static String titles(AbsListView list) {
		StringBuilder sb = new StringBuilder();
		// Only laid-out children count, so items scrolled out of view are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(i > 0 ? " " : "").append(App.texts(list.getChildAt(i)).trim());
		}
		return sb.toString();
	}

	private static View find(View v, String text) {
		// Searches depth-first for the first TextView whose text matches exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Kept between calls so that every event of one gesture carries the time of its down event.
	 */
	private static long downTime;

	/** A finger held on a view's middle until it drags, moved in steps onto another view, and lifted. */
	private static void drag(Activity a, View from, View to) {
		int[] p = middle(from), q = middle(to);
		touch(a, MotionEvent.ACTION_DOWN, p[0], p[1]);
		// 1100 ms outlasts the 1000 ms hold that DraggableGridView waits by default before
		// dragging.
		App.idle(1100);
		for (int i = 1; i <= 5; i++) {
			// Five equal steps with integer division: from (100, 300) to (100, 100) the finger
			// passes y 260, 220, 180, 140 and 100, ending exactly on the target.
			touch(a, MotionEvent.ACTION_MOVE, p[0] + (q[0] - p[0]) * i / 5, p[1] + (q[1] - p[1]) * i / 5);
			frames(50);
		}
		touch(a, MotionEvent.ACTION_UP, q[0], q[1]);
		// 400 ms of frames lets the drop settle before the next check.
		frames(400);
	}

	/** Time passing in frames: the list's drop slide posts itself until its time is up, so the clock must move between its steps. */
	private static void frames(long millis) {
		for (long t = 0; t < millis; t += 10) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			// Runs at most 20 due tasks per 10 ms step, so a task that reposts itself cannot loop
			// forever; a zero next time means nothing is queued.
			for (int n = 0; n < 20 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()
					&& !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); n++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	private static int[] middle(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		// The centre in screen coordinates: a view at (40, 200) sized 100x80 gives (90, 240).
		return new int[] { xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2 };
	}

	private static void touch(Activity a, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Meta state is 0; the event is recycled once dispatched, because obtain took it from a
		// pool.
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}
}
