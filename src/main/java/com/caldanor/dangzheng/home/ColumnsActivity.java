/*
 * Shows the columns of one side-menu entry. It reads the MenuItem passed as the "menu_item" extra,
 * puts its title on the action bar, and places a HomeFragment given that item's id into
 * home_fragment_id. Other menu selections are passed to the fragment, and each menu prepare lets
 * the current tab page add its options.
 */
package com.caldanor.dangzheng.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;

public class ColumnsActivity extends ActionBarActivity {
	private HomeFragment homeFragment;
	private MenuItem menuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable drawable = getResources().getDrawable(
				Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(drawable);

		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		
		setContentView(R.layout.activity_columns);

		// The extra must be present. Without it menuItem is null and getTitle on the next line
		// throws.
		menuItem = (MenuItem) getIntent().getSerializableExtra("menu_item");

		getSupportActionBar().setTitle(menuItem.getTitle());

		homeFragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("menu_item_id", menuItem.getId());
		homeFragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.home_fragment_id, homeFragment);
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			// Items other than up are passed to the fragment, but false is returned anyway, so the
			// activity reports them as not handled.
			homeFragment.onOptionsItemSelected(item);
			result = false;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		if (homeFragment == null) {
			result = super.onPrepareOptionsMenu(menu);
		} else {
			TabPageFragment currentPageFragment = homeFragment
					.getCurrentFragment();
			if (currentPageFragment != null) {
				// On each prepare the current tab page adds its items to the menu, so the options
				// follow the page being shown.
				currentPageFragment.onCreateOptionsMenu(menu, getMenuInflater());
			}
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

}
