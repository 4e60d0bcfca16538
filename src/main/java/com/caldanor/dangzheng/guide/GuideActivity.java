/*
 * Runs the four-page animated guide in an AutoScrollViewPager that turns itself. Each of the first
 * three pages calls nextPage when its animations end, which a second later scrolls the pager on
 * one page, and the page change listener then starts that page's animations. The first page starts
 * from onWindowFocusChanged instead. When the last page ends, the guide closes and opens the
 * activity class passed as the "home_activity" extra, if there was one.
 */
package com.caldanor.dangzheng.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.view.AutoScrollViewPager;

import java.util.ArrayList;

public class GuideActivity extends FragmentActivity {

	private AutoScrollViewPager viewPager;
	private ArrayList<AnimationFragment> fragments = new ArrayList<AnimationFragment>();

	private Class<?> homeActivityClass;

	private Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {

		// The pages are built anew below with their listeners, and the guide starts again from its
		// first page; pages restored by the fragment manager would take their places in the pager.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);
		viewPager = (AutoScrollViewPager) findViewById(R.id.animation_view_pager);
		viewPager.setScrollDurationFactor(8);
		// The pager's position is not saved either, matching the restart from the first page.
		viewPager.setSaveEnabled(false);

		// Read before initAnimationPager, which copies it into the last page.
		homeActivityClass = (Class<?>) getIntent().getSerializableExtra(
				"home_activity");

		initAnimationPager();

		viewPager.setAdapter(new AnimationPagerAdapter(
				getSupportFragmentManager()));
		// With the limit equal to the page count, all four pages stay created, so each page's
		// views exist before its startAnimation is called.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setOnPageChangeListener(new AnimationPageChangeListener());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on each gain and loss of focus and starts the first page each time; onPageSelected
		// skips page 0, so this is where it starts.
		fragments.get(0).startAnimation();
	}

	private void nextPage() {
		// The one-second delay leaves the finished page on screen before the turn; onDestroy drops
		// the turn if it is still pending.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		}, 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A page turn still waiting would turn the pager of a guide that has gone.
		handler.removeCallbacksAndMessages(null);
	}

	public class AnimationPagerAdapter extends FragmentPagerAdapter {

		public AnimationPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Hands out the instances built in initAnimationPager, keeping the listeners set on
			// them.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	private void initAnimationPager() {

		AnimationFragment1 firstPage = new AnimationFragment1();
		firstPage.setOnAnimationListener(new AnimationFragment.OnAnimationListener() {
			@Override
			public void onEndAnimation(AnimationFragment animationFragment) {
				nextPage();
			}
		});
		fragments.add(firstPage);

		AnimationFragment2 secondPage = new AnimationFragment2();
		secondPage.setOnAnimationListener(new AnimationFragment.OnAnimationListener() {
			@Override
			public void onEndAnimation(AnimationFragment animationFragment) {
				nextPage();
			}
		});
		fragments.add(secondPage);

		AnimationFragment3 thirdPage = new AnimationFragment3();
		thirdPage.setOnAnimationListener(new AnimationFragment.OnAnimationListener() {
			@Override
			public void onEndAnimation(AnimationFragment animationFragment) {
				nextPage();
			}
		});
		fragments.add(thirdPage);

		AnimationFragment4 lastPage = new AnimationFragment4();
		lastPage.setHomeActivityClass(homeActivityClass);
		lastPage.setOnAnimationListener(new AnimationFragment.OnAnimationListener() {
			@Override
			public void onEndAnimation(AnimationFragment animationFragment) {
				// The last page ends the guide instead of calling nextPage.
				finish();

				if (homeActivityClass != null) {

					Intent intent = new Intent(GuideActivity.this,
							homeActivityClass);
					startActivity(intent);
				}
			}
		});
		fragments.add(lastPage);
	}

	public class AnimationPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int page) {
			// Page 0 is left out because onWindowFocusChanged starts it.
			if (page > 0)
				fragments.get(page).startAnimation();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
