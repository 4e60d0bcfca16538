/*
 * Main screen with a left grid menu and a right menu on one sliding menu, and a tab fragment in
 * the content frame. changeFragmentPage stores the chosen item's id and toggles the menu, and the
 * close listener then swaps the content for that id. The options menu merges the current tab
 * page's items with a personal-info button that opens the right menu. Back returns to the home
 * page from any other item. When no menu items are stored, content setup waits for Initialization
 * to finish.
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

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.slidingmenu.lib.SlidingMenu;

import org.caldanor.android.util.LogUtil;

/**
 * @description 基于SlidingMenu的有左右菜单且菜单按钮用Grid类型的主界面
 */
public class LRGridHomeActivity extends HomeActivity {

	private final String TAG = "LRHomeActivity";
	private final int SECONDARY_MENU_OPENED = 0;
	private final int SECONDARY_MENU_CLOSED = 1;
	/**
	 * Marks that the right menu was opened from the options item, so the close listener knows to
	 * restore the saved mode.
	 */
	private int secondaryMenuState = SECONDARY_MENU_CLOSED;
	private LRDefaultHomeFragment homeFragment;
	/**
	 * Holds the mode saved before the action bar buttons force LEFT or RIGHT; it is restored when
	 * the right menu closes.
	 */
	private int slidingMenuMode;
	/**
	 * The last menu passed to onPrepareOptionsMenu, used after initialization to add the current
	 * page's items.
	 */
	private Menu optionsMenu;

	/**
	 * Id picked through changeFragmentPage. It is consumed and cleared in closed() when the
	 * sliding menu shuts.
	 */
	private String menuItemId = null;
	
	private MenuManager manager;
	private SiderRightMenuFragment rightMenuFragment;
	private SiderLeftGridMenuFragment leftMenuFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Drawable background = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());

		// 显示主界面模式
		getSupportActionBar().setBackgroundDrawable(background);
		getSupportActionBar().setTitle(Resource.getInstance().getAppName());
		// 系统图标换成品牌应用图标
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

		leftMenuFragment = new SiderLeftGridMenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.left_menu_view_id, leftMenuFragment).commit();

		setContentView(R.layout.activity_lr_home);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		rightMenuFragment = new SiderRightMenuFragment();
		slidingMenu.setSecondaryMenu(R.layout.right_view);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		FragmentTransaction menuFt = getSupportFragmentManager().beginTransaction();
		menuFt.replace(R.id.right_view_id, rightMenuFragment);
		menuFt.commit();

		slidingMenu.setMode(SlidingMenu.LEFT);
		setSlidingMenuListener();

		manager = new MenuManager();
		// When the store is empty, the content fragment is created only in the callback. Until
		// then homeFragment stays null and onPrepareOptionsMenu uses the default handling.
		if (manager.getMenuItems().isEmpty()) {//本地没有菜单列表项时先从服务器初始化
			Initialization initialization = new Initialization();
			initialization.initialize(this, new Initialization.Callback() {
				@Override
				public void onFinish() {
					// 在这已经得到了menuItems和columns
					supportInvalidateOptionsMenu();
					initConfig();
					if (null != optionsMenu) {
						TabPageFragment currentPageFragment = homeFragment.getCurrentFragment();
						if (null != currentPageFragment) {
							currentPageFragment.onCreateOptionsMenu(optionsMenu, getMenuInflater());
						}
					}
					leftMenuFragment.notifyMenuDataSetChanged();
				}
			});
		} else {
			initConfig();
		}
	}

	private void initConfig() {
		//在这里实现调用哪种Menu着重调整
		homeFragment = new LRDefaultHomeFragment();
		Bundle args = new Bundle();
		args.putString("menu_item_id", "homepage");
		homeFragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.content_frame, homeFragment, "homepage");
		// commitAllowingStateLoss lets this run from the asynchronous initialization callback even
		// after the activity state has been saved.
		ft.commitAllowingStateLoss();
	}

	private void setSlidingMenuListener() {
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				// After the right menu was opened from the action bar, closing it restores the
				// saved mode. Otherwise the mode set by tab selection stays.
				if (secondaryMenuState == SECONDARY_MENU_OPENED) {
					secondaryMenuState = SECONDARY_MENU_CLOSED;
					getSlidingMenu().setMode(slidingMenuMode);
				}

				closed();
				if (homeFragment != null) {
					homeFragment.redrawTabLine();
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			LogUtil.d(TAG, "home");
			// Both buttons save the current mode and then force the side they open, because tab
			// selection may have set the other side.
			slidingMenuMode = getSlidingMenu().getMode();
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			toggle();
			result = true;
			break;
		case R.id.personal_infor:
			LogUtil.d(TAG, "personal_infor");
			slidingMenuMode = getSlidingMenu().getMode();
			getSlidingMenu().setMode(SlidingMenu.RIGHT);
			// The personal-info button toggles: it shows the content if the right menu is open and
			// opens the menu otherwise. The state is marked opened in both cases.
			if (getSlidingMenu().isSecondaryMenuShowing()) {
				showContent();
			} else {
				showSecondaryMenu();
			}
			secondaryMenuState = SECONDARY_MENU_OPENED;
			result = true;
			break;
		default:
			// 其他菜单项交给当前标签页处理
			TabPageFragment currentPageFragment = homeFragment.getCurrentFragment();
			if (currentPageFragment.onOptionsItemSelected(item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		optionsMenu = menu;
		if (homeFragment == null) {
			result = super.onPrepareOptionsMenu(menu);
		} else {
			TabPageFragment currentPageFragment = homeFragment.getCurrentFragment();
			if (null != currentPageFragment) {
				currentPageFragment.onCreateOptionsMenu(menu, getMenuInflater());
			}
			// Checking for personal_infor keeps the home menu from being inflated a second time on
			// later preparations.
			if (menu.findItem(R.id.personal_infor) == null) {
				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(R.menu.home_lr_menu, menu);
				MenuItemCompat.setShowAsAction(menu.findItem(R.id.personal_infor), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

	private void closed() {
		// Nothing happens unless changeFragmentPage set an id, so ordinary closes keep the current
		// content.
		if (!TextUtils.isEmpty(menuItemId)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// A fragment already tagged with the id is reused. Otherwise "homepage" goes through
			// changeToHomePage, and any other id gets a new LRHomeFragment with the id as its
			// argument.
			Fragment fragment = fragmentManager.findFragmentByTag(menuItemId);
			if (fragment != null) {
				ft.replace(R.id.content_frame, fragment, menuItemId);
				ft.commit();
			} else {
				if (menuItemId.equals("homepage")) {
					changeToHomePage();
				} else {
					// homeFragment now refers to an LRHomeFragment, which onKeyDown uses to tell
					// that the home page is not showing.
					homeFragment = new LRHomeFragment();
					Bundle args = new Bundle();
					args.putString("menu_item_id", menuItemId);
					homeFragment.setArguments(args);
					ft.replace(R.id.content_frame, homeFragment, menuItemId);
					ft.commit();
				}

			}
			// Clearing the id makes the next close do nothing, and the menu is reset to the left
			// side with full-screen swipe.
			menuItemId = null;
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.d(TAG, "onKeyDown");
		// 返回键：不在首页时先回到首页
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// With either menu open, Back falls through to the default handling.
			if (getSlidingMenu().isMenuShowing() || getSlidingMenu().isSecondaryMenuShowing()) {
				return super.onKeyDown(keyCode, event);
			} else {
				// Only a non-home page intercepts Back. The home fragment is reused by its tag or
				// recreated, the left menu is told the home page is selected, and returning true
				// stops further handling.
				if (homeFragment instanceof LRHomeFragment) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					Fragment fragment = fragmentManager.findFragmentByTag("homepage");

					if (fragment == null) {
						initConfig();
						LogUtil.d(TAG, "fragment ==null");
					} else {
						FragmentTransaction ft = fragmentManager.beginTransaction();
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.replace(R.id.content_frame, fragment, menuItemId);
						ft.commit();
						LogUtil.d(TAG, "fragment !=null");
					}
					leftMenuFragment.changeToHomePage();
					supportInvalidateOptionsMenu();
					getSlidingMenu().setMode(SlidingMenu.LEFT);
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void changeToHomePage() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Same lookup as the Back handling: the "homepage" fragment is reused if the manager still
		// has it, and initConfig builds a new one otherwise.
		Fragment fragment = fragmentManager.findFragmentByTag("homepage");
		if (fragment == null) {
			initConfig();
			LogUtil.d(TAG, "fragment ==null");
		} else {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.content_frame, fragment, menuItemId);
			ft.commit();
			LogUtil.d(TAG, "fragment !=null");
		}
	}

	public void changeFragmentPage(MenuItem item) {
		if (item != null) {
			// The home page shows the app name; other items show their own title.
			if ("homepage".equals(item.getId())) {
				getSupportActionBar().setTitle(Resource.getInstance().getAppName());
			} else {
				getSupportActionBar().setTitle(item.getTitle());
			}
			menuItemId = item.getId();
		}
		// The toggle is posted to the calling thread's looper, so it runs after this call returns.
		// When the toggle closes the menu, the close listener performs the switch.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				toggle();
			}
		});

	}
}
