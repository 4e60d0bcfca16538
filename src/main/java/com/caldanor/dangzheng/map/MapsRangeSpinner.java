/*
 * Spinner whose own item listener starts a MyPoiActivity search for the stored keywords at the
 * newly picked range. Once keywords are set, setContext and setList must have been called before a
 * pick, as the listener then reads both.
 */
package com.caldanor.dangzheng.map;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * 周边搜索的距离下拉框("1km"...)：搜索框有关键字时，选择新的距离即按该距离重新搜索
 */
public class MapsRangeSpinner extends Spinner {
	private Context context;
	private ArrayList<String> list;
	private String keywords;
	private int selected = INVALID_POSITION;

	public MapsRangeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 下拉框创建或恢复时的第一次选中不算用户选择
				if (selected != INVALID_POSITION && keywords != null && keywords.length() != 0) {
					Intent intent = new Intent(MapsRangeSpinner.this.context, MyPoiActivity.class);
					intent.putExtra("context", keywords);
					// The label becomes meters for the range extra: "3km" turns into "3000".
					intent.putExtra("range", list.get(position).replace("km", "000"));
					MapsRangeSpinner.this.context.startActivity(intent);
				}
				// Recorded even when no search runs, so later picks are treated as user choices.
				selected = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
