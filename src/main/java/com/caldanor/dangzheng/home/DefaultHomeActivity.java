/*
 * Main screen with a left drawer. The drawer holds SiderDefaultMenuFragment, and the content frame
 * shows either the DefaultHomeFragment tagged "homepage" or a HomeFragment for a chosen menu id.
 * Picking a drawer entry calls closeDrawers, which stores the id in menuItemId; the page only
 * switches in onDrawerClosed, which reads the id and then clears it. If MenuManager has no menu
 * items yet, Initialization runs first and the home fragment is created in its callback; otherwise
 * it is created at once. The back key returns to the home page from any other menu page.
 */
package com.caldanor.dangzheng.home;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;

import org.caldanor.android.util.LogUtil;

/**
 * 默认主界面
 */
public class DefaultHomeActivity extends ActionBarActivity {

	private final String TAG = "DefaultHomeActivity";

	private DrawerLayout drawerLayout; // 侧滑布局 最外层

	private ActionBarDrawerToggle drawerToggle; // 侧滑监听

	private SiderDefaultMenuFragment leftMenuFragment; // 左侧Fragment

	private MenuManager manager;

	private HomeFragment homeFragment;

	/**
	 * Last menu passed to onPrepareOptionsMenu, kept so the initialization callback can add the
	 * current page's items to it.
	 */
	private Menu menu;

	/**
	 * Menu id picked in the drawer and waiting for the drawer to close. Null or empty means no
	 * switch is pending.
	 */
	private String menuItemId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_home);

		Drawable drawable = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Resource.getInstance().getAppName());
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name,
				R.string.app_name) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// 如果左侧菜单有item被选中，则在这里处理
				drawerClosed(view);
				// homeFragment is still null until initialization finishes.
				if (homeFragment != null) {
					homeFragment.redrawTabLine();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);

		manager = new MenuManager();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		leftMenuFragment = new SiderDefaultMenuFragment();
		ft.replace(R.id.left_content_frame, leftMenuFragment);
		ft.commit();

		// An empty menu list means the data has not been loaded yet, so the home page waits for
		// Initialization to finish.
		if (manager.getMenuItems().isEmpty()) {
			Initialization initialization = new Initialization();
			initialization.initialize(this, new Initialization.Callback() {
				@Override
				public void onFinish() {

					// After loading, the callback refreshes the options menu and creates the home
					// fragment. It then adds page options to the saved menu if one was prepared,
					// and tells the drawer menu to reload its data.
					DefaultHomeActivity.this.supportInvalidateOptionsMenu();

					initConfig();
					if (menu != null) {
						TabPageFragment currentPageFragment = homeFragment.getCurrentFragment();
						if (currentPageFragment != null) {
							currentPageFragment.onCreateOptionsMenu(menu, getMenuInflater());
						}
					}
					leftMenuFragment.notifyMenuDataSetChanged();
				}
			});
		} else {
			initConfig();
		}

		new WelcomeImageLoader().loadWelcomeImages(this);

	}

	private void initConfig() {
		homeFragment = new DefaultHomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("menu_item_id", "homepage");
		homeFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.content_frame, homeFragment, "homepage");
		ft.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator once the activity state has been restored.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean result;
		// The toggle handles the up button by opening or closing the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		this.menu = menu;
		if (homeFragment == null) {
			result = super.onPrepareOptionsMenu(menu);
		} else {
			TabPageFragment currentPageFragment = homeFragment.getCurrentFragment();
			if (currentPageFragment != null) {
				currentPageFragment.onCreateOptionsMenu(menu, getMenuInflater());
			}
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

	private void drawerClosed(View view) {
		// 侧滑打开又关闭处理
		if (!TextUtils.isEmpty(menuItemId)) {
			if ("homepage".equals(menuItemId)) {
				changeToHomePage();
			} else {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

				// A fragment already tagged with this menu id is reused. Otherwise a new
				// HomeFragment for the id is created and stored as homeFragment.
				Fragment fragment = fragmentManager.findFragmentByTag(menuItemId);
				if (fragment != null) {
					ft.replace(R.id.content_frame, fragment, menuItemId);
					ft.commit();
				} else {
					homeFragment = new HomeFragment();
					Bundle bundle = new Bundle();
					bundle.putString("menu_item_id", menuItemId);
					homeFragment.setArguments(bundle);
					ft.replace(R.id.content_frame, homeFragment, menuItemId);
					ft.commit();
				}
			}

			// Cleared so that a later close without a new pick changes nothing.
			menuItemId = null;
		}

	}

	public void closeDrawers(MenuItem mi) {

		// A null item only closes the drawer. Otherwise the title becomes the app name for
		// "homepage" or the item's title, and the id is kept for onDrawerClosed.
		if (mi != null) {
			if ("homepage".equals(mi.getId())) {
				getSupportActionBar().setTitle(Resource.getInstance().getAppName());
			} else {
				getSupportActionBar().setTitle(mi.getTitle());
			}
			menuItemId = mi.getId();
		}

		// The close is posted to the main thread's message queue, so it runs after the current
		// call returns instead of inside it.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				drawerLayout.closeDrawers();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// With the drawer open, back gets the default handling. On a page that is not the
		// DefaultHomeFragment, back switches to the home page, moves the drawer selection to it
		// and refreshes the menu instead of leaving. On the home page it falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (drawerLayout.isDrawerOpen(Gravity.START)) {
				return super.onKeyDown(keyCode, event);
			}
			if (!(homeFragment instanceof DefaultHomeFragment)) {
				changeToHomePage();
				leftMenuFragment.changeToHomePage();
				this.supportInvalidateOptionsMenu();
				handled = true;
			}
		}
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void changeToHomePage() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// If no "homepage" fragment is held by the manager, initConfig builds a new one. Otherwise
		// that fragment is put back in the content frame, tagged with menuItemId, which is
		// "homepage" when reached from drawerClosed.
		Fragment fragment = fragmentManager.findFragmentByTag("homepage");
		if (fragment == null) {
			initConfig();
		} else {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.replace(R.id.content_frame, fragment, menuItemId);
			ft.commit();
			LogUtil.d(TAG, "fragment !=null");
		}
	}
}
