/*
 * Hosts the app's main screen: a content frame whose fragment follows the chosen menu entry, plus
 * a left and a right sliding menu, each filled by its own fragment. onCreate styles the action bar
 * and wires both menus. It then shows the home page at once, or, when MenuManager finds no stored
 * menu items, waits for Initialization to finish first. A menu choice arrives through
 * changeFragmentPage, which records menuItemId and closes the menu; the closed listener then swaps
 * the content in closed(). menuState and slidingMenuMode let the sliding menu return to its
 * earlier mode after an action-bar button opened it.
 */
package com.caldanor.dangzheng.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.slidingmenu.lib.SlidingMenu;

import org.caldanor.android.util.LogUtil;

public class LRHomeActivity extends HomeActivity {
	private final String TAG="LRHomeActivity";
	private LRDefaultHomeFragment homeFragment;
	private final int MENU_OPENED=0;
	private final int MENU_CLOSED=1;
	/**
	 * MENU_OPENED only while a menu was opened from an action-bar button; a swipe leaves it
	 * MENU_CLOSED.
	 */
	private int menuState=MENU_CLOSED;
	/**
	 * Mode saved before a button forces LEFT or RIGHT, restored by the closed listener.
	 */
	private int slidingMenuMode;
	private SiderLeftMenuFragment leftMenuFragment;
	private SiderRightMenuFragment rightMenuFragment;
	private MenuManager manager;
	/**
	 * Id of the entry picked in the menu, waiting for the menu to close; null or empty means there
	 * is nothing to switch, and closed() sets it back to null.
	 */
	private String menuItemId=null;
	/**
	 * Last menu given to onPrepareOptionsMenu, kept so the Initialization callback can let the
	 * current tab add its items.
	 */
	private Menu optionsMenu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			Drawable backgroundDrawable=this.getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
			getSupportActionBar().setBackgroundDrawable(backgroundDrawable);
			getSupportActionBar().setTitle(Resource.getInstance().getAppName());
			getSupportActionBar().setLogo(Resource.getInstance().getHomeLogoImageId());
			
			setBehindContentView(R.layout.left_menu_view);
			SlidingMenu slidingMenu = getSlidingMenu();
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			slidingMenu.setTouchmodeMarginThreshold(0);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			
			
			leftMenuFragment = new SiderLeftMenuFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.left_menu_view_id,leftMenuFragment).commit();
		
			setContentView(R.layout.activity_lr_home);
			FragmentManager fm = getSupportFragmentManager();
			 fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			rightMenuFragment=new SiderRightMenuFragment();
			slidingMenu.setSecondaryMenu(R.layout.right_view);
			slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
			FragmentTransaction rightTransaction = this.getSupportFragmentManager().beginTransaction();
			rightTransaction.replace(R.id.right_view_id, rightMenuFragment);
			rightTransaction.commit();
			slidingMenu.setMode(SlidingMenu.LEFT);
			setSlidingMenuListener();	
			manager = new MenuManager();
			if(manager.getMenuItems().isEmpty()){
				// no menu data stored yet: load it first, then build the home page
				Initialization initialization=new Initialization();
				initialization.initialize(this, new Initialization.Callback() {
					
					// Runs when loading ends: rebuilds the options menu, creates the home
					// fragment, and refreshes the left menu list so it shows the newly stored
					// items.
					@Override
					public void onFinish() {
						supportInvalidateOptionsMenu();
						initConfig();
						// optionsMenu is null if onPrepareOptionsMenu has not run yet;
						// homeFragment was just set by initConfig, but its current tab may not
						// exist yet because the commit is asynchronous.
						if(optionsMenu!=null){
							TabPageFragment fragment=homeFragment.getCurrentFragment();
							if(fragment!=null){
								fragment.onCreateOptionsMenu(optionsMenu, getMenuInflater());
							}
						}
						leftMenuFragment.notifyMenuDataSetChanged();
						
					}
				});
			}
			else{
				
					initConfig();
				
			}
		
	}
	/**
	 * Builds a new home fragment with the "homepage" argument and tags it "homepage" so later
	 * lookups by that tag find it; commitAllowingStateLoss lets this run from the async callback
	 * even after the activity state has been saved.
	 */
	private void initConfig() {
		homeFragment = new LRDefaultHomeFragment();
		Bundle bundle=new Bundle();
		bundle.putString("menu_item_id", "homepage");
		homeFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.content_frame, homeFragment,"homepage");
		ft.commitAllowingStateLoss();
		
	}
	
	
	
	private void setSlidingMenuListener()
	{
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
				// The saved mode is restored only when a button opened the menu, so a swipe open
				// and close leaves the mode as it was.
				if(menuState==MENU_OPENED)
				{
					menuState=MENU_CLOSED;
					getSlidingMenu().setMode(slidingMenuMode);
				}
				closed();
				if(homeFragment!=null){
					homeFragment.redrawTabLine();
				}
				
			}
		});
		
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {

		boolean result=true;

		if(item.getItemId()==android.R.id.home){
			LogUtil.d(TAG, "home");
			// Saves the current mode before forcing LEFT so the closed listener can restore it;
			// toggle then opens or closes the left menu.
			slidingMenuMode=getSlidingMenu().getMode();
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			toggle();
			menuState=MENU_OPENED;
		}
		else if(item.getItemId()==R.id.personal_infor)
		{
			LogUtil.d(TAG, "personal_infor");
			slidingMenuMode=getSlidingMenu().getMode();
			getSlidingMenu().setMode(SlidingMenu.RIGHT);
			// The button toggles: a second tap while the right menu shows closes it.
			if(getSlidingMenu().isSecondaryMenuShowing()){
				
				showContent();
			}else{
				showSecondaryMenu();
			}
			menuState=MENU_OPENED;
		}
		else{
			
			// Other items go first to the current tab's fragment, and to the base class only when
			// that fragment returns false.
			if(homeFragment.getCurrentFragment().onOptionsItemSelected(item)){
				
				result=true;
			}
			else{
				result=super.onOptionsItemSelected(item);
			}
			
		}

		return result;

	}


	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;
		boolean result;
		// Until the home fragment exists, only the base menu is prepared.
		if(homeFragment==null){
			
			result=super.onPrepareOptionsMenu(menu);
		}
		else{
			
			TabPageFragment fragment=homeFragment.getCurrentFragment();
			if(fragment!=null){
				fragment.onCreateOptionsMenu(menu, getMenuInflater());
			}
			// The personal_infor item is inflated only when it is missing, so repeated prepares
			// add no duplicates; it is always shown in the action bar.
			if(menu.findItem(R.id.personal_infor)==null)
			{
				MenuInflater inflater = this.getMenuInflater();
		        inflater.inflate(R.menu.home_lr_menu, menu);
				MenuItemCompat.setShowAsAction(menu.findItem(R.id.personal_infor),
								MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				
			}
			
			result=super.onPrepareOptionsMenu(menu);
			
		}
		
		return result;
	}
	/**
	 * Runs after every close of the sliding menu and applies the entry recorded by
	 * changeFragmentPage. A fragment the manager already holds under that tag is reused. Otherwise
	 * "homepage" goes through changeToHomePage, and any other id gets a new LRHomeFragment with
	 * the id as its argument, which also becomes homeFragment. Afterwards the menu returns to LEFT
	 * with fullscreen touch.
	 */
	private void closed() {
		if(!TextUtils.isEmpty(menuItemId)){
			FragmentManager fm=this.getSupportFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			Fragment fragment=fm.findFragmentByTag(menuItemId);
			
			if(fragment!=null){
				
				ft.replace(R.id.content_frame, fragment,menuItemId);
				ft.commit();
			}
			else{
				if(menuItemId.equals("homepage")){

					 changeToHomePage();
				}
				else{
					homeFragment=new LRHomeFragment();
					Bundle bundle=new Bundle();
					bundle.putString("menu_item_id", menuItemId);
					homeFragment.setArguments(bundle);
					ft.replace(R.id.content_frame, homeFragment,menuItemId);
					ft.commit();
					
				}
			}
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// Cleared so later closes without a new choice change nothing.
			menuItemId=null;
		}
	}
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
	 * always shows it.
	 */
	private long exitTime = 0;
	/**
	 * A back key-down is handled in this order. An open menu goes to the base class. Otherwise the
	 * current tab may consume the press through onBack. On a non-home page, where homeFragment is
	 * an LRHomeFragment, the press returns to the home page. On the home page, a second press
	 * within 2000 ms finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		LogUtil.d("LRHomeActivity", "onKeyDown");
		if (!(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)) {
			result=super.onKeyDown(keyCode, event);
		}else if(getSlidingMenu().isMenuShowing() || getSlidingMenu().isSecondaryMenuShowing()){
			result=super.onKeyDown(keyCode, event);
		}
		else if(homeFragment!=null&&homeFragment.getCurrentFragment()!=null&&homeFragment.getCurrentFragment().onBack()){
			
			result=true;
		}
		else if (homeFragment instanceof LRHomeFragment) {
			FragmentManager fm=this.getSupportFragmentManager();

			Fragment fragment=fm.findFragmentByTag("homepage");
			
			if(fragment==null){
				initConfig();
				LogUtil.d("LRHomeActivity", "fragment ==null");
			}
			else{
				FragmentTransaction ft = fm.beginTransaction();
				 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.replace(R.id.content_frame, fragment,menuItemId);
				ft.commit();
				LogUtil.d("LRHomeActivity", "fragment !=null");
			}
			// Resets the title, the left menu selection and the options menu to their home page
			// state.
			getSupportActionBar().setTitle(Resource.getInstance().getAppName());
			leftMenuFragment.changeToHomePage();
			supportInvalidateOptionsMenu();
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			result = true;
		}
		else if((keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)){
			// Example: a press at t=10000 with exitTime 0 shows the toast and sets exitTime=10000;
			// a second press at 11500 is within 2000 ms, so the activity finishes, while one at
			// 12500 would show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this.getApplicationContext(), "再按一次退出"
						+ this.getString(R.string.app_name), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			result=true;
		
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	
	}
	/**
	 * Reuses the fragment tagged "homepage" if the manager still has it, else builds one through
	 * initConfig.
	 */
	private void changeToHomePage(){
		FragmentManager fm=this.getSupportFragmentManager();
		
		Fragment fragment=fm.findFragmentByTag("homepage");
		
		if(fragment==null){
			initConfig();
			LogUtil.d("LRHomeActivity", "fragment ==null");
		}
		else{
			FragmentTransaction ft = fm.beginTransaction();
			 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.content_frame, fragment,menuItemId);
			ft.commit();
			LogUtil.d("LRHomeActivity", "fragment !=null");
		}
	}
	/**
	 * Called with the chosen entry: sets the action bar title (the app name for "homepage") and
	 * records the id; a null entry only toggles the menu. The toggle is posted to the calling
	 * thread's looper so it runs after the current event, and the content switch happens later in
	 * closed().
	 */
	public void changeFragmentPage(MenuItem mi){
		
		
		if(mi!=null){
			if("homepage".equals(mi.getId())){
				getSupportActionBar().setTitle(Resource.getInstance().getAppName());
			}else{
				getSupportActionBar().setTitle(mi.getTitle());	
			}
			
			menuItemId=mi.getId();
			
		}
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				toggle();
				
			}
		});
		
		
	}
}
