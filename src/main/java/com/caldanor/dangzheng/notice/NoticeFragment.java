/*
 * Shows pushed messages as a pull-to-refresh list, ten per page, loaded from the server with the
 * current user's credentials and opened in NewsWebViewActivity on tap. Pull-down and onShow
 * restart at page 1, while pull-up asks for the next page. loadData builds the request through
 * NoticeXml and, in its callback, either replaces or extends messages before refreshing the
 * adapter. messages is the one list that the adapter, the click handler and loadData all share.
 */
package com.caldanor.dangzheng.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/**
 * 推送消息栏目：服务器上推送过的消息列表，点击打开消息对应的文章
 */
public class NoticeFragment extends TabPageFragment {

	private final String TAG = "NoticeFragment";
	/**
	 * Sent as the pageSize attribute text and not used for any local math.
	 */
	private final String PAGE_SIZE = "10";

	private PullToRefreshListView listView;
	private List<News> messages = new ArrayList<News>();
	private BaseAdapter adapter;
	private NoticeXml xml;
	private ResponseError error;
	/**
	 * 1-based; loadData reads it once per request.
	 */
	private int currentPageNumber = 1;

	@Override
	public void onShow() {
		super.onShow();
		// If onShow comes before onCreateView, listView is still null and nothing loads.
		if (listView != null) {
			// the served pull-to-refresh shows its header here but leaves the load to its caller
			listView.setRefreshing();
			currentPageNumber = 1;
			loadData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		xml = new NoticeXml();
		error = new ResponseError(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, null);
		final Context context = getActivity();
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public Object getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused when the list hands back a view, so both text views are reset
				// below every time.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.notice_listview_item_view, null);
				}
				News news = messages.get(position);
				((TextView) convertView.findViewById(R.id.notice_title_tv)).setText(news.getTitle());
				((TextView) convertView.findViewById(R.id.notice_description_tv)).setText(news.getDescription());
				return convertView;
			}
		};
		listView = (PullToRefreshListView) view.findViewById(R.id.news_pull_refresh_list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPageNumber = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 2, 3 and so on are appended by loadData's callback.
				currentPageNumber++;
				loadData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NewsWebViewActivity.class);
				// News is Serializable, so the tapped item goes into the extra as a whole.
				intent.putExtra("news", (News) parent.getAdapter().getItem(position));
				startActivity(intent);
			}
		});
		return view;
	}

	private void loadData() {
		// The page number is copied, so the callback decides between replace and append by the
		// page this request asked for, even if currentPageNumber changes before the reply.
		final int pageNumber = currentPageNumber;
		HttpClient client = new HttpClient();
		String url = ServerAddress.getInstance().bind(Constants.DangZheng2HttpURL.LOAD_MESSAGE_URL);
		LogUtil.d(TAG, url);
		User user = UserManager.getInstance().getUser();
		// The device id is sent as the token attribute; concatenating it with "" turns it into
		// text.
		String body = xml.getMessageListRequest(UserManager.getInstance().getUserAreaCode(),
				user.getAccount(), user.getPassword(), DeviceParamters.getInstance().getDeviceId() + "",
				PAGE_SIZE, String.valueOf(pageNumber));
		client.sendRequest(url, body, new HttpClientCallback() {
			@Override
			public void onResponse(String response, String url) {
				// Stopped first, so the refresh indicator ends on errors as well.
				listView.onRefreshComplete();
				List<News> tempList;
				try {
					tempList = xml.getMessageListResponse(response);
				} catch (ServerResponseException e) {
					// On a server error code, the list is left as it was.
					error.showResponseError(e.getErrorCode());
					return;
				}
				// Page 1 replaces the list, for example after a pull-down; any later page is added
				// at the end.
				if (pageNumber == 1) {
					messages.clear();
				}
				messages.addAll(tempList);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
