/*
 * Tab fragment whose pages come from the columns of one menu item. The item id is read once from
 * the fragment arguments and then kept across recreation through the saved-state bundle.
 * getTabPageFragments turns each column into its page fragment and gives it its index and the
 * total count.
 */
package com.caldanor.dangzheng.home;

import android.os.Bundle;

import com.caldanor.dangzheng.tab.TabFragment;
import com.caldanor.dangzheng.tab.TabPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.util.LogUtil;

/**
 * @description 有标签栏的一种界面
 */
public class HomeFragment extends TabFragment {
	private String menuItemId;
	private String TAG = HomeFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			menuItemId = savedInstanceState.getString("menu_item_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != outState) {
			outState.putString("menu_item_id", menuItemId);
		}
	}

	@Override
	protected List<TabPageFragment> getTabPageFragments() {
		// The arguments are read only while menuItemId is unset, so an id restored in onCreate
		// takes precedence. With no arguments the id becomes an empty string.
		if (menuItemId == null) {
			menuItemId = (getArguments() == null) ? "" : getArguments().getString("menu_item_id");
		}
		MenuManager manager = new MenuManager();
		List<Column> columns = null;
		// The id "homepage" reads the separate home column list rather than the columns filed
		// under that id.
		if ("homepage".equals(menuItemId)) {
			columns = manager.getHomeColumns();
		} else {
			columns = manager.getColumns(menuItemId);
		}
		// An empty result gets one placeholder column of type DEFAULTFRAGMENT, so the pager always
		// has at least one page.
		if(columns .size() == 0){
			LogUtil.d("sssss","columns==null");
			Column column = new Column();
			column.setId("");
			column.setTitle("待开发");
			column.setParentId("");
			column.setType("DEFAULTFRAGMENT");
			column.setUrl("");
			columns.add(column);
		}
		List<TabPageFragment> tabPageFragments = new ArrayList<TabPageFragment>();
		int i = 0;
		for (Column column : columns) {
			TabPageFragment tabPageFragment = column.getColumnFragment();
			tabPageFragment.setColumn(column);
			tabPageFragment.setTitle(column.getTitle());
			// For example, three columns give pages with indices 0, 1 and 2, and each page is told
			// the total is 3.
			tabPageFragment.setIndex(i);
			tabPageFragment.setTotalPageSize(columns.size());
			i++;
			tabPageFragments.add(tabPageFragment);
		}
		return tabPageFragments;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
}
