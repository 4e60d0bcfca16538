/*
 * Drives the opinion list. onCreateView sets up two tab views and a pull-to-refresh list backed by
 * a ForumListAdapter. Every load goes through loadData, which sends the page request built by
 * ForumXml and applies the parsed reply. The my flag selects the list and currentPageNumber
 * selects the page. Both are captured when a request starts and compared again when its reply
 * arrives. Page 1 replaces the list, and later pages append to it.
 */
package com.caldanor.dangzheng.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.media.MediaResource;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/**
 * 社情民意栏目：“社情民意”和“我的社情民意”两个标签共用一个列表，点击帖子进入回复。
 * 只有全部帖子的第一页写入本地缓存。
 */
public class ForumFragment extends TabPageFragment {

	private final String TAG = "ForumFragment";
	/**
	 * Sent as a string attribute, so it is kept as text rather than as an int.
	 */
	private final String PAGE_SIZE = "10";

	private View publicView;
	private View myView;
	private PullToRefreshListView listView;
	private ForumListAdapter adapter;
	private ForumManager forumManager;
	private ForumXml xml;
	private ResponseError error;
	/**
	 * true 时列表显示“我的社情民意”
	 */
	private boolean my = false;
	/**
	 * A 1-based page number. Pull-down and tab switches reset it to 1, and pull-up advances it.
	 */
	private int currentPageNumber = 1;

	@Override
	public void onShow() {
		// listView is null until onCreateView runs, so a show before then does nothing.
		super.onShow();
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
		// Created here rather than in onCreateView, so they live as long as the fragment and not
		// just its view.
		forumManager = new ForumManager();
		xml = new ForumXml();
		error = new ResponseError(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forum, null);
		MediaResource mediaResource = Resource.getInstance().getMediaResource();
		publicView = view.findViewById(R.id.public_forum);
		myView = view.findViewById(R.id.my_forum);
		publicView.setBackgroundResource(mediaResource.getPictureBottomBg());
		myView.setBackgroundResource(mediaResource.getPictureBottomBg());
		((TextView) view.findViewById(R.id.public_title_tv)).setText(mediaResource.getSheQingMinYiFragmentTitles()[0]);
		((TextView) view.findViewById(R.id.my_title_tv)).setText(mediaResource.getSheQingMinYiFragmentTitles()[1]);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on either tab view, even the selected one, resets to page 1 and reloads.
				// The click target alone decides which list is chosen.
				changeList(v == myView);
				loadData();
			}
		};
		publicView.setOnClickListener(tabListener);
		myView.setOnClickListener(tabListener);

		// 视图重建时保留已加载的列表
		if (adapter == null) {
			// The first view shows the cached page-1 posts at once, before any network reply.
			adapter = new ForumListAdapter(getActivity());
			adapter.setForumList(forumManager.getLocalCacheForums());
		}
		// Restores the tab highlight from my, which persists across view recreation.
		publicView.setSelected(!my);
		myView.setSelected(my);
		listView = (PullToRefreshListView) view.findViewById(R.id.forum_pull_refresh_list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPageNumber = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances before the request, so the reply for page 2 is appended below the rows
				// already shown.
				currentPageNumber++;
				loadData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ReplyForumActivity.class);
				// The post is passed as an extra, which relies on Forum being Serializable.
				intent.putExtra("forum", (Forum) parent.getAdapter().getItem(position));
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 切换标签：全部帖子先显示缓存，我的帖子等服务器返回
	 */
	private void changeList(boolean my) {
		this.my = my;
		publicView.setSelected(!my);
		myView.setSelected(my);
		currentPageNumber = 1;
		adapter.setForumList(my ? new ArrayList<Forum>() : forumManager.getLocalCacheForums());
		adapter.notifyDataSetChanged();
	}

	private void loadData() {
		// Copies taken now let the callback tell whether the reply still matches the current tab
		// and page, since the user may switch tabs or scroll before it arrives.
		final boolean loadMy = my;
		final int pageNumber = currentPageNumber;
		HttpClient client = new HttpClient();
		String url = ServerAddress.getInstance().bind(
				loadMy ? Constants.HttpUrl.FORUM_FIND_MY_URL : Constants.HttpUrl.FORUM_FIND_ALL_URL);
		LogUtil.d(TAG, url);
		User user = UserManager.getInstance().getUser();
		String body = xml.getForumListRequest(UserManager.getInstance().getUserAreaCode(),
				user.getAccount(), user.getPassword(), PAGE_SIZE, String.valueOf(pageNumber));
		client.sendRequest(url, body, new HttpClientCallback() {
			@Override
			public void onResponse(String response, String url) {
				// Stops the refresh indicator first, so it ends even when the reply is then
				// ignored or fails to parse.
				listView.onRefreshComplete();
				// 请求期间切换了标签，结果已不属于当前列表
				if (loadMy != my || getActivity() == null) {
					// Also returns when the fragment is detached: getActivity is then null, and
					// the error toast would need a context.
					return;
				}
				List<Forum> tempList;
				try {
					tempList = xml.getForumListResponse(response);
				} catch (ServerResponseException e) {
					// Parse failures and codes other than "00" both end here, and the list keeps
					// what it showed before.
					error.showResponseError(e.getErrorCode());
					return;
				}
				if (pageNumber == 1) {
					if (!loadMy) {
						// insertForums wipes the cached tables before writing, so the cache holds
						// only this latest page-1 result.
						forumManager.insertForums(tempList);
					}
					adapter.setForumList(tempList);
				} else {
					// Later pages append, so a reply for page 3 adds its rows below pages 1 and 2.
					adapter.addForumList(tempList);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
