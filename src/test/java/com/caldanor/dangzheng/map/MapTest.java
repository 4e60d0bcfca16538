/*
 * Robolectric tests that drive the home screen, the map column's MapActivity and Weather against
 * the server App.useStandInServer starts, or against none after App.useNoServer. A position
 * reaches the app only through locate, which puts the coordinates in the app_config preferences
 * and runs the welcome screen until it has saved "wd". Map searches go through range, search and
 * places, and each one ends on the MyPoiActivity result screen once its list has an adapter.
 * App.endWork runs after each test.
 */
package com.caldanor.dangzheng.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.robolectric.App;
import com.caldanor.dangzheng.tab.TabFragment;
import com.caldanor.dangzheng.weather.Weather;
import com.caldanor.dangzheng.weather.WeatherData;
import com.caldanor.dangzheng.yiyuan.YiYuanWelcomActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The map column, its nearby search, and the weather in the right menu, for the fix the welcome screen saved. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Runs after every test, pass or fail, so the App helper's per-test teardown is never skipped.
	 */
	@After
	public void endWork() {
		App.endWork();
	}

	/**
	 * The eight keyword names, each ending in '\n', which is the form App.texts joins a screen's
	 * texts into; the count matches the 8 asserted when keywords arrive after the map is gone.
	 */
	private static final String KEYWORDS = "餐饮\n住宿\n银行\n医院\n学校\n加油站\n超市\n景点\n";

	/**
	 * The right menu asks for the weather of the saved fix and shows town, weather and temperature
	 * range as consecutive texts.
	 */
	@Test
	public void withAFixTheRightMenuShowsTheWeatherOfItsTown() throws Exception {
		App.useStandInServer();
		locate("118.2", "36.32");
		final LRHomeActivity home = App.launch(LRHomeActivity.class, null);
		shadowOf(home).clickMenuItem(R.id.personal_infor);
		assertTrue(App.waitUntil(() -> App.texts(home).contains("北台镇\n晴转多云\n6 ~ -7℃\n")));
		// the part before 转 picks the icon
		assertEquals(R.drawable.tianqi_qing,
				shadowOf(((ImageView) home.findViewById(R.id.tianqiimageview)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * locate(null, null) removes any saved coordinates, so the right menu and the map search both
	 * run without a position.
	 */
	@Test
	public void withoutAFixNothingIsSavedAndNoWeatherNorPlaceIsShown() throws Exception {
		App.useStandInServer();
		locate(null, null);
		// "jd" is not saved, so the welcome screen stored no fix at all.
		assertFalse(config().contains("jd"));
		LRHomeActivity home = App.launch(LRHomeActivity.class, null);
		shadowOf(home).clickMenuItem(R.id.personal_infor);
		// the weather was asked first, so it has come back when the search has
		assertTrue(empty(search(open(), "医院", 50)));
		// With no fix the weather views stay untouched: the text is empty and the image has no
		// drawable.
		assertEquals("", ((TextView) home.findViewById(R.id.tianqitextview)).getText().toString());
		assertNull(((ImageView) home.findViewById(R.id.tianqiimageview)).getDrawable());
	}

	/**
	 * Loads the keywords from the server once, checks that they were cached, then opens the map
	 * again with no server to show that the cached copy is used.
	 */
	@Test
	public void theMapColumnShowsItsKeywordsAndKeepsThemForWhenTheServerIsAway() throws Exception {
		App.useStandInServer();
		final LRHomeActivity home = App.launch(LRHomeActivity.class, null);
		// The pager exists only after home has inflated its tabs, so the test waits for it before
		// looking up the "homepage" fragment.
		assertTrue(App.waitUntil(() -> home.findViewById(R.id.tab_view_pager) != null));
		TabFragment tabs = (TabFragment) home.getSupportFragmentManager().findFragmentByTag("homepage");
		((ViewPager) home.findViewById(R.id.tab_view_pager)).setCurrentItem(3);
		// Gives the pager time to switch pages and the fragment time to start its load before
		// getCurrentFragment is read.
		App.settle(600);
		final MapFragment map = (MapFragment) tabs.getCurrentFragment();
		assertEquals("周边", map.getColumn().getTitle());
		assertTrue(App.waitUntil(() -> App.texts(map.getView()).contains(KEYWORDS)));
		// Rebuilds the cached list in the same '\n'-joined form as KEYWORDS, so order and count
		// are compared together.
		StringBuilder cached = new StringBuilder();
		for (AreaMenuItem item : new AreaMenuManager().getAreaMenuItem()) {
			cached.append(item.getName()).append('\n');
		}
		assertEquals(KEYWORDS, cached.toString());

		App.useNoServer();
		// With no server the texts can only come from what AreaMenuManager kept.
		assertTrue(App.texts(open()).contains(KEYWORDS));
	}

	/**
	 * With no server and nothing cached, the load fails, its toast appears and the loading view is
	 * hidden.
	 */
	@Test
	public void withNoKeywordsKeptAFailedLoadEndsTheLoadingWithItsMessage() throws Exception {
		App.useNoServer();
		Activity map = open();
		assertTrue(App.waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, map.findViewById(R.id.area_view_loadingview_ll).getVisibility());
	}

	/**
	 * The keyword request is held back until MapActivity has been destroyed, and its answer must
	 * still reach the cache.
	 */
	@Test
	public void keywordsThatComeAfterTheMapIsLeftAreKeptForNextTime() throws Exception {
		App.useStandInServer();
		List<Runnable> requests = new ArrayList<Runnable>();
		// Every AsyncTask started from here is only queued into requests, so none of them runs
		// while the activity lives.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("column", column())).setup().pause().stop().destroy();
		// Restores the normal executor before the held requests run, so work they start is not
		// queued again.
		ShadowPausedAsyncTask.reset();
		for (Runnable request : requests) {
			request.run();
		}
		// Lets the results posted to the main looper by the held requests be handled.
		App.idle(100);
		assertEquals(8, new AreaMenuManager().getAreaMenuItem().size());
	}

	/**
	 * Two requests share one Weather object; each callback writes its own slot, so an answer
	 * delivered to the wrong caller would swap the towns.
	 */
	@Test
	public void oneWeatherAskedTwiceAnswersEachAskWithItsOwnTown() throws Exception {
		App.useStandInServer();
		final String[] towns = new String[2];
		Weather weather = new Weather(RuntimeEnvironment.getApplication());
		weather.getWeatherByCity("南湖镇", town(towns, 0));
		weather.getWeatherByLocal("118.2", "36.32", town(towns, 1));
		assertTrue(App.waitUntil(() -> towns[0] != null && towns[1] != null));
		assertEquals("南湖镇", towns[0]);
		assertEquals("北台镇", towns[1]);
	}

	/**
	 * The fix sits near a set of places where 2 km keeps exactly two restaurants and one bank.
	 */
	@Test
	public void aKeywordOrASearchWithA2kmRangeListsThePlacesWithin2km() throws Exception {
		App.useStandInServer();
		locate("118.17", "36.18");
		final Activity map = open();
		assertTrue(App.waitUntil(() -> App.texts(map).contains("餐饮")));
		// The range is picked before the keyword tile is tapped, so the tile's search uses 2 km.
		range(map, 2);
		TextView first = (TextView) map.findViewById(R.id.menu_text_name_1);
		assertEquals("餐饮", first.getText().toString());
		((View) first.getParent()).performClick();
		Activity poi = places(2);
		assertEquals("餐饮", poi.getTitle());
		assertEquals(2, ((ListView) poi.findViewById(R.id.poi_list_view)).getCount());
		assertTrue(App.texts(poi).contains("老城饺子馆") && App.texts(poi).contains("山乡农家菜"));

		// search types "银行" and presses search, also with 2 km, so places checks the "2000" range
		// extra.
		poi = search(map, "银行", 2);
		assertEquals(1, ((ListView) poi.findViewById(R.id.poi_list_view)).getCount());
		assertTrue(App.texts(poi).contains("县农商银行营业部\n城关街道人民路30号  509米\n"));
	}

	/**
	 * An empty box only raises a prompt and starts nothing; a 1 km search then finds nothing.
	 */
	@Test
	public void aSearchWithNoPlaceInRangeShowsTheEmptyNoteAndAnEmptyBoxOnlyAPrompt() throws Exception {
		App.useStandInServer();
		locate("118.17", "36.18");
		Activity map = open();
		map.findViewById(R.id.map_search_button).performClick();
		assertEquals("请输入搜索关键字，或者点击图标快捷搜索", ShadowToast.getTextOfLatestToast());
		// Null means no activity was queued after locate drained the queue.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// the filling stations are 2.6 and 3.1 km away
		assertTrue(empty(search(map, "加油站", 1)));
	}

	/** Starts the welcome screen, as the app starts, with the location stand-in giving this fix (or none). */
	private static void locate(String longitude, String latitude) {
		// SharedPreferences treats putString with null as a removal, so locate(null, null) also
		// clears the fix from an earlier call; commit writes synchronously, before the welcome
		// screen reads it.
		config().edit().putString("standin_longitude", longitude).putString("standin_latitude", latitude).commit();
		App.launch(YiYuanWelcomActivity.class, null);
		// With a null longitude the condition holds at once; the result is not checked, so a
		// timeout lets the test go on.
		App.waitUntil(() -> longitude == null || config().contains("wd"));
		// Pops every activity the welcome screen started, so later checks of the started-activity
		// queue see only what the test itself starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	private static SharedPreferences config() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0);
	}

	/** MapActivity for the map column 附近. */
	private static Activity open() {
		return App.launch(MapActivity.class, new Intent().putExtra("column", column()));
	}

	/**
	 * The column MapActivity reads from the "column" extra; this one has type "5".
	 */
	private static Column column() {
		Column column = new Column();
		column.setId("fj");
		column.setTitle("附近");
		column.setType("5");
		return column;
	}

	/** Picks the range (before a keyword is typed, else the spinner itself searches). */
	private static void range(Activity map, int km) {
		Spinner spinner = (Spinner) map.findViewById(R.id.map_spinner);
		// Picks the entry whose label is "<km>km", for example km = 2 selects "2km"; if no entry
		// matches, the spinner keeps its current selection.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(km + "km")) {
				spinner.setSelection(i);
			}
		}
		// Lets the spinner's selection callback run before the caller goes on.
		App.idle(100);
	}

	/** Types the keyword and presses search: the result screen, once its answer has come. */
	private static Activity search(Activity map, String keyword, int km) throws Exception {
		range(map, km);
		((EditText) map.findViewById(R.id.map_search_edit)).setText(keyword);
		map.findViewById(R.id.map_search_button).performClick();
		Activity poi = places(km);
		// The result screen gets the typed keyword as its "context" extra.
		assertEquals(keyword, poi.getIntent().getStringExtra("context"));
		return poi;
	}

	/**
	 * Takes the activity the map started, checks that it is the result screen with the range in
	 * metres as a string (2 km gives "2000"), and waits until the answer has filled its list.
	 */
	private static Activity places(int km) throws Exception {
		Activity poi = App.follow();
		assertTrue(poi instanceof MyPoiActivity);
		assertEquals(String.valueOf(km * 1000), poi.getIntent().getStringExtra("range"));
		final ListView list = (ListView) poi.findViewById(R.id.poi_list_view);
		assertTrue(App.waitUntil(() -> list.getAdapter() != null));
		return poi;
	}

	/**
	 * A search with no results has both zero rows and the visible note.
	 */
	private static boolean empty(Activity poi) {
		return ((ListView) poi.findViewById(R.id.poi_list_view)).getCount() == 0
				&& App.texts(poi).contains("范围内没有找到相关地点");
	}

	/** Keeps the town of the weather that answers into towns[i]. */
	private static Weather.Callback town(final String[] towns, final int i) {
		return new Weather.Callback() {
			@Override
			public void onSuccess(WeatherData weatherData) {
				// onFailure leaves the slot null, so a failed answer makes the waitUntil in the
				// caller time out.
				towns[i] = weatherData.getCurrentCity();
			}

			@Override
			public void onFailure() {
			}
		};
	}
}
