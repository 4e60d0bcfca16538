/*
 * Runs a keyword search against the server and shows the results as a news list that grows page by
 * page. The search button in the custom action bar resets to page 1, clears the shared list and
 * calls search, while pulling up from the end of the list asks for the next page. search builds an
 * XML request with SearchXml and sends it through HttpClient. The callback appends the parsed
 * items to the list the adapter reads, then closes the progress dialog and the refresh spinner.
 * Tapping a result opens a screen chosen by the item's tag id.
 */
package com.caldanor.dangzheng.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.ImagesActivity;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsListAdapter;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.theme.ThemeListActivity;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.util.ArrayList;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class SearchActivity extends ActionBarActivity implements View.OnClickListener{
	private EditText keywordEt;
	
	private ImageView searchBt;
	
	private PullToRefreshListView listView;
	
	/**
	 * Page size sent as pagesize. number is the 1-based page index: after a search and two
	 * pull-ups, the request asks for page 3 of 15 items.
	 */
	private int SIZE =15;
	
	int pagesize = SIZE;
	int number =1;
	
	private ProgressDialog dialog;
	
	private NewsListAdapter searchAdapter;
	
	private SearchXml xml;
	/**
	 * Shared with searchAdapter by reference, so items added here appear after
	 * notifyDataSetChanged.
	 */
	protected ArrayList<News> list = new  ArrayList<News>();
	View actionbarLayout;
	private String TAG = "SearchActivity";
	
	 @Override  
     protected void onCreate(Bundle savedInstanceState)  
     {  
         super.onCreate(savedInstanceState);
         
         // Resource.init must have run before this activity starts, because getInstance is used
         // here without a null check.
         Drawable drawable = getResources().getDrawable( Resource.getInstance().getActionBarBackgroundDrawableId());  
         getSupportActionBar().setBackgroundDrawable(drawable);
         getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);

 		 actionbarLayout = LayoutInflater.from(this).inflate(R.layout.searchview, null);
         getSupportActionBar().setDisplayShowCustomEnabled(true);
         getSupportActionBar().setCustomView(actionbarLayout);
         // Setting the custom view again with MATCH_PARENT params makes the search bar fill the
         // action bar.
         ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
         getSupportActionBar().setCustomView(actionbarLayout, lp);
			getSupportActionBar().setTitle("");
         
         keywordEt = (EditText) findViewById(R.id.keyword_et);
         keywordEt.setOnClickListener(this);
         searchBt = (ImageView) actionbarLayout.findViewById(R.id.search_bt);
         searchBt.setOnClickListener(this);
         
         xml = new SearchXml();
         setContentView(R.layout.activity_search);  
         dialog = new ProgressDialog(this, 0);
         listView  = (PullToRefreshListView) findViewById(R.id.listView);
    		
    		Display display = getWindowManager().getDefaultDisplay();
    		int width = display.getWidth();
    		searchAdapter = new NewsListAdapter(getApplicationContext(),width);
    		searchAdapter.setNewsList(list);
    		listView.setAdapter(searchAdapter);
    		
    		// Only pulling from the bottom is allowed, so a refresh always loads the next page and
    		// never reloads the first.
    		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    		listView.setOnRefreshListener(listViewRefreshListener);
    		
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position,
    					long id) {
    				News news = (News) parent.getAdapter().getItem(position);
    				itemClick(news);
    			}
    		});
  
        
     }    
	 
	 private void itemClick(News news) {
			// Tag id 1003 opens the theme list, 1002 opens the image gallery, and anything else
			// opens the web view, including a null tag id. The literal is written first, so a null
			// tag id never throws.
			if("1003".equals(news.getTagId())) {
				Intent intent = new Intent(this, ThemeListActivity.class);
				intent.putExtra("news", news);
				startActivity(intent);
				return;
			} else if("1002".equals(news.getTagId()) ) {
				Intent intent = new Intent(this, ImagesActivity.class);
				intent.putExtra("news", news);
				startActivity(intent);
				return;
			} else {
				Intent intent = new Intent(this, NewsWebViewActivity.class);
				intent.putExtra("news", news);
				startActivity(intent);
				return;
			}
		}

	@Override
	public void onClick(View v) {
		// A new search restarts at page 1 and empties the list before the request, so results for
		// the previous keyword are not mixed in.
		if(v == searchBt) {
			number = 1;
			list.clear();
			dialog.setMessage("正在搜索...");
			dialog.show();
			search();
		} else if(v == keywordEt) {
			keywordEt.setHint(null);
		}
		
	}
	
	private  PullToRefreshBase.OnRefreshListener<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances the page before searching, so the response is appended after the items
			// already shown.
			number ++;
			search();
		}
	};
	
	private void search() {
		HttpClient httpClient = new HttpClient();
		User user = UserManager.getInstance().getUser();
		String urlStr = ServerAddress.getInstance().bind("/phoneClient/gj_queryGjV2.do");
		
		String appid = UserManager.getInstance().getUserAreaCode();
		String userlogin =  user.getAccount();
		String password =  user.getPassword();
		String token =DeviceParamters.getInstance().getDeviceId()+"";
		
		String keyword = keywordEt.getText().toString();
		LogUtil.d(TAG, "url:"+urlStr);
		
		// Each call reads the current text of the field. A pull-up after the user edits the text
		// therefore searches the new word at the next page number.
		String data = xml.getRequest(appid, userlogin, password, keyword, pagesize, number, token);
		
		httpClient.sendRequest(urlStr, data, new HttpClient.Callback() {
			
			// Runs when HttpClient delivers the raw XML. Parse errors other than a server code are
			// swallowed inside getResponse, which then returns whatever it parsed so far.
			@Override
			public void onResponse(String result,String url) {
				LogUtil.d(TAG,"result:"+result);
				try {
					ArrayList<News> newList = xml.getResponse(result);
					list.addAll(newList);
					searchAdapter.notifyDataSetChanged();
					if(listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					dialog.dismiss();
				} catch (ServerResponseException e) {
					// A non-"00" code stops the refresh spinner and the dialog as well.
					if(listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					dialog.dismiss();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCancelled() {
				
				
			}
			
			@Override
			public void onBeforeRequest() {
				
				
			}
		});
		
	}
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result = true;
	        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
	        // screen.
	        if(item.getItemId()==android.R.id.home){
	               finish();
	               result = true;
	        }else{
	               result = super.onOptionsItemSelected(item);
	        }
	        return result;
	    }
}
