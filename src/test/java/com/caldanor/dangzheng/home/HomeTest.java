package com.caldanor.dangzheng.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.favorite.FavoriteActivity;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.search.SearchActivity;
import com.caldanor.dangzheng.settings.SettingsActivity;
import com.caldanor.dangzheng.tab.TabFragment;
import com.caldanor.dangzheng.yiyuan.YiYuanWelcomActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.caldanor.android.base.DeviceParamters;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its menus from the server, their columns as tabs, the side menus, back, and the welcome images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	/**
	 * Runs after every test, so whatever work App started for one test is ended before the next
	 * begins.
	 */
	@After
	public void endWork() {
		App.endWork();
	}

	/**
	 * Set by start() or a direct launch and read by shown, atHome, back and tabs, so a test must
	 * assign it before calling those helpers.
	 */
	private LRHomeActivity home;

	/**
	 * Row 0's page has the tag "homepage" and row 1's has "dj". The first choice of row 1 is
	 * backed out at once, and the second is left for 600 so its tabs exist before they are read.
	 */
	@Test
	public void homeShowsTheServersMenusAndTabsAMenuItemItsColumnsAndBackGoesHomeThenTwiceLeaves() throws Exception {
		App.useStandInServer();
		ListView items = start();
		assertEquals("首页 党建 政务 生活 ", titles(items));
		assertEquals("要闻 NewsFragment 民生 NewsFragment 随手拍 PictureFragment 周边 MapFragment ", tabs("homepage"));
		// Opens the sliding left menu; idling 100 lets it open before its texts are read and
		// App.show is called.
		home.toggle();
		App.idle(100);
		App.show(home, "home-left-menu");
		assertTrue(App.texts(home).contains("首页\n党建\n政务\n生活\n"));
		choose(items, 1);
		// back at once, while the page's first showing is still pending
		assertTrue(back());
		// atHome needs the "homepage" fragment to exist, be resumed and not be an LRHomeFragment,
		// the type choose() waits for on other rows.
		assertTrue(App.waitUntil(() -> atHome()));
		home.toggle();
		choose(items, 1);
		App.settle(600);
		assertEquals("党建动态 NewsFragment 党建园地 WebViewFragment 往事 WangShiFragment ", tabs("dj"));
		// The dj page hides its tab column layout, even though it has three tabs.
		assertEquals(View.GONE, shown("dj").getView().findViewById(R.id.tab_column_layout).getVisibility());
		assertEquals("党建", home.getActionBar().getTitle());
		// the pages that went fade out over frames this host never draws: it would draw them on under the new one
		((ViewGroup) home.findViewById(R.id.content_frame)).clearDisappearingChildren();
		App.show(home, "home-menu-dj");

		assertTrue(back());
		assertTrue(App.waitUntil(() -> atHome()));
		// Back from a menu page restores the home title and moves the row selection back to 0.
		assertEquals("沂源红", home.getActionBar().getTitle());
		assertTrue(((MenuItem) items.getItemAtPosition(0)).isSelected());
		assertFalse(((MenuItem) items.getItemAtPosition(1)).isSelected());
		// At home the first back is consumed and only shows the press-again toast; the second,
		// after back()'s 300 settle, finishes the activity.
		assertTrue(back());
		assertEquals("再按一次退出沂源红", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		assertTrue(back());
		assertTrue(home.isFinishing());
	}

	/**
	 * Each of the four clicks must start its screen in order; Robolectric's getNextStartedActivity
	 * removes the intent it returns, so each pass of the loop sees only its own click.
	 */
	@Test
	public void rightMenuShowsItsEntriesAndEachOpensItsScreen() throws Exception {
		App.useStandInServer();
		start();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.personal_infor));
		assertTrue(home.getSlidingMenu().isSecondaryMenuShowing());
		App.idle(100);
		View right = home.findViewById(R.id.right_view_id);
		assertTrue(App.texts(right).contains("点击登录\n搜索\n我的收藏\n清除缓存\n设置\n"));
		App.show(home, "home-right-menu");
		int[] ids = { R.id.login, R.id.search, R.id.favorite, R.id.setting };
		Class<?>[] screens = { LoginActivity.class, SearchActivity.class, FavoriteActivity.class, SettingsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			right.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void leftMenuOrderDraggedIsKeptAcrossARestartAndTheFirstRowStays() throws Exception {
		App.useStandInServer();
		ListView items = start();
		// mDropListener is private in DragSortListView, so it is read by reflection and called
		// directly in place of a drag gesture.
		Field f = DragSortListView.class.getDeclaredField("mDropListener");
		f.setAccessible(true);
		DragSortListView.DropListener drop = (DragSortListView.DropListener) f.get(items);
		// Starting from 首页 党建 政务 生活, drop(1,3) moves 党建 to the end, giving 首页 政务 生活 党建. The assert
		// below expects that order, so the two drops that touch row 0 must leave the list
		// unchanged.
		drop.drop(1, 3);
		drop.drop(3, 0);
		drop.drop(0, 2);
		assertEquals("首页 政务 生活 党建 ", titles(items));
		home.finish();

		// the next start: welcome refreshes the menus from the server, then home
		RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit().putBoolean("show_guide_page", false).commit();
		App.launch(YiYuanWelcomActivity.class, null);
		home = (LRHomeActivity) App.follow();
		ListView again = (ListView) home.findViewById(R.id.silder_left_list_view);
		assertTrue(App.waitUntil(() -> again.getCount() == 4));
		App.settle(1000);
		assertEquals("首页 政务 生活 党建 ", titles(again));
		// A fresh MenuManager reading the same order shows that the order was stored, not only
		// shown in the list.
		assertEquals("首页 政务 生活 党建 ", titles(new MenuManager().getMenuItems()));
	}

	@Test
	public void welcomeImagesTheServerNamesAreShownOnTheNextStartAndTheDeviceIsReported() throws Exception {
		App.useStandInServer();
		// The stored coordinates are reported with six decimals, so 118.17 is expected as
		// "longitude=118.170000".
		RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0).edit().putBoolean("show_guide_page", false)
				.putString("standin_longitude", "118.17").putString("standin_latitude", "36.18").commit();
		final File devices = new File(App.store, "devices.tsv");
		// devices.tsv may already hold lines from earlier runs, so only the bytes past this length
		// are decoded and searched.
		final long before = devices.length();
		App.launch(YiYuanWelcomActivity.class, null);
		assertTrue(App.follow() instanceof LRHomeActivity);
		final File folder = new File(DeviceParamters.getInstance().getDataFolder() + "welcome");
		// The expected size is the sum of both stub images, so the wait passes only once both
		// files are fully written.
		final long size = new File("stubs/server/data/files/img/boot1.png").length()
				+ new File("stubs/server/data/files/img/boot2.png").length();
		assertTrue(App.waitUntil(() -> folder.list().length == 2 && folder.listFiles()[0].length() + folder.listFiles()[1].length() == size));
		assertTrue(App.waitUntil(() -> devices.length() > before));
		byte[] b = Files.readAllBytes(devices.toPath());
		String sent = new String(b, (int) before, b.length - (int) before, "UTF-8");
		assertTrue(sent, sent.contains("latitude=36.180000") && sent.contains("longitude=118.170000"));

		// On the second start the pager shows the two downloaded images.
		Activity welcome = App.launch(YiYuanWelcomActivity.class, null);
		assertEquals(2, ((ViewPager) welcome.findViewById(R.id.welcome_viewpager)).getAdapter().getCount());
		App.show(welcome, "welcome-server-images");
		assertTrue(App.follow() instanceof LRHomeActivity);
	}

	@Test
	public void anErrorReplyToTheMenuRequestEndsHomeWithItsToast() throws Exception {
		App.useStandInServer();
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("account", "zhangsan")
				.putString("password", "wrong").commit();
		final Activity home = App.launch(LRHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> home.isFinishing()));
		assertEquals("初始化失败！，请检查是否联网", ShadowToast.getTextOfLatestToast());
		assertTrue(new MenuManager().getMenuItems().isEmpty());
	}

	@Test
	public void beforeTheMenusFirstArriveTheMenuOpensAndClosesAndBackAsksToPressAgain() throws Exception {
		App.useStandInServer();
		// the server's answers never come
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		home = App.launch(LRHomeActivity.class, null);
		home.toggle();
		home.toggle();
		App.idle(100);
		assertTrue(back());
		assertEquals("再按一次退出沂源红", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWelcomeImageThatFailedIsFetchedOnTheNextStartAndKeptWhenSentWithoutItsLength() throws Exception {
		App.useStandInServer();
		final byte[] png = Files.readAllBytes(new File("stubs/server/data/files/img/boot1.png").toPath());
		final AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port. The first request gets 404 with length -1,
		// meaning no body. Later requests get 200 with length 0, which HttpServer sends chunked,
		// without a Content-Length.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", ex -> {
			boolean first = asked.incrementAndGet() == 1;
			ex.sendResponseHeaders(first ? 404 : 200, first ? -1 : 0);
			ex.getResponseBody().write(first ? new byte[0] : png);
			ex.close();
		});
		images.start();
		File boot = new File(App.store, "boot.tsv");
		// boot.tsv lists one extra image, b3, pointing at this server.
		Files.write(boot.toPath(), ("id\torder\tfile\nb3\t3\thttp://127.0.0.1:" + images.getAddress().getPort() + "/boot3.png\n").getBytes("UTF-8"));
		try {
			for (int start = 1; start <= 2; start++) {
				new WelcomeImageLoader().loadWelcomeImages(RuntimeEnvironment.getApplication());
				// Copied into a final local so the lambda can capture it; asked == n means the
				// request of start n has arrived.
				final int n = start;
				assertTrue(App.waitUntil(() -> asked.get() == n));
				App.settle(300);
			}
			// Three files are expected only if the image refused on the first start was fetched
			// and kept on the second.
			assertEquals(3, new File(DeviceParamters.getInstance().getDataFolder() + "welcome").list().length);
		} finally {
			boot.delete();
			images.stop(0);
		}
	}

	/** Starts home as the app does: its left menu once filled. */
	private ListView start() {
		home = App.launch(LRHomeActivity.class, null);
		final ListView items = (ListView) home.findViewById(R.id.silder_left_list_view);
		// Waits for all four rows and for the home page to be resumed.
		assertTrue(App.waitUntil(() -> items.getCount() == 4 && atHome()));
		return items;
	}

	private void choose(ListView items, final int i) {
		// Clicks with a null view, using i as both position and id, then waits on the fragment
		// whose tag is that row's id.
		items.performItemClick(null, i, i);
		final String id = ((MenuItem) items.getItemAtPosition(i)).getId();
		assertTrue(App.waitUntil(() -> shown(id) instanceof LRHomeFragment && shown(id).isResumed()));
	}

	private boolean atHome() {
		return shown("homepage") != null && !(shown("homepage") instanceof LRHomeFragment) && shown("homepage").isResumed();
	}

	private TabFragment shown(String tag) {
		// Returns null when no fragment has the tag; a fragment that is not a TabFragment makes
		// the cast throw.
		return (TabFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Each tab's title and the kind of page it holds. */
	private String tabs(String tag) {
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) shown(tag).getPagerAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each entry is the tab title and the page's simple class name, each followed by a
			// space.
			sb.append(adapter.getPageTitle(i)).append(' ').append(adapter.getItem(i).getClass().getSimpleName()).append(' ');
		}
		return sb.toString();
	}

	private static String titles(ListView items) {
		// Copies the rows into a list so both overloads share one format: titles joined with a
		// trailing space, for example "首页 党建 政务 生活 ".
		java.util.List<MenuItem> list = new java.util.ArrayList<MenuItem>();
		for (int i = 0; i < items.getCount(); i++) {
			list.add((MenuItem) items.getItemAtPosition(i));
		}
		return titles(list);
	}

	private static String titles(java.util.List<MenuItem> items) {
		StringBuilder sb = new StringBuilder();
		for (MenuItem mi : items) {
			sb.append(mi.getTitle()).append(' ');
		}
		return sb.toString();
	}

	private boolean back() {
		// Sends the key straight to onKeyDown and keeps its result. The 300 settle lets toasts and
		// fragment changes land before the caller asserts.
		boolean r = home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.settle(300);
		return r;
	}
}
