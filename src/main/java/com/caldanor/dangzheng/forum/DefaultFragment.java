/*
 * Placeholder tab page that builds a centered TextView in code, with no layout file, showing the
 * default_fragment_text string.
 */
package com.caldanor.dangzheng.forum;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.tab.TabPageFragment;

/**
 * 没有对应页面的栏目类型（及首页的“待开发”占位栏目）：只显示栏目正在建设中
 */
public class DefaultFragment extends TabPageFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity must be non-null, which holds while the fragment is attached.
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(R.string.default_fragment_text);
		return view;
	}
}
