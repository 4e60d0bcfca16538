package com.caldanor.dangzheng.yiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.guide.GuideActivity;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.robolectric.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenHomeAndALaterRunGoesHome() throws Exception {
		App.useStandInServer();
		App.launch(YiYuanWelcomActivity.class, null);
		final Activity guide = App.follow();
		assertTrue(guide instanceof GuideActivity);
		assertEquals(LRHomeActivity.class, guide.getIntent().getSerializableExtra("home_activity"));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.animation_view_pager);
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page, true);
			App.idle(300);
		}
		assertTrue(App.waitUntil(() -> guide.isFinishing()));
		Activity home = App.follow();
		assertTrue(home instanceof LRHomeActivity);
		assertTrue(App.waitUntil(() -> App.texts(home).contains("要闻")));

		App.launch(YiYuanWelcomActivity.class, null);
		assertTrue(App.follow() instanceof LRHomeActivity);
	}

	@Test
	public void homeEndsWithItsToastWhenTheMenuCannotBeLoaded() throws Exception {
		App.useNoServer();
		final Activity home = App.launch(LRHomeActivity.class, null);
		assertTrue(App.waitUntil(() -> home.isFinishing()));
		assertEquals("初始化失败！，请检查是否联网", ShadowToast.getTextOfLatestToast());
	}
}
