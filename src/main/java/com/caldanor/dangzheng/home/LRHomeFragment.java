/*
 * Builds the same view as the default home page and then hides tab_column_layout, which is the
 * only difference from it.
 */
package com.caldanor.dangzheng.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.dangzheng.R;

/**
 * 左侧菜单选中的一级菜单页：显示该菜单的栏目标签，栏目编辑只对首页开放
 */
public class LRHomeFragment extends LRDefaultHomeFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.tab_column_layout).setVisibility(View.GONE);
		return view;
	}
}
