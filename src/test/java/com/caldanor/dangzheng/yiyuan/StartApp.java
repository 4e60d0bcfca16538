package com.caldanor.dangzheng.yiyuan;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.guide.GuideActivity;
import com.caldanor.dangzheng.robolectric.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app as Android starts it, against the stand-in server
 * (or none, with -Dserver=none), through the screens it opens by itself, printing what each shows
 * and saving a picture of each under target/screens. Run on its own: it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		if ("none".equals(System.getProperty("server"))) {
			App.useNoServer();
		} else {
			System.out.println("stand-in server: " + App.useStandInServer());
		}
		System.out.println("--- first run");
		// The second walk starts from the state the first one left, so it shows a later run's
		// screens rather than a first run's.
		walk("first");
		System.out.println("--- a later run");
		walk("later");
	}

	private void walk(String run) throws Exception {
		Activity screen = App.launch(YiYuanWelcomActivity.class, null);
		App.show(screen, run + "-1-welcome");
		// Pictures are numbered in the order they were taken, and the welcome screen is number 1.
		int n = 2;
		// The walk ends once follow() gives null.
		while ((screen = App.follow()) != null) {
			if (screen instanceof GuideActivity) {
				// swiped through, then the last page's button
				ViewPager pager = (ViewPager) screen.findViewById(R.id.animation_view_pager);
				// All four guide pages, 0 to 3, are turned to without smooth scrolling, so each
				// picture shows the page already settled. The file name uses the pager's own
				// current item plus one, giving 1 to 4.
				for (int page = 0; page < 4; page++) {
					pager.setCurrentItem(page, false);
					App.show(screen, run + "-" + n++ + "-guide-page-" + (pager.getCurrentItem() + 1));
				}
				screen.findViewById(R.id.but_enter).performClick();
			} else {
				App.settle(3000);
				App.show(screen, run + "-" + n++ + "-" + screen.getClass().getSimpleName());
			}
		}
	}
}
