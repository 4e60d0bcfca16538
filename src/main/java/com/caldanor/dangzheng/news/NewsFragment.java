/*
 * Shows one column's news as a pull-to-refresh list whose header is a swipeable banner of picture
 * pages. When the view is built, the cached news for the column is shown. When the tab is shown,
 * page 1 is fetched; pulling up fetches further pages. Items of type "00" become banner pages,
 * each with an indicator dot, and the other items become list rows. topNewsList, topImageViews and
 * the indicator's children are filled together, so one index names the same item in all three.
 * currentPageNumber decides whether a response replaces everything or is appended.
 */
package com.caldanor.dangzheng.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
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
import com.caldanor.dangzheng.home.HomeActivity;
import com.caldanor.dangzheng.home.LRGridHomeActivity;
import com.caldanor.dangzheng.home.LRHomeActivity;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.caldanor.dangzheng.theme.ThemeListActivity;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.client.Client;
import org.caldanor.android.util.LogUtil;

public class NewsFragment extends TabPageFragment{
	@Override
	public void onShow() {
		super.onShow();
		//触发下拉刷新
		Handler handler = new Handler();
		// The 100 ms delay lets the view be laid out before refreshing, and listView is null until
		// onCreateView runs; setRefreshing only shows the header, so onPullDownToRefresh is called
		// to load page 1.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.d(TAG, "show");
				if(listView != null){
						listView.setRefreshing();
						listViewRefreshListener.onPullDownToRefresh(listView);
				}
			}
		}, 100);
		
	}
	/**
	 * Tag for LogUtil output from this fragment.
	 */
	private final String TAG="NewsFragment";
	private AutoScrollViewPager topImageViewPager;
	private PullToRefreshListView listView;
	private View topImageListView;
	private TextView topIndicatorText; 
	private TextView tagMarkIndicatorText;
	private View topRootView;
	private TopImageViewPagerAdapter topImageViewPagerAdapter;
	private List<View> topImageViews;
	private List<News> topNewsList;
	private List<News> newsList;
	private NewsListAdapter adapter;
	private LinearLayout indicator;
	private NewsManager newsManager;
	private ResponseError error;
	/**
	 * Sent with each request as the number of items per page.
	 */
	private final int pageSize=10;
	/**
	 * One-based page index of the next or latest request. A response handled while it is 1
	 * replaces the list, banners and cache; any higher value appends.
	 */
	private int currentPageNumber=1;
	/**
	 * Computed once in onCreate, so a later change of network or setting is not seen until the
	 * fragment is created again.
	 */
	private boolean isDownloadImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		error=new ResponseError(getActivity());
		topImageViews=new ArrayList<View>();
		topNewsList = new ArrayList<News>();
		newsManager = new NewsManager();
		Display display = getActivity().getWindowManager().getDefaultDisplay();   
		// Screen width in pixels. It sizes the list rows and gives the banner height in
		// onCreateView.
		width = display.getWidth();
		LogUtil.d(TAG, getTitle()+"onCreate");
		this.isDownloadImage=isDownloadImage();
	}
	private int width;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// newsList is created here rather than in onCreate, so each new view starts from an empty
		// list before the cache is loaded.
		View view = inflater.inflate(R.layout.fragment_news, null);
		listView = (PullToRefreshListView)view.findViewById(R.id.news_pull_refresh_list);
		topRootView = inflater.inflate(R.layout.top_image_view, null);
		newsList = new ArrayList<News>();
		adapter = new NewsListAdapter(getActivity().getApplicationContext(),width);
		LogUtil.d(TAG, "onCreateView"+adapter.getCount()+"");
		
		topImageListView = topRootView.findViewById(R.id.top_image_view_rl);
		// The banner keeps a 16:9 shape. For example, a width of 1080 gives 1080 * 9 / 16 = 607,
		// with integer division dropping the .5.
		int height = width * 9 / 16;
		topImageListView.getLayoutParams().height = height;
		indicator = (LinearLayout) topRootView.findViewById(R.id.top_image_view_indicator_ll);
		topImageViewPager = (AutoScrollViewPager)topImageListView.findViewById(R.id.top_image_view_pager);
		topImageViewPagerAdapter = new TopImageViewPagerAdapter();
		topImageViewPager.setAdapter(topImageViewPagerAdapter);
		// Keeps up to three banner pages alive on each side of the current one, so nearby pictures
		// are not rebuilt while swiping.
		topImageViewPager.setOffscreenPageLimit(3);
		topImageViewPager.setOnPageChangeListener(new TopPageChangeListener());
		topIndicatorText = (TextView)topImageListView.findViewById(R.id.top_image_view_indicator_text_view);
		tagMarkIndicatorText = (TextView)topImageListView.findViewById(R.id.tag_mark_indicator);

		// The banner goes in as a list header, so it scrolls with the rows and takes position 0 of
		// the wrapped adapter.
		listView.getRefreshableView().addHeaderView(topRootView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(listViewRefreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The banner header row has no item; its pictures handle their own taps.
				if(parent.getAdapter().getItem(position)!=null){
					itemClick((News)parent.getAdapter().getItem(position));
				}
			}
		});
		
		// This only covers banners left from an earlier view; initListView right below sets the
		// visibility again from the cache.
		if(topNewsList!=null&&!topNewsList.isEmpty()){
			topImageListView.setVisibility(View.VISIBLE);
		}else{
			topImageListView.setVisibility(View.GONE);
		}
		//设置滑动不触发侧边栏打开关闭
		FragmentActivity activity = getActivity();
		// On these home screens, only the last tab registers its banner with the sliding menu. A
		// swipe on the banner then moves the pager instead of opening the menu.
		if(activity instanceof LRHomeActivity||activity instanceof LRGridHomeActivity){
			if(getIndex()==getTotalPageSize()-1){
				SlidingMenu sm = ((HomeActivity)activity).getSlidingMenu();
				sm.addIgnoredView(topRootView);
			}
		}
		
		initListView();
		return view;
	}
	@Override
	public void onPageChange(int position, int total) {
		super.onPageChange(position, total);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FragmentActivity activity = getActivity();
		if(activity instanceof LRHomeActivity){
			SlidingMenu sm = ((LRHomeActivity)activity).getSlidingMenu();
			// Undoes the addIgnoredView call made in onCreateView and onPageSelected.
			sm.removeIgnoredView(topRootView);
		}
		LogUtil.d(TAG, "onDestroy"+getTitle());
	}
	public View getTopRootView() {
		return topRootView;
	}
	public void setTopRootView(View topRootView) {
		this.topRootView = topRootView;
	}
	/**
	 * Keeps the caption, the tag label and the dots in step with the banner page the user lands
	 * on.
	 */
	private class TopPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			int size =indicator.getChildCount();
			for(int i = 0;i<size;i++){
				// position indexes topNewsList directly, because updateData adds exactly one news
				// item per banner page and per dot.
				News news = topNewsList.get(position);
				View dot = indicator.getChildAt(i);
				topIndicatorText.setText(news.getTitle());
				if(TextUtils.isEmpty(news.getTag())){
					tagMarkIndicatorText.setVisibility(View.GONE);
				}else{
					tagMarkIndicatorText.setVisibility(View.VISIBLE);
					tagMarkIndicatorText.setText(news.getTag());
				}

				ImageView iv = (ImageView) dot.findViewById(R.id.home_top_indicator_iv);
				if(i==position){
					iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
				}else{
					iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getUnSelectedIndicatorDotResourceId());
				}
			}
			FragmentActivity activity = getActivity();
			if(activity instanceof LRHomeActivity){
				if(getIndex()==0 || getIndex()==getTotalPageSize()-1){
					SlidingMenu sm = ((LRHomeActivity)activity).getSlidingMenu();
					// At the first banner page with a left menu, or the last page with a right
					// menu, and a full-screen touch mode above, the banner stops being ignored so a
					// further swipe opens the sliding menu; on other pages swipes stay with the
					// pager.
					if((position==0&&sm.getMode()==SlidingMenu.LEFT&&sm.getTouchModeAbove()==SlidingMenu.TOUCHMODE_FULLSCREEN)||
							(position==topNewsList.size()-1&&sm.getMode()==SlidingMenu.RIGHT&&sm.getTouchModeAbove()==SlidingMenu.TOUCHMODE_FULLSCREEN)){
							sm.removeIgnoredView(topRootView);
						}else{
							sm.addIgnoredView(topRootView);
						}
						
				}
			}
		}
		
	}
	
	/**
	 * Pages are the views built by updateData and held in topImageViews; the adapter makes none of
	 * its own.
	 */
	private class TopImageViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return topImageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The list can be cleared and refilled by a refresh while old pages are still
			// attached. The bound check skips positions that no longer exist.
			if(position<topImageViews.size()){
				container.removeView(topImageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(topImageViews.get(position));
			return topImageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity is the
			// match.
			return view==object;
		}
		
	}
	protected void itemClick(News news) {
		// Tag ids are matched with contains, so a tag id that holds several codes still routes
		// here; "1003" is checked before "1002", so an item carrying both opens the theme list. An
		// item without a tag id opens as an article.
		if(news.getTagId()!=null&&news.getTagId().contains("1003")){
			Intent intent = new Intent(getActivity(),ThemeListActivity.class);
			//专题列表元素没有栏目id的时候使用父列表的id
			if(news.getColumnId()==null||news.getColumnId().length()==0){
				news.setColumnId(column.getId());
			}
			// The whole News object travels in the intent under "news", so each target activity
			// reads it from that extra.
			intent.putExtra("news", news);
			startActivity(intent);
		}else if(news.getTagId()!=null&&news.getTagId().contains("1002")){
			Intent intent = new Intent(getActivity(),ImagesActivity.class);
			intent.putExtra("news", news);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),NewsWebViewActivity.class);
			intent.putExtra("news", news);
			startActivity(intent);
		}
	}
	

	private void initListView() {
		LogUtil.d(TAG, "initListView"+getTitle());
		if(adapter!=null){
			// Cached rows are shown at once, before any network response arrives.
			List<News> cachedNews=newsManager.getNewsListByColumnId(column.getId());
			// The fragment may outlive its view, so the banners of an earlier view are dropped
			// before updateData appends the cached ones.
			topNewsList.clear();
			topImageViews.clear();
			updateData(cachedNews);
			LogUtil.d(TAG, "onCreateView"+adapter.getCount()+"");
			// The adapter gets only the non-banner items, which updateData put into newsList.
			adapter.addNewsList(newsList);
			if(topNewsList!=null&&!topNewsList.isEmpty()){
				topImageListView.setVisibility(View.VISIBLE);
				topIndicatorText.setText(topNewsList.get(0).getTitle());
				if(TextUtils.isEmpty(topNewsList.get(0).getTag())){
					tagMarkIndicatorText.setVisibility(View.GONE);
				}else{
					tagMarkIndicatorText.setVisibility(View.VISIBLE);
					tagMarkIndicatorText.setText(topNewsList.get(0).getTag());
				}
				topImageViewPagerAdapter.notifyDataSetChanged();
			}else{
				topImageListView.setVisibility(View.GONE);
			}
			
		}
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pulling down always restarts from page 1, which leads onSuccess to clear and reload
			// everything.
			currentPageNumber = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is raised before the request; onFailure takes it back, so a failed
			// load is asked for again on the next pull.
			currentPageNumber++;
			loadData();
		}
	};
	
	private void loadData() {
		// Sends the column id, page size and page number, all as strings. The result or error code
		// comes back through resultCallback.
		Client.getInstance().loadRemoteServerData("phoneClient/gj_findHybridGjList.do", resultCallback,
				column.getId(),String.valueOf(pageSize),String.valueOf(currentPageNumber));
	}
	
	@SuppressWarnings("unchecked")
	private Client.Callback resultCallback = new Client.Callback() {
		@Override
		public void onSuccess(Object responseData) {
			// The client is expected to hand back a List of News for this request; the cast is not
			// checked.
			List<News> loadedNews = (List<News>) responseData;
			// Page 1 replaces the cached rows for the column, rebuilds the banners and resets the
			// list adapter.
			if(currentPageNumber==1){
				listView.onRefreshComplete();
				topNewsList.clear();
				topImageViews.clear();
				newsList.clear();
				refreshLocalData(loadedNews);
				updateData(loadedNews);
				// A new pager adapter is set so the ViewPager drops pages bound to the cleared
				// view list and starts again at the first banner.
				topImageViewPagerAdapter = new TopImageViewPagerAdapter();
				topImageViewPager.setAdapter(topImageViewPagerAdapter);
				adapter.clearData();
				adapter.addNewsList(newsList);
				if(topNewsList!=null&&!topNewsList.isEmpty()){
					topImageListView.setVisibility(View.VISIBLE);
					topIndicatorText.setText(topNewsList.get(0).getTitle());
					if(TextUtils.isEmpty(topNewsList.get(0).getTag())){
						tagMarkIndicatorText.setVisibility(View.GONE);
					}else{
						tagMarkIndicatorText.setVisibility(View.VISIBLE);
						tagMarkIndicatorText.setText(topNewsList.get(0).getTag());
					}
				}else{
					topImageListView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				topImageViewPagerAdapter.notifyDataSetChanged();
			}else{
				// Later pages are added to the stored news without deleting the rows already
				// there.
				newsManager.insertNews(loadedNews, column.getId());
				for(News news:loadedNews){
					// Items of type "00" found after page 1 are not turned into banners. Their
					// type is changed so the list adapter treats them as ordinary rows.
					if(news.getType().equals("00")){
						news.setType("02");
					}
				}
				adapter.addNewsList(loadedNews);
				adapter.notifyDataSetChanged();
				topImageViewPagerAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
			
		}

		@Override
		public void onFailure(String errorCode) {
			// Page 1 is never lowered, so a failed first load is repeated as page 1.
			if(currentPageNumber>1){
				currentPageNumber--;
			}
			listView.onRefreshComplete();
			error.showResponseError(errorCode);
		}
	};
	private void refreshLocalData(List<News> newsList) {
		// The column's stored news is deleted first and then written again from the new page 1, so
		// the cache holds only the latest first page.
		newsManager.deleteNewsByColumnId(column.getId());
		newsManager.insertNews(newsList,column.getId());
	}
	private void updateData(List<News> items) {
		// With no activity there is no inflater, and the items are dropped without being sorted
		// into the lists.
		if(getActivity()==null){
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Dots are rebuilt from scratch, but items are appended to topNewsList and topImageViews.
		// Callers clear both lists first so that the three stay the same length.
		indicator.removeAllViews();
		for(final News news:items)
				if(news.getType().equals("00")){
					topNewsList.add(news);
					RelativeLayout rl = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.net_image_page, null);
					ImageView playIco = (ImageView)rl.findViewById(R.id.playIco_mid);
					NetImageView iv = (NetImageView)rl.findViewById(R.id.net_image_page_view);
					// The default picture is set as the background, so it still shows when no
					// image is loaded.
					iv.setBackgroundResource(Resource.getInstance().getTopDefaultImageId());
					if(news.getTagId()!=null){
						//视频
						if(news.getTagId().equals("1001")){
							playIco.setVisibility(View.VISIBLE);
						}else{
							playIco.setVisibility(View.GONE);
						}
					}
					// The first image is used only when the list has one with a non-empty URL and
					// downloading is allowed; otherwise the default background remains.
					if(!news.getImages().isEmpty()&&!TextUtils.isEmpty(news.getImages().get(0).getImageUrl())){
						//按网络与配置决定是否下载图片
						if(isDownloadImage){
							iv.setImageUrl(news.getImages().get(0).getImageUrl(), -1);
						}	
					}
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//处理点击顶部图片事件
							itemClick(news);
						}
					});
					topImageViews.add(rl);
					View dot = inflater.inflate(R.layout.home_top_indicator_view, null);
					// Each dot is as wide as its content and as tall as the indicator row.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					indicator.addView(dot, lp);
				}else{
					newsList.add(news);
				}
		// The first dot starts selected because the pager opens on page 0 and onPageSelected does
		// not run for it.
		if(topNewsList.size()!=0){
			//选中第一个
			View dot = indicator.getChildAt(0);
			ImageView iv = (ImageView) dot.findViewById(R.id.home_top_indicator_iv);
			iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
		}
	}
	/**
	 * 是否加载图片---wifi条件下 流量条件下配置
	 */
	private boolean isDownloadImage() {
		// The result is true with no active network, on any non-mobile network, and on mobile data
		// unless "download_image" is set to true. That setting therefore acts as "images on Wi-Fi
		// only".
		boolean downloadImage = false;
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		//移动网络
		if(info!=null&&info.getType() == ConnectivityManager.TYPE_MOBILE){
			SharedPreferences appConfig = getActivity().getSharedPreferences("app_config", Context.MODE_PRIVATE);
			boolean wifiOnly = appConfig.getBoolean("download_image",false);
			if(!wifiOnly){
				downloadImage = true;
			}
		}else{
			downloadImage = true;
		}
		return downloadImage;
	}
	@Override
	public void onResume() {
		// The rows are redrawn when the fragment returns, before the superclass handles resume.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
}
