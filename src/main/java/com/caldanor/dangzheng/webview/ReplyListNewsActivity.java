/*
 * Shows the comments posted on one item, named by the "gjid" intent extra, as a paged
 * pull-to-refresh list. Opening the screen or pulling down resets to page 1, and pulling up moves
 * to the next page. Both paths go through loadData, which posts an XML request built by
 * ReplyNewsXml with the current user's credentials and device id. The response callback parses the
 * rows and either replaces the adapter contents on page 1 or appends them on later pages. It shows
 * or hides the empty-state view only on page 1.
 */
package com.caldanor.dangzheng.webview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.user.UserManager;

import java.util.List;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class ReplyListNewsActivity extends ActionBarActivity{
	
	private String TAG = ReplyListNewsActivity.class.getSimpleName();
	
	private ReplyNewsListAdapter adapter;
	private PullToRefreshListView listView;
	private String gjid;//党精品id
	private ReplyNewsXml xml;
	
	/**
	 * Rows requested per page, sent as pageSize with every request.
	 */
	private final int pageSize = 10;
	/**
	 * A 1-based page index shared by the refresh listener and the response callback; the callback
	 * reads it to choose between replacing and appending rows.
	 */
	private int currentPageNumber = 1;
	private ResponseError error;
	private View noDataView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("回复列表");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable d = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		setContentView(R.layout.activity_reply_news_list);
		error = new ResponseError(this);
		xml = new ReplyNewsXml();
		noDataView = findViewById(R.id.noDataView);
		LogUtil.d(TAG, "intent:"+getIntent()+"  getIntent().getExtras()"+getIntent().getExtras());
		// gjid stays null without extras, and the request builder then sends an empty gjid
		// attribute.
		if(getIntent().getExtras() != null){
			gjid = getIntent().getExtras().getString("gjid");
		}
		LogUtil.d(TAG, "gjid:"+gjid);
		adapter = new ReplyNewsListAdapter(this);
		listView = (PullToRefreshListView) this.findViewById(R.id.news_pull_refresh_list);
		listView.setOnRefreshListener(listViewRefreshListener);
		// 设置适配器
		listView.setAdapter(adapter);
		listView.setRefreshing();
		// Calls the listener directly so the first page is requested as soon as the screen opens,
		// without waiting for a gesture.
		listViewRefreshListener.onPullDownToRefresh(listView);
	}
	
	
	private PullToRefreshBase.OnRefreshListener2<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {				// 下拉去刷新，重新获取第一页的数据
			currentPageNumber = 1;
			loadData();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: with page 1 shown and pageSize 10, one pull-up sets this to 2 and asks for
			// rows 11–20.
			currentPageNumber += 1;
			loadData();
		}
	};
	
	private void loadData(){
		HttpClient httpClient = new HttpClient();
		String httpUrl = ServerAddress.getInstance().bind("phoneClient/gj_plGjList.do");
		LogUtil.d(TAG, "url:"+httpUrl);
		String appid = UserManager.getInstance().getUserAreaCode();
		String userlogin = UserManager.getInstance().getUser().getAccount();
		String password = UserManager.getInstance().getUser().getPassword();
		// The concatenation turns the device id into a String for the token attribute.
		String token = DeviceParamters.getInstance().getDeviceId()+"";
		String data = xml.getReplyListRequest(appid, userlogin, password, gjid, currentPageNumber, pageSize, token);
		// 请求数据中含有密码，不输出原文
		LogUtil.d(TAG, "data length:"+data.length());
		
		httpClient.sendRequest(httpUrl, data, new HttpClientCallback() {
			
			@Override
			public void onResponse(String result, String url) {
				super.onResponse(result, url);
				LogUtil.d(TAG, "result:"+result);
				// Stops the refresh indicator before parsing, so it ends on both the success path
				// and the error path.
				listView.onRefreshComplete();
				List<Gjpl> gjplList = null;
				try{
					gjplList = xml.getReplyListResponse(result);
					LogUtil.d(TAG, "返回的Gjpl的size:"+gjplList.size());
				}catch (ServerResponseException e) {
					// On a server error code or an unreadable body, the list is left untouched.
					error.showResponseError(e.getErrorCode());
					return;
				}
				
				// Page 1 replaces the whole list, so a pull-down after several pages drops the
				// older rows.
				if(currentPageNumber == 1){
					adapter.clearData();
					adapter.addGjplList(gjplList);
					if(gjplList == null || gjplList.size()<=0){
						noDataView.setVisibility(View.VISIBLE);
					}else{
						noDataView.setVisibility(View.GONE);
					}
				}else{
					// An empty later page adds nothing and keeps the rows already shown.
					if(gjplList!=null&&gjplList.size()>0){
						adapter.addGjplList(gjplList);
					}
				}
				adapter.notifyDataSetChanged();
	    	}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
