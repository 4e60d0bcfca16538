/*
 * Shows one topic's news in a pull-to-refresh list, using the column id and id of the News passed
 * in through the intent or saved state as request parameters. A page 1 response replaces the
 * cached topic news in ThemeNewsManager and is split: type "00" items become swipeable header
 * pictures with matching indicator dots and a title line, and the others fill the list. Later
 * pages are added to the cache and appended to the list, and any "00" item in them is given type
 * "02". currentPageNumber holds the last page requested and is stepped back when a load-more
 * fails.
 */
package com.caldanor.dangzheng.theme;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.news.ImagesActivity;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.client.Client;
import org.caldanor.android.util.LogUtil;

public class ThemeListActivity extends ActionBarActivity {

	private final String TAG = "ThemeListActivity";
	
	private PullToRefreshListView listView;

	private ThemeNewsListAdapter adapter;
	
	private News news;
	
	private ResponseError error;
	
	private ThemeNewsManager themeNewsManager = new ThemeNewsManager();
	
	/**
	 * Holds only page 1's non-header items; later pages go straight to the list adapter.
	 */
	private List<News> newsList = new ArrayList<>();
	
	/**
	 * Kept index-aligned with topImageViews and the dots in indicator: entry i in each belongs to
	 * the same news item.
	 */
	private List<News> topNewsList = new ArrayList<>();
	
	private final int pageSize = 10;

	/**
	 * Page numbers start at 1; the value 1 selects the replace-all branch in onSuccess.
	 */
	private int currentPageNumber = 1;
	
	private View topImageListView;

	private AutoScrollViewPager topImageViewPager;

	private TextView topIndicatorText;
	
	private LinearLayout indicator;

	private TopImageViewPagerAdapter topImageViewPagerAdapter;

	private List<View> topImageViews;
	
	/**
	 * Screen width in pixels, used for the header height and passed to the list adapter.
	 */
	private int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("专题新闻");
		Drawable drawable = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId()); 
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		if(savedInstanceState != null){
			news = (News)savedInstanceState.getSerializable("news");
		}
		// The saved copy wins over the intent extra; news must be non-null here because it is used
		// straight away.
		if(news == null){
			news = (News)getIntent().getSerializableExtra("news");
		}
		LogUtil.d(TAG, "columnid=" + news.getColumnId());
		LogUtil.d(TAG, "id=" + news.getId());
		error = new ResponseError(this);
		topImageViews=new ArrayList<View>();
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		adapter = new ThemeNewsListAdapter(getApplicationContext(), width);
		initTopImageViews();
	}

	private void initTopImageViews() {
		setContentView(R.layout.fragment_news);
		listView = (PullToRefreshListView) findViewById(R.id.news_pull_refresh_list);
		View rootView = LayoutInflater.from(this).inflate(R.layout.top_image_view, null);
		topImageListView = rootView.findViewById(R.id.top_image_view_rl);
		// top image area uses a 16:9 aspect ratio
		int height = (width * 9) / 16;
		// For example, a width of 1080 gives 1080 * 9 / 16 = 607 after integer division.
		topImageListView.getLayoutParams().height = height;
		indicator = (LinearLayout) rootView.findViewById(R.id.top_image_view_indicator_ll);
		topImageViewPager= (AutoScrollViewPager) topImageListView.findViewById(R.id.top_image_view_pager);
		topImageViewPagerAdapter = new TopImageViewPagerAdapter();
		topImageViewPager.setAdapter(topImageViewPagerAdapter);
		// Keeps up to three pictures on each side of the current one attached to the pager.
		topImageViewPager.setOffscreenPageLimit(3);
		topImageViewPager.setOnPageChangeListener(new TopPageChangeListener());
		topIndicatorText = (TextView) topImageListView.findViewById(R.id.top_image_view_indicator_text_view);
		// The header is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addHeaderView(rootView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(listViewRefreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News item = (News) parent.getAdapter().getItem(position);
				// The header row of pictures has no item; its pictures handle their own taps.
				if (item != null) {
					itemClick(item);
				}
			}
		});
		initListView();
	}
	
	private void initListView() {
		if (adapter != null) {
			// Shows the refresh indicator and calls the pull-down handler directly to request page
			// 1; the lines after it use whatever newsList and topNewsList hold at this point.
			listView.setRefreshing();
			listViewRefreshListener.onPullDownToRefresh(listView);
			for (int i = 0; i < newsList.size(); i++) {
				LogUtil.d("KKKK",newsList.get(i).getTitle() + newsList.get(i).getReadCount());
			}
			adapter.addNewsList(newsList);
			if (null == topNewsList || topNewsList.isEmpty()) {
				topImageListView.setVisibility(View.GONE);
			} else {
				topImageListView.setVisibility(View.VISIBLE);
				topIndicatorText.setText(topNewsList.get(0).getTitle());
				topImageViewPagerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public  void onLowMemory(){
		super.onLowMemory();
		 this.finish(); 
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> 
					listViewRefreshListener  = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always restarts from page 1, which makes onSuccess replace everything.
			currentPageNumber = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Increments before the request; onFailure rolls it back, so a failed load-more is
			// asked for again on the next pull.
			currentPageNumber++;
			loadData();
		}
	};
	
	private void loadData() {
		// Sends the column id, page size, page number and topic id in that order; the answer
		// arrives in resultCallback.
		Client.getInstance().loadRemoteServerData("/phoneClient/gj_findTopicGjList.do",
				resultCallback, news.getColumnId(),
				String.valueOf(pageSize), 
				String.valueOf(currentPageNumber),
				news.getId());
	}
	

	private Client.Callback resultCallback = new Client.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object responseData) {
			// The refresh indicator is stopped first, whichever branch follows.
			listView.onRefreshComplete();
			List<News> loadedNews = (List<News>) responseData;
			if (currentPageNumber != 1) {
				// Items are cached before the relabelling below, so the cache keeps type "00"
				// while the list shows "02".
				themeNewsManager.insertThemeNews(loadedNews, news.getColumnId(), news.getId());
				for(News item : loadedNews){
					if(item.getType().equals("00")){
						item.setType("02");
					}
				}
				adapter.addNewsList(loadedNews);
			} else {
				// updateData only appends, so all three lists are emptied first.
				topNewsList.clear();
				topImageViews.clear();
				newsList.clear();
				refreshLocalData(loadedNews);
				updateData(loadedNews);
				// A fresh adapter makes the pager drop its old pages and build them again from the
				// refilled topImageViews.
				topImageViewPagerAdapter = new TopImageViewPagerAdapter();
				topImageViewPager.setAdapter(topImageViewPagerAdapter);
				adapter.clearData();
				adapter.addNewsList(newsList);
				if (null == topNewsList || topNewsList.isEmpty()) {
					topImageListView.setVisibility(View.GONE);
				} else {
					topImageListView.setVisibility(View.VISIBLE);
					topIndicatorText.setText(topNewsList.get(0).getTitle());
				}
			}
			adapter.notifyDataSetChanged();
			topImageViewPagerAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(String errorCode) {
			// Page 1 is never stepped below 1.
			if (currentPageNumber > 1) {
				currentPageNumber--;
			}
			listView.onRefreshComplete();
			error.showResponseError(errorCode);
		}

	};

	private void refreshLocalData(List<News> newsList) {
		// Replaces the topic's cache: deletes everything under the topic id, then inserts the new
		// items.
		themeNewsManager.deleteNewsByThemeId(news.getId());
		themeNewsManager.insertThemeNews(newsList, news.getColumnId(), news.getId());
	}

	protected void itemClick(News item) {
		// Items whose tag id contains "1002" open in the image viewer; all others, and those
		// without a tag id, open in the web view.
		if (item.getTagId() != null && item.getTagId().contains("1002")) {
			Intent intent = new Intent(this, ImagesActivity.class);
			intent.putExtra("news", item);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, NewsWebViewActivity.class);
			intent.putExtra("news", item);
			startActivity(intent);
		}
	}

	private void updateData(List<News> items) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Old dots are removed so refreshes do not pile them up.
		indicator.removeAllViews();
		for (final News item : items) {
			// Each "00" item adds one picture page and one dot in the same order as topNewsList;
			// every other item goes to newsList.
			if (item.getType().equals("00")) {
				topNewsList.add(item);
				RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.net_image_page, null);
				NetImageView iv = (NetImageView) rl.findViewById(R.id.net_image_page_view);
				iv.setBackgroundResource(Resource.getInstance().getTopDefaultImageId());
				// The image URL is used only when the first image has a non-empty URL; otherwise
				// the default background stays in view.
				if(!item.getImages().isEmpty()  
						&& !TextUtils.isEmpty(item.getImages().get(0).getImageUrl())
						){
					iv.setImageUrl(item.getImages().get(0).getImageUrl(), 100);
				}
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						itemClick(item);
					}
				});
				topImageViews.add(rl);
				View dot = inflater.inflate(R.layout.home_top_indicator_view, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				indicator.addView(dot, lp);
			} else {
				newsList.add(item);
			}

		}
		// Marks the first dot as selected to match the pager's first page.
		if (topNewsList.size() != 0) {
			View dot = indicator.getChildAt(0);
			ImageView iv = (ImageView) dot.findViewById(R.id.home_top_indicator_iv);
			iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private class TopImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return topImageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The position can lie past the end once the list has been cleared or refilled with
			// fewer views; such positions are skipped.
			if (position < topImageViews.size()) {
				container.removeView(topImageViews.get(position));
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is the page key, matched by identity in isViewFromObject.
			container.addView(topImageViews.get(position));
			return topImageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	private class TopPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Gives the dot at the selected position the selected image and every other dot the
			// unselected one, and shows that item's title; this relies on the dots and topNewsList
			// having the same order and length.
			int size = indicator.getChildCount();
			for (int i = 0; i < size; i++) {
				final News item = topNewsList.get(position);
				View dot = indicator.getChildAt(i);
				topIndicatorText.setText(item.getTitle());
				ImageView iv = (ImageView) dot.findViewById(R.id.home_top_indicator_iv);
				if (i == position) {
					iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
				} else {
					iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getUnSelectedIndicatorDotResourceId());
				}
			}
		}
	}
}
