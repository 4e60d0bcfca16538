/*
 * Home tab screen with a column-edit button. It inflates the tab layout and shows the tab bar when
 * there is exactly one tab. The button opens ColumnEditActivity, and when that activity returns,
 * the tab list is rebuilt and the pager adapter and both indicators are refreshed.
 */
package com.caldanor.dangzheng.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;

/**
 * @description 有一个标签栏的主界面
 */
public class DefaultHomeFragment extends HomeFragment {
	private String TAG = DefaultHomeFragment.class.getSimpleName();

	private View editColumn;
	private ImageView editColumnImageView;
	private View currentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_tab, null);
		// Kept so onActivityResult can skip the refresh when no view has been created yet.
		currentView = view;
		initViews(view);
		editColumn = view.findViewById(R.id.tab_column_layout);
		editColumnImageView = (ImageView) view
				.findViewById(R.id.tab_column_layout_image_view_id);
		editColumnImageView.setBackgroundResource(Resource.getInstance()
				.getColumnEditImageViewBackgroundResourceId());
		setEditColumnViewClickListener();
		return view;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		// The tab bar is made visible only when tabs holds exactly one page. Any other count
		// leaves its visibility as the layout or superclass set it.
		if (null != tabs && tabs.size() == 1) {
			v.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
		}
	}

	private void setEditColumnViewClickListener() {
		editColumn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ColumnEditActivity.class);
				// onActivityResult ignores both the request code and the result code, so any
				// return to this fragment rebuilds the tabs.
				startActivityForResult(intent, 123);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null == currentView) {
			return;
		}
		// The tabs are reloaded from storage, so edits saved by the column editor show up here.
		tabs = getTabPageFragments();
		// The position flag is POSITION_NONE only while the three notifications run and is then
		// set back to POSITION_UNCHANGED, so only this refresh treats the pages as changed.
		setPageAdapterPositionChanged(PagerAdapter.POSITION_NONE);
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		underlinePageIndicator.notifyDataSetChanged();
		setPageAdapterPositionChanged(PagerAdapter.POSITION_UNCHANGED);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
}
