/*
 * Builds a home screen with an auto-scrolling banner of top news images above a grid of menu
 * entries, plus a right-side sliding menu toggled from an action bar item. The banner first shows
 * news stored by TopNewsManager; loadTopNews then asks the server for fresh items, and a non-empty
 * reply replaces the stored news, rebuilds the pages and dot indicator, and sets a new adapter.
 * The fields news and imageList and the indicator's children are kept in step by index, so page i
 * shows news i and dot i. Menu entries come from MenuManager, which runs Initialization first when
 * it holds none.
 */
package com.caldanor.dangzheng.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.datahandler.HomeXml;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.TopNewsManager;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class NineGridHomeActivity extends HomeActivity {

	private AutoScrollViewPager imageViewPager;

	private ArrayList<View> imageList;

	private ImageViewPagerAdapter topNewsAdapter = null;

	private LinearLayout indicator;

	private List<News> news;

	private HomeXml homeXml;

	private TopNewsManager topNewsManager;

	private final String TAG = "NineGridHomeActivity";

	private int width;

	/**
	 * Milliseconds the banner rests on a page between automatic scrolls, passed to setInterval in
	 * init.
	 */
	protected int stopTime = 6000;

	/**
	 * Passed unchanged to setScrollDurationFactor when the banner is set up.
	 */
	protected int durationTime = 10;

	private LinearLayout menuContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_zaker);
		setBehindContentView(R.layout.right_menu);
		// The screen width is read before init runs, because init sizes the banner from it.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		Drawable background = getResources().getDrawable(
				Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(background);
		getSupportActionBar().setLogo(
				Resource.getInstance().getAppLogoImageId());
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// This fragment fills R.id.right_fl through the transaction committed below.
		rightFragment = new SiderRightMenuFragment();
		slidingMenu.setSecondaryMenu(R.layout.right_menu);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		slidingMenu.setFadeDegree(0.35f);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_fl, rightFragment).commit();
		homeXml = new HomeXml();
		topNewsManager = new TopNewsManager();
		// The banner is set up before the menu grid, whose items may only arrive after
		// Initialization finishes.
		init();
		initHomeMenuItem();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is prepared, so the personal_infor item
		// serves as a marker that home_lr_menu was already inflated and keeps it from being added
		// twice.
		if (menu.findItem(R.id.personal_infor) == null) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.home_lr_menu, menu);
			final android.view.MenuItem menuItem = menu.findItem(R.id.personal_infor);
			MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.personal_infor:
			// The same action bar item both opens and closes the right menu, depending on whether
			// it is showing.
			if (getSlidingMenu().isSecondaryMenuShowing()) {
				showContent();
			} else {
				showSecondaryMenu();
			}
			handled = true;
			break;

		default:
			break;
		}

		// Items other than personal_infor fall through to the superclass handling.
		if (!handled) {
			return super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private List<MenuItem> items;

	private MenuManager manager;

	private Fragment rightFragment;

	private void initHomeMenuItem() {
		items = new ArrayList<MenuItem>();
		manager = new MenuManager();
		Log.d("ttt", "initHomeMenuItem");
		// initMenu reads the manager's items, so when there are none Initialization runs first and
		// initMenu is called from its onFinish; otherwise it runs at once.
		if (manager.getMenuItems().isEmpty()) {
			Initialization init = new Initialization();
			init.initialize(this, new Initialization.Callback() {

				@Override
				public void onFinish() {
					initMenu();
				}

			});

		} else {
			initMenu();
		}

	}

	private void initMenu() {
		items = manager.getMenuItems();
		// the home page itself is not shown as a grid entry
		Iterator<MenuItem> iterator = items.iterator();
		while(iterator.hasNext()){
			MenuItem item = iterator.next();
			if("homepage".equals(item.getId())){
				iterator.remove();
			}
		}
		initMenuContainer();
	}

	private void init() {
		imageList = new ArrayList<View>();

		// Stored news is shown straight away so the banner is not empty while the server request
		// is pending.
		news = initTopNews();
		imageViewPager = (AutoScrollViewPager) findViewById(R.id.home_imge_view_pager);
		RelativeLayout topView = (RelativeLayout) findViewById(R.id.nine_grid_home_activity_top_view);

		// Gives the banner a 16:9 shape; with a width of 1080 the height is 1080 * 9 / 16 = 607
		// after integer division.
		topView.getLayoutParams().height = width * 9 / 16;
		indicator = (LinearLayout) findViewById(R.id.home_indicator_ll);

		initTopImageViews(news);
		topNewsAdapter = new ImageViewPagerAdapter();
		imageViewPager.setAdapter(topNewsAdapter);
		imageViewPager.setOnPageChangeListener(new TopPageChangeListener());
		imageViewPager.setInterval(stopTime);
		imageViewPager.setScrollDurationFactor(durationTime);
		imageViewPager.startAutoScroll();

		// The request is sent only after the pager and adapter exist, since its reply rebuilds
		// them.
		loadTopNews();

	}

	private void initTopImageViews(List<News> newsList) {
		// Both callers set the news field to the list they pass before calling, so looping over
		// the field yields the same pages.
		for (final News item : news) {

			RelativeLayout page = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.net_image_page, null);
			final NetImageView iv = (NetImageView) page
					.findViewById(R.id.net_image_page_view);
			iv.setBackgroundResource(Resource.getInstance()
					.getTopDefaultImageId());
			iv.setImageUrl(item.getImageUrl(), 200);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick(item);
				}

			});
			// Pages are appended in news order, which keeps imageList index equal to news index.
			imageList.add(page);
		}

		// The indicator is rebuilt after the pages so it gets one dot per page.
		initIndicator();
	}

	private void loadTopNews() {
		HttpClient httpClient = new HttpClient();
		// Without a server address no request is made and the banner keeps the stored news.
		if (ServerAddress.getInstance() != null) {
			String urlStr = ServerAddress.getInstance().bind(
					"phoneClient/gj_findImgList.do");
			LogUtil.d(TAG, "top news urlStr:" + urlStr);
			String data = homeXml.generateCommonRequestXml();
			LogUtil.d(TAG, "top news data:" + data);
			httpClient.sendRequest(urlStr, data, new HttpClientCallback() {
				@Override
				public void onResponse(String result, String uri) {
					LogUtil.d(TAG, "top news result:" + result);
					ArrayList<News> list = null;
					try {
						list = homeXml.convertHomeTopScrollResponse(result);
					} catch (ServerResponseException e) {
						Toast.makeText(getApplicationContext(), "获取顶部滚动图片出错",
								Toast.LENGTH_LONG).show();
						return;
					}
					// A null or empty reply also leaves the stored news and the pages as they are.
					if (list != null && list.size() > 0) {
						// The stored news is replaced with the reply, so the next initTopNews call
						// returns it.
						topNewsManager.deleteNews();

						topNewsManager.insertNews(list);
						// imageList is cleared before initTopImageViews appends to it, and news is
						// assigned first because initTopImageViews and initIndicator read that
						// field; otherwise old and new pages would mix.
						imageList.clear();
						news = list;
						LogUtil.d(TAG, "top news 清除数据完毕");
						initTopImageViews(list);
						// A fresh adapter makes the pager drop its old pages and instantiate the
						// new ones from imageList.
						topNewsAdapter = new ImageViewPagerAdapter();
						imageViewPager.setAdapter(topNewsAdapter);
						topNewsAdapter.notifyDataSetChanged();
						LogUtil.d(TAG, "top news 刷新界面");
					}
				}
			});
		}
	}

	protected List<News> initTopNews() {
		return topNewsManager.getNewsList();
	}

	private void initIndicator() {
		indicator = (LinearLayout) findViewById(R.id.home_indicator_ll);
		// Clearing first keeps repeated calls from stacking dots; with 4 pages the loop adds
		// exactly 4.
		indicator.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < imageList.size(); i++) {
			View view = inflater.inflate(R.layout.home_top_indicator_view, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			indicator.addView(view, lp);
		}
		// With no pages, no dot is marked and the title text is left as it was.
		if (indicator.getChildCount() > 0) {
			View view = indicator.getChildAt(0);
			ImageView iv = (ImageView) view
					.findViewById(R.id.home_top_indicator_iv);
			iv.setBackgroundResource(Resource.getInstance()
					.getIndicatorDotResource()
					.getSelectedIndicatorDotResourceId());
			TextView tv = (TextView) findViewById(R.id.home_indicator_text_view);
			tv.setText(news.get(0).getTitle());
		}

	}

	/**
	 * Pages are prebuilt views from imageList; instantiateItem attaches the view and returns it as
	 * its own key, which is why isViewFromObject compares by identity.
	 */
	class ImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page passed in, as loadTopNews may already have rebuilt imageList with
			// the pages of a newer reply.
			View page = (View) object;
			container.removeView(page);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = imageList.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Only onPageSelected does work; it keeps the dots and the title in step with the shown page.
	 */
	private class TopPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Each dot gets the selected or unselected image by comparing its index with position;
			// on page 2 of 4, dot 2 is selected and dots 0, 1 and 3 are not. The title is set from
			// news at position.
			int size = indicator.getChildCount();
			for (int i = 0; i < size; i++) {
				News selected = news.get(position);
				View view = indicator.getChildAt(i);
				TextView tv = (TextView) findViewById(R.id.home_indicator_text_view);
				tv.setText(selected.getTitle());
				ImageView iv = (ImageView) view
						.findViewById(R.id.home_top_indicator_iv);
				if (i == position) {
					iv.setBackgroundResource(Resource.getInstance()
							.getIndicatorDotResource()
							.getSelectedIndicatorDotResourceId());
				} else {
					iv.setBackgroundResource(Resource.getInstance()
							.getIndicatorDotResource()
							.getUnSelectedIndicatorDotResourceId());
				}
			}

		}

	}

	private void itemClick(final News item) {
		Intent intent = new Intent(this, NewsWebViewActivity.class);
		// putExtra only accepts this News because it is Serializable or Parcelable;
		// NewsWebViewActivity reads it under the key "news".
		intent.putExtra("news", item);
		startActivity(intent);
	}

	// lays the menu items out in rows of three
	private void initMenuContainer() {
		menuContainer = (LinearLayout) findViewById(R.id.home_menu_ll);

		NetImageView menuImage2 = null;
		TextView menuName2 = null;
		NetImageView menuImage3 = null;
		TextView menuName3 = null;
		RelativeLayout menuLayout2 = null;
		RelativeLayout menuLayout3 = null;

		// The row views for slots 2 and 3 are kept outside the loop so items with i % 3 of 1 or 2
		// fill the row made by the item before them. With 5 items, items 0 to 2 fill the first row
		// and items 3 and 4 the second, whose third slot is never set.
		for (int i = 0; i < items.size(); i++) {
			// Declared final so each click listener captures its own entry.
			final MenuItem item = items.get(i);
			if (i % 3 == 0) {
				View row = LayoutInflater.from(this).inflate(
						R.layout.home_menu_grid_view_item_zaker, null);

				NetImageView menuImage1 = (NetImageView) row
						.findViewById(R.id.menu_image_ic_1);
				menuImage2 = (NetImageView) row
						.findViewById(R.id.menu_image_ic_2);
				menuImage3 = (NetImageView) row
						.findViewById(R.id.menu_image_ic_3);

				TextView menuName1 = (TextView) row
						.findViewById(R.id.menu_text_name_1);
				menuName2 = (TextView) row
						.findViewById(R.id.menu_text_name_2);
				menuName3 = (TextView) row
						.findViewById(R.id.menu_text_name_3);

				RelativeLayout menuLayout1 = (RelativeLayout) row
						.findViewById(R.id.home_menu_horizontal_rl_1);
				menuLayout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}

				});
				menuLayout2 = (RelativeLayout) row
						.findViewById(R.id.home_menu_horizontal_rl_2);
				menuLayout3 = (RelativeLayout) row
						.findViewById(R.id.home_menu_horizontal_rl_3);

				menuContainer.addView(row);
				menuImage1.setImageUrl(item.getImageUrl());
				menuName1.setText(item.getTitle());
			}else if (i % 3 == 1) {
				// Slots 2 and 3 are set visible only when an item fills them.
				menuLayout2.setVisibility(View.VISIBLE);
				menuImage2.setImageUrl(item.getImageUrl());
				menuName2.setText(item.getTitle());
				menuLayout2.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
					
				});
			}else if (i % 3 == 2) {
				menuLayout3.setVisibility(View.VISIBLE);
				menuImage3.setImageUrl(item.getImageUrl());
				menuName3.setText(item.getTitle());
				menuLayout3.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
					
				});
			}

		}
	}

	/**
	 * Protected so a subclass can open a different screen; the entry is passed as "menu_item".
	 */
	protected void onMenuClick(View v, MenuItem item) {
		Intent intent = new Intent(this, ColumnsActivity.class);
		intent.putExtra("menu_item", item);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll is stopped while paused and restarted in onResume, so it runs only while the
		// screen is in the foreground.
		imageViewPager.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageViewPager.startAutoScroll();
	}
}
