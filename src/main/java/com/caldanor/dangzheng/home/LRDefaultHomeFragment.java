/*
 * Switches the sliding menu to match the selected tab. The first tab enables the left menu with
 * full-screen swipe and the last tab enables the right menu. Middle tabs turn swiping off. With a
 * single tab, position 0 takes the left-menu branch.
 */
package com.caldanor.dangzheng.home;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;

public class LRDefaultHomeFragment extends DefaultHomeFragment {
	@Override
	public void onTabPageSelected(int position) {
		super.onTabPageSelected(position);
		SlidingMenu menu = ((SlidingActivity)getActivity()).getSlidingMenu();
		if(position == 0){
			menu.setMode(SlidingMenu.LEFT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else if(position == tabs.size()-1){
			menu.setMode(SlidingMenu.RIGHT);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else{
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
