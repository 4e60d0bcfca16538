/*
 * Shows the saved articles. onCreate styles the action bar from the Resource singleton and fills a
 * NewsListAdapter once from FavoriteManager. A tap passes the tapped News as the "news" extra to
 * NewsWebViewActivity. The list is read only at creation, so articles saved elsewhere appear only
 * after the activity is created again.
 */
package com.caldanor.dangzheng.favorite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsListAdapter;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

/**
 * The articles saved by FavoriteManager; a tap opens one in the article reader.
 */
public class FavoriteActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("我的收藏");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Drawable d = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(d);
		setContentView(R.layout.activity_favorite);
		ListView listView = (ListView) findViewById(R.id.favorite_list);
		// With no saved articles, the favorite_empty view is shown in place of the list.
		listView.setEmptyView(findViewById(R.id.favorite_empty));
		// The adapter receives the current display width, read once here.
		NewsListAdapter adapter = new NewsListAdapter(getApplicationContext(), getWindowManager().getDefaultDisplay().getWidth());
		adapter.setNewsList(new FavoriteManager().getFavoriteNewsList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoriteActivity.this, NewsWebViewActivity.class);
				// getItem returns the adapter's entry for the tapped row, which is cast to News
				// for the extra.
				intent.putExtra("news", (News) parent.getAdapter().getItem(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow, enabled in onCreate, closes this screen rather than navigating
		// to a parent.
		if(item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
