/*
 * Hosts tab pages in a ViewPager with a page indicator, taking the pages from getTabFragments,
 * which subclasses override. flagMap records which pages have had onShow called. A page gets
 * onShow when first selected through the page listener, or, for the current page, after the window
 * gains focus through a delayed handler message. The selected page number survives recreation
 * through the saved bundle, and the options menu is rebuilt from whichever fragment is current.
 */
package com.caldanor.dangzheng.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.BaseActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;

import org.caldanor.android.util.LogUtil;

public class ActionBarTabActivity extends BaseActivity {

	ViewPager viewPager;
	protected PageIndicator indicator;
	
	List<TabPageFragment> tabs;
	TabFragmentAdapter adapter;
	
	private final int NO_SHOW = -1;
	private final int SHOWED = 1;
	/**
	 * Keys are page positions; a missing or null value means onShow has not run for that page.
	 */
	private HashMap<Integer, Integer> flagMap; 
	
	protected TabPageFragment currentFragment;
	private int currentPageNumber = 0;
	
	private final String TAG = "ActionBarTabActivity";
	
	/**
	 * Runs onShow for whatever page is current when the message arrives, not when it was sent, and
	 * marks that page shown.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flagMap.put(currentPageNumber, SHOWED);
			tabs.get(currentPageNumber).onShow();
			LogUtil.d(TAG, "handleMessage" + currentPageNumber);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are taken anew from getTabFragments; pages restored by the fragment manager
		// would take their places in the pager.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arction_bar_tab);
		
		if (savedInstanceState != null) {
			// Restores the page that was selected before recreation; otherwise the first page is
			// used.
			currentPageNumber = savedInstanceState.getInt("currentPageNumber", 0);
		}
		
		flagMap = new HashMap<Integer, Integer>();
		
		LogUtil.d(TAG, "onCreate" +  currentPageNumber);
		tabs = getTabFragments();
		if (tabs != null && !tabs.isEmpty()) {
			// tabs must hold more than currentPageNumber pages, or get throws.
			currentFragment = tabs.get(currentPageNumber);
		}
		viewPager = (ViewPager) findViewById(R.id.tab_view_pager);
		indicator = (PageIndicator) findViewById(R.id.tab_indicator);
		// With a single page the indicator is hidden.
		if (tabs != null && tabs.size() == 1) {
			((TabPageIndicator) indicator).setVisibility(View.GONE);
		}
		
		adapter = new TabFragmentAdapter(getSupportFragmentManager());

		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new PageChangeListener());
		// Keeps every page alive off screen; tabs must be non-null by this point.
		viewPager.setOffscreenPageLimit(tabs.size());
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//如果等于0，直接调用，如果大于0，让他滑动以加载数据
		if (currentPageNumber > 0 && savedInstanceState != null) {
			viewPager.setCurrentItem(currentPageNumber);
			// Null marks the restored page as not yet shown, so the next focus gain sends the
			// delayed message that runs its onShow.
			flagMap.put(currentPageNumber, null);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (tabs != null && !tabs.isEmpty() && hasFocus) {
			int flag = flagMap.get(currentPageNumber) == null ? NO_SHOW : SHOWED;
			LogUtil.d(TAG, "onWindowFocusChanged" + currentPageNumber + " "  + (flagMap.get(currentPageNumber) == null));
			if (flag == NO_SHOW) {
				// The 50 ms delay runs onShow after the focus change completes; handleMessage
				// ignores the message code 888.
				handler.sendMessageDelayed(handler.obtainMessage(888), 50);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			LogUtil.d(TAG, "onSaveInstanceState" + currentPageNumber);
			// Read back in onCreate to reselect this page.
			outState.putInt("currentPageNumber", currentPageNumber);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		// The fragment sees the item first; its result is ignored and super decides the return
		// value.
		if (currentFragment != null) {
			currentFragment.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared each time so only the current fragment's items appear.
		menu.clear();
		if (currentFragment != null) {
			currentFragment.onCreateOptionsMenu(menu, getMenuInflater());
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Subclasses override this to supply the pages in display order; onCreate needs a non-null
	 * list.
	 */
	protected List<TabPageFragment> getTabFragments() {
		return null;
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int position) {
			// The menu is invalidated so onPrepareOptionsMenu rebuilds it from the current
			// fragment.
			supportInvalidateOptionsMenu();
			int flag = flagMap.get(position) == null ? NO_SHOW : SHOWED;
			if (flag == NO_SHOW) {
				flagMap.put(position, SHOWED);
				tabs.get(position).onShow();
			}
			
			if (tabs != null && !tabs.isEmpty()) {
				currentFragment = tabs.get(position);
				currentPageNumber = position;
				LogUtil.d(TAG, "onPageSelected" +  currentPageNumber);
				invalidateOptionsMenu();
			}
		}
		
	}
	
	/**
	 * Returns the same fragment instances held in tabs rather than creating new ones; page titles
	 * come from each page's getTitle.
	 */
	class TabFragmentAdapter  extends  FragmentPagerAdapter  {
		 
		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return tabs.get(index);
		}
 
		@Override
		public int getCount() {
			return tabs.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).getTitle();
		}
 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
	}
}
