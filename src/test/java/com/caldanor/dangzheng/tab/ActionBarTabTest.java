/*
 * Checks that an ActionBarTabActivity subclass shows the pages its getTabFragments returns as
 * tabs, loads a page's content the first time that page is shown, and after being recreated keeps
 * both pages attached and returns to the page it was on. NewsTabs supplies two news columns. Each
 * test first points the app at the server from App.useStandInServer.
 */
package com.caldanor.dangzheng.tab;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.robolectric.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ActionBarTabActivity, which no app class extends yet: a screen that hands it two news columns. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTabTest {

	/**
	 * Runs after every test, including one whose assertion failed.
	 */
	@After
	public void endWork() {
		App.endWork();
	}

	/**
	 * The only screen under test: its two tabs are the news columns with ids yw and ms, in that
	 * order.
	 */
	public static class NewsTabs extends ActionBarTabActivity {
		@Override
		protected List<TabPageFragment> getTabFragments() {
			List<TabPageFragment> pages = new ArrayList<TabPageFragment>();
			// Each pair is an id and then a title. The title serves as both the column's title and
			// the tab's label, so the tab strip reads in the order of this array.
			for (String[] c : new String[][] { { "yw", "要闻" }, { "ms", "民生" } }) {
				Column column = new Column();
				column.setId(c[0]);
				column.setTitle(c[1]);
				column.setType(ColumnFragmentFactory.NEWS_FRAGMENT);
				// The page's class comes from the column's type. The column is then set on the
				// page as well.
				TabPageFragment page = column.getColumnFragment();
				page.setColumn(column);
				page.setTitle(c[1]);
				pages.add(page);
			}
			return pages;
		}
	}

	@Test
	public void itShowsTheTabsItIsHandedAndLoadsEachPageWhenFirstShown() throws Exception {
		App.useStandInServer();
		// shown, and its window gets the focus
		final NewsTabs screen = Robolectric.buildActivity(NewsTabs.class).setup().windowFocusChanged(true).get();
		// The first tab is shown without any switch, so its page must load by itself. This
		// headline belongs to the first column only.
		assertTrue(App.waitUntil(() -> App.texts(screen).contains("本县开展冬季送温暖活动")));
		// Tab labels come before any page text, in the order the pages were handed over.
		assertTrue(App.texts(screen).startsWith("要闻\n民生\n"));
		// Switching to index 1 must both load the second page and make it currentFragment.
		screen.viewPager.setCurrentItem(1);
		assertTrue(App.waitUntil(() -> App.texts(screen).contains("本县医保服务进村入户")));
		assertSame(screen.tabs.get(1), screen.currentFragment);
	}

	@Test
	public void recreatedItShowsTheTabsItHoldsAndLoadsTheOneItWasOn() throws Exception {
		App.useStandInServer();
		ActivityController<NewsTabs> controller = Robolectric.buildActivity(NewsTabs.class).setup().windowFocusChanged(true);
		// Moves to the second page before recreating, so the saved state carries index 1 rather
		// than the default 0.
		controller.get().viewPager.setCurrentItem(1);
		final NewsTabs screen = controller.recreate().windowFocusChanged(true).get();
		// After recreation, both fragments held in tabs must be attached to the new activity.
		assertTrue(screen.tabs.get(0).isAdded() && screen.tabs.get(1).isAdded());
		assertSame(screen.tabs.get(1), screen.currentFragment);
		// Reads only the current page's own view, so the first page's text cannot satisfy the
		// check.
		assertTrue(App.waitUntil(() -> App.texts(screen.currentFragment.getView()).contains("本县医保服务进村入户")));
	}
}
