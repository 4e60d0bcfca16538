/*
 * Shows a department home screen: an auto-scrolling carousel of news images with dot indicators
 * and a title line, a grid of menu entries below, and a sliding right-hand menu filled with a
 * fragment. onCreate sets up the action bar and sliding menu, then builds the content either at
 * once or after Initialization finishes when MenuManager has no items; initViews must run first
 * because init and initMenuItems use the views it finds. The carousel first shows news stored by
 * TopNewsManager, then asks the server for new ones; a non-empty reply replaces the stored news
 * and rebuilds the pages, dots and pager adapter. imageList, news and indicator are shared by the
 * reload code, ImageViewPagerAdapter and TopPageChangeListener, and must stay the same length and
 * order.
 */
package com.caldanor.dangzheng.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/**
 * 我的部门 界面
 */
public class AboutDepHomeActivity extends HomeActivity{
	
	private final String TAG = "AboutDepHomeActivity";
	private MenuManager manager;
	private HomeXml homeXml;
	
	private TopNewsManager topNewsManager;	

	/**
	 * One inflated page per entry of news, in the same order, so a pager position indexes both
	 * lists.
	 */
	private ArrayList<View> imageList;
	private AutoScrollViewPager imageViewPager;
	private LinearLayout indicator;
	private List<News> news;
	/**
	 * Replaced by a new instance on every successful reload of the top news.
	 */
	private ImageViewPagerAdapter topNewsAdapter = null;
	private DragGridAdapter adapter = null;
	private GridView dragGridView;
	/**
	 * Refers to the list returned by getMenuItems, so the homepage removal in initMenuItems acts
	 * on that list.
	 */
	private List<MenuItem> menuList;
	
	/** 轮播停留时间间隔（毫秒） */
	protected int stopTime = 6000;
	/** 轮播时间间隔因子 */
	protected int durationTime = 3;
	
	private Fragment rightFragment;
	
	private Menu optionsMenu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Background drawable and title both come from the Resource singleton, so each app variant
		// can supply its own.
		Drawable background = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(background);		
		getSupportActionBar().setTitle(Resource.getInstance().getAppName());
		
		setContentView(R.layout.activity_about_dep_home);
		
		//menu【右边的菜单】		
		setBehindContentView(R.layout.right_menu);
		SlidingMenu slidingMenu = getSlidingMenu();
		//设置滑动菜单视图的宽度diemns
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		//设置触摸模式和渐入渐出效果的值
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setFadeDegree(0.35f);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		//右边点击事件处理
		rightFragment = new SiderRightMenuFragment();
		slidingMenu.setSecondaryMenu(R.layout.right_view);
		//设置阴影图片
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		// Fills the right_view_id container, which comes from the right_view layout set as the
		// secondary menu just above.
		FragmentTransaction rightTransaction = getSupportFragmentManager().beginTransaction();
		rightTransaction.replace(R.id.right_view_id, rightFragment);
		rightTransaction.commit();		
		// RIGHT mode makes the right-hand secondary menu the only side that slides in.
		slidingMenu.setMode(SlidingMenu.RIGHT);
		
		manager = new MenuManager();	
		homeXml = new HomeXml();
		
		topNewsManager = new TopNewsManager();
		
		// With no menu items yet, the views are built inside the Initialization callback, so the
		// grid is not filled from an empty list. Both branches run initViews, init and
		// initMenuItems in that order.
		if (manager.getMenuItems().isEmpty()) {
			Initialization init = new Initialization();
			init.initialize(this, new Initialization.Callback() {
				@Override
				public void onFinish() {
					LogUtil.d(TAG, "初始化完成");
					initViews();
					init();
					initMenuItems();
				}
			});
		} else {
			initViews();
			init();
			initMenuItems();
		}		
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		imageViewPager = (AutoScrollViewPager) findViewById(R.id.home_imge_view_pager);
		dragGridView = (GridView) findViewById(R.id.drag_grid);
	}
	/**
	 * 初始化下方栏目
	 */
	private void initMenuItems(){
		List<MenuItem> menuItems = manager.getMenuItems();
		menuList = menuItems;
		Iterator<MenuItem> iterator = menuList.iterator();
		while(iterator.hasNext()) {
			MenuItem item = iterator.next();
			// Calling equals on the constant avoids a NullPointerException for an item with no id;
			// removing through the iterator avoids a ConcurrentModificationException during the
			// loop.
			if("homepage".equals(item.getId())) {
				iterator.remove();
			}
		}
		// The adapter copies the items into its own list, so later changes to menuList do not
		// reach the grid without another addMenuList.
		adapter = new DragGridAdapter(getApplicationContext());
		dragGridView.setAdapter(adapter);
		adapter.addMenuList(menuList);
		dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.d("DragGridView", "onItemClick");
				// The clicked item is read back from the adapter by position, so it matches what
				// the grid shows even after the adapter's list is reordered.
				MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
				itemClick(item);
			}
		});
		LogUtil.d(TAG, "一级栏目长度=" + menuList.size());
	}

	/**
	 * 初始化
	 */
	private void init() {
		// A fresh list is needed because initTopImageViews only appends to it.
		imageList = new ArrayList<View>();

		// Stored news is shown at once; loadTopNews then replaces it asynchronously if the server
		// returns something.
		news = this.initTopNews();
		initTopImageViews(news);

		topNewsAdapter = new ImageViewPagerAdapter();
		imageViewPager.setAdapter(topNewsAdapter);
		imageViewPager.setOnPageChangeListener(new TopPageChangeListener());
		// Each page stays 6000 ms, and the scroll animation is slowed by a factor of 3.
		imageViewPager.setInterval(stopTime);
		imageViewPager.setScrollDurationFactor(durationTime);
		imageViewPager.startAutoScroll();
		loadTopNews();
	}
	
	protected List<News> initTopNews() {
		return topNewsManager.getNewsList();
	}
	

	/**
	 * With three news items this gives three pages and, through initIndicator, three dots with the
	 * first one marked selected.
	 */
	private void initTopImageViews(final List<News> news) {
		for (News item : news) {
			RelativeLayout page = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.net_image_page, null);
			NetImageView iv = (NetImageView) page.findViewById(R.id.net_image_page_view);
			iv.setBackgroundResource(Resource.getInstance().getTopDefaultImageId());
			iv.setImageUrl(item.getImageUrl(), 200);
			iv.setOnClickListener(new ImageOnClickListener());
			imageList.add(page);
		}

		initIndicator();
	}
	
	private void initIndicator() {
		indicator = (LinearLayout) findViewById(R.id.home_indicator_ll);
		// Old dots are removed first, so a reload does not add new dots after the previous ones.
		indicator.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < imageList.size(); i++) {
			View view = inflater.inflate(R.layout.home_top_indicator_view, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			indicator.addView(view, layoutParams);
		}
		// With no news there are no dots, so news.get(0) is never reached on an empty list and the
		// title keeps its previous text.
		if (indicator.getChildCount() > 0) {
			View view = indicator.getChildAt(0);
			ImageView imageView = (ImageView) view.findViewById(R.id.home_top_indicator_iv);
			imageView.setBackgroundResource(
					Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
			TextView tv= (TextView) findViewById(R.id.home_indicator_text_view);
			tv.setText(news.get(0).getTitle());
		}
	}
	
	/**
	 * 加载最新的置顶图片
	 */
	private void loadTopNews() {
		// 从服务器取最新的的置顶图片
		HttpClient client = new HttpClient();
		// Without a server address no request is sent and the carousel keeps the stored news.
		if (ServerAddress.getInstance() != null) {
			String urlStr = ServerAddress.getInstance().bind("phoneClient/gj_findImgList.do");
			LogUtil.d(TAG, "top news urlStr:" + urlStr);
			String data = homeXml.generateCommonRequestXml();
			LogUtil.d(TAG, "top news data:" + data);

			client.sendRequest(urlStr, data, new HttpClientCallback() {
				@Override
				public void onResponse(String result, String url) {
					LogUtil.d(TAG, "top news result:" + result);
					ArrayList<News> top;
					// A ServerResponseException only shows a toast; the stored news and current
					// pages stay as they are.
					try {
						top = homeXml.convertHomeTopScrollResponse(result);
					} catch (ServerResponseException e) {
						Toast.makeText(AboutDepHomeActivity.this.getApplicationContext(), "获取顶部滚动图片出错", Toast.LENGTH_LONG).show();
						return;
					}
					// A null or empty reply changes nothing, so the user never ends up with an
					// empty carousel after a failed refresh.
					if (top != null && top.size() > 0) {
						topNewsManager.deleteNews();
						topNewsManager.insertNews(top);
						// imageList is cleared before initTopImageViews appends the new pages, and
						// news is replaced so the page listener reads titles from the same list as
						// the pages.
						imageList.clear();
						news = top;
						LogUtil.d(TAG, "top news 清除数据完毕");
						initTopImageViews(top);						
						// A new adapter is set, rather than only notifying the old one, so the
						// pager discards the pages it built from the previous list.
						topNewsAdapter = new ImageViewPagerAdapter();
						imageViewPager.setAdapter(topNewsAdapter);
						topNewsAdapter.notifyDataSetChanged();
						LogUtil.d(TAG, "top news 刷新界面");
					}
				}
			});
		}
	}
	
	/**
	 * Backs the grid with its own list of menu items; hidePosition of -1 means no cell is left
	 * blank.
	 */
	class DragGridAdapter extends BaseAdapter {
		private Context context;
		private int hidePosition = -1;
		private List<MenuItem> list ;

		public DragGridAdapter(Context context) {
			this.context = context;
			list = new ArrayList<MenuItem>();
		}
		public void addMenuList(List<MenuItem> menuList) {
			list.addAll(menuList);
			LogUtil.d("KKKK", "list.size()="+list.size());
		}
		public List<MenuItem> getList() {
			return list;
		}

		public void clearData() {			
			list.clear();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new view is inflated only when none is recycled; text and image are set on either.
			if (view == null) {
				LogUtil.d("KKKK", "hide_position=" + hidePosition + "position=" + position);
				view = LayoutInflater.from(context).inflate(R.layout.about_dep_meun, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.menu_name);	
		
			NetImageView iv = (NetImageView)view.findViewById(R.id.drag_grid_item_drag);

			// The cell at hidePosition is left without image and title, so it appears empty while
			// that position is hidden.
			if (position != hidePosition) {
				iv.setImageUrl(list.get(position).getImageUrl(), 60);	
				tv.setText(list.get(position).getTitle());	
			}
			return view;
		}

		/**
		 * Takes effect at the next getView of that position; a recycled view given it keeps the
		 * image and title it showed before.
		 */
		public void setIsHidePosition(int dragPosition) {
			LogUtil.d("KKKK", "setIsHidePosition执行了" + "dragPosition=" + dragPosition);
			hidePosition = dragPosition;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MenuItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only changes the list; the grid shows the change after notifyDataSetChanged is called on
		 * this adapter.
		 */
		public void remove(int position) {
			list.remove(position);
		}

		/**
		 * Moves the item at fromPosition to dragPosition. For example, with list A,B,C,D, update(0,
		 * 2) gives B,C,A,D, since the index is taken after the removal.
		 */
		public void update(int fromPosition, int dragPosition) {
			MenuItem temp = getItem(fromPosition);
			list.remove(fromPosition);
			list.add(dragPosition, temp);
		}
		
	}
	
	/**
	 * Serves the views already held in imageList instead of creating pages; each position maps to
	 * exactly one stored view, which isViewFromObject checks by identity.
	 */
	class ImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The page passed in, as imageList may already hold the pages of a newer reply.
			View page = (View) object;
			container.removeView(page);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view is added as is, so it must not already be attached to the pager when
			// this is called.
			View page = AboutDepHomeActivity.this.imageList.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

	}
	
	/**
	 * 顶部图片的页面切换监听处理
	 */
	private class TopPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Each dot is set by comparing its index with the selected page; for position 1 of
			// three pages, dot 1 gets the selected image and dots 0 and 2 the unselected one.
			// news.get(position) relies on news and imageList having the same size.
			int count = indicator.getChildCount();
			for (int i = 0; i < count; i++) {
				News selected = news.get(position);
				View view = indicator.getChildAt(i);	
				
				TextView tv= (TextView) findViewById(R.id.home_indicator_text_view);
				tv.setText(selected.getTitle());

				ImageView imageView = (ImageView) view.findViewById(R.id.home_top_indicator_iv);
				if (i == position) {					
					imageView.setBackgroundResource(
							Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
				} else {
					imageView.setBackgroundResource(
							Resource.getInstance().getIndicatorDotResource().getUnSelectedIndicatorDotResourceId());
				}

			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		
	}
	
	/**
	 * 顶部图片的点击监听，点击时不做处理
	 */
	class ImageOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		
		}
		
	}
	
	/**
	 * 单击下面图片进入相应的图文列表页面
	 */
	protected void itemClick(MenuItem item) {
		// The chosen menu item goes to ColumnsActivity under the "menu_item" key, so MenuItem must
		// be Serializable or Parcelable for putExtra to accept it.
		Intent intent = new Intent(this, ColumnsActivity.class);
		intent.putExtra("menu_item", item);		
		startActivity(intent);		
	}
	
	/** 右上角按钮切换右边菜单栏 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// The personal_infor button opens the right menu when it is closed and shows the content
		// when it is open; other items go to the superclass.
		boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.personal_infor) {
        	getSlidingMenu().setMode(SlidingMenu.RIGHT);
            if (getSlidingMenu().isSecondaryMenuShowing()) {
                showContent();
            } else {
                showSecondaryMenu();
            }
        } else {
        	handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
	
	/** 右上角菜单栏*/
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;
		// onPrepareOptionsMenu runs each time the menu is shown, so the menu is inflated only when
		// the button is missing, which prevents duplicate buttons.
		if(menu.findItem(R.id.personal_infor) == null) {
			final MenuInflater menuInflater = this.getMenuInflater();
	        menuInflater.inflate(R.menu.home_lr_menu, menu);    
	        MenuItemCompat.setShowAsAction(
	        		menu.findItem(R.id.personal_infor),
	        		MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
        return super.onPrepareOptionsMenu(menu);
	}
}
