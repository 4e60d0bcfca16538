/*
 * Hosts a swipeable set of tab pages whose list is taken from getTabPageFragments in onCreate and
 * served to a ViewPager by a FragmentStatePagerAdapter on the child fragment manager. A tab
 * indicator and an underline indicator are bound to the same pager, and page changes pass through
 * them to PageChangeListener. The first time a page becomes current, its onShow runs 500 ms later,
 * and flagMap records this so later selections of that page skip it. The selected index is kept in
 * currentPageNumber, saved in the instance state and restored on recreation.
 */
package com.caldanor.dangzheng.tab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.dangzheng.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TabUnderlinePageIndicator;

import java.util.HashMap;
import java.util.List;

import org.caldanor.android.util.LogUtil;

public class TabFragment extends Fragment{

	private static final String TAG = "TabFragment";

	protected ViewPager viewPager;
	
	protected PageIndicator indicator;

	protected TabFragmentAdapter adapter;

	protected TabPageFragment currentFragment;

	protected TabUnderlinePageIndicator underlinePageIndicator;

	protected List<TabPageFragment> tabs;
	
	/**
	 * flagMap only tells absent or null entries from stored ones; the checks below map null to
	 * NO_SHOW and any stored value to SHOWED.
	 */
	private final int NO_SHOW = -1;
	
	private final int SHOWED = 1;
	
	/**
	 * Page index to SHOWED once that page's onShow has run; a missing or null entry means the page
	 * has not been shown yet.
	 */
	private HashMap<Integer, Integer> flagMap;
	
	private int currentPageNumber = 0;
	
	/**
	 * Handles message 888, posted by onActivityCreated with a 500 ms delay: marks the current page
	 * shown, calls its onShow, then rebuilds the options menu so it matches that page.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flagMap.put(currentPageNumber, SHOWED);
			tabs.get(currentPageNumber).onShow();
			// A message still pending when the fragment goes is removed in onDestroy.
			getActivity().supportInvalidateOptionsMenu();
			LogUtil.d(TAG, "handleMessage" + currentPageNumber);
		}
		
		
	};
	
	/**
	 * Does nothing before initViews has wired the views, or when there were no tabs and the field
	 * stayed null.
	 */
	public void redrawTabLine(){
		if(null != underlinePageIndicator){
			underlinePageIndicator.invalidate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG,"onCreate");
		if (savedInstanceState != null){
			LogUtil.d(TAG,"onCreate savedInstanceState" );
			currentPageNumber = savedInstanceState.getInt("currentPageNumber", 0);
		}
		flagMap = new HashMap<Integer, Integer>();
		// Any list passed to setTabs before onCreate is replaced by this call's result.
		tabs = getTabPageFragments();
		if(tabs != null && !tabs.isEmpty()){
			// Assumes the restored index is still inside the list; a shorter list would throw
			// here.
			currentFragment = tabs.get(currentPageNumber);
		}
	}

	public PagerAdapter getPagerAdapter() {
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, null);
		initViews(view);
		return view;
	}

	/**
	 * The adapter reads this field on every call, so the pages it serves come from whatever list
	 * is set here.
	 */
	public void setTabs(List<TabPageFragment> tabs){
		this.tabs = tabs;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated");
		if(tabs != null && !tabs.isEmpty()){
			// After recreation, initViews stores a null entry for a restored page, for example (2,
			// null), which still counts as not shown, so onShow is scheduled again.
			Integer showed = flagMap.get(currentPageNumber);
			if(null ==  showed){
				showed = NO_SHOW;
			}else{
				showed = SHOWED;
			}
			if(showed == NO_SHOW){
				handler.sendMessageDelayed(handler.obtainMessage(888), 500);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if(outState != null){
			LogUtil.d(TAG,"onSaveInstanceState" + currentPageNumber);
			outState.putInt("currentPageNumber", currentPageNumber);
		}
	}

	protected void initViews(View view) {
		// With no tabs, every view field and the adapter stay null, and redrawTabLine and
		// getPagerAdapter see null.
		if(null ==  tabs || tabs.isEmpty()){
			return;
		}
		viewPager = (ViewPager) view.findViewById(R.id.tab_view_pager);
		indicator = (PageIndicator) view.findViewById(R.id.tab_indicator);
		underlinePageIndicator = (TabUnderlinePageIndicator) view.findViewById(R.id.tab_under_line_indicator);
		underlinePageIndicator.setFades(false);
		LogUtil.d(TAG, String.valueOf(tabs.size()));
		// A single page needs no tab strip, so the whole tab layout is hidden.
		if (tabs != null && tabs.size() == 1) {
			View tabLayout = view.findViewById(R.id.tab_layout);
			tabLayout.setVisibility(View.GONE);
		}
		
		adapter = new TabFragmentAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		underlinePageIndicator.setViewPager(viewPager);
		// Chains listeners: the tab indicator forwards page events to the underline indicator,
		// which forwards them to PageChangeListener.
		indicator.setOnPageChangeListener(underlinePageIndicator);
		underlinePageIndicator.setOnPageChangeListener(new PageChangeListener());
		underlinePageIndicator.setTabPageIndicator((TabPageIndicator)indicator);
		// Page 0 is already the pager's start, so only a restored non-zero page is selected here.
		if(currentPageNumber > 0){
			viewPager.setCurrentItem(currentPageNumber);
			flagMap.put(currentPageNumber, null);
		}
	}
	
	protected List<TabPageFragment> getTabPageFragments(){
		return null;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			getActivity().supportInvalidateOptionsMenu();
			Integer showed = flagMap.get(position);
			if(null ==  showed){
				showed = NO_SHOW;
			}else{
				showed = SHOWED;
			}
			if(showed == NO_SHOW){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						flagMap.put(position, SHOWED);
						tabs.get(position).onShow();
					}
				}, 500);
			}
			
			if(null != tabs && !tabs.isEmpty()){
				currentFragment = tabs.get(position) ;
				currentPageNumber = position;
				getActivity().supportInvalidateOptionsMenu();
			}
			onTabPageSelected(position);
		}
	}
	
	/**
	 * Passes the new position and page count to the current page, which TabPageFragment stores as
	 * its index.
	 */
	public void onTabPageSelected(int position){
		if(currentFragment != null){
			currentFragment.onPageChange(position, tabs.size());
		}
	}
	
	/**
	 * Returned by getItemPosition for every page; POSITION_UNCHANGED keeps existing pages on
	 * notifyDataSetChanged, while POSITION_NONE makes the pager drop them and ask getItem again.
	 */
	private int pageAdapterPositionChanged = PagerAdapter.POSITION_UNCHANGED;

	public int getPageAdapterPositionChanged() {
		return pageAdapterPositionChanged;
	}

	public void setPageAdapterPositionChanged(int pageAdapterPositionChanged) {
		this.pageAdapterPositionChanged = pageAdapterPositionChanged;
	}

	public class TabFragmentAdapter extends FragmentStatePagerAdapter {

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		
		@Override
		public int getItemPosition(Object object) {
			return pageAdapterPositionChanged;
		}

		@Override
		public Fragment getItem(int index) {
			LogUtil.d(TAG, "getItem");
			// Hands back the instance held in the list rather than building a new fragment.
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
	
	public TabPageFragment getCurrentFragment() {
		return currentFragment;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending first-show message so it cannot run after the fragment is gone.
		handler.removeMessages(888);
	}
}
