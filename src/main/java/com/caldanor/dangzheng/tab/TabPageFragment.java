/*
 * Base for one page of TabFragment: it holds the title the tab strip shows, a Column kept across
 * recreation through the saved state, and the page's index and total count. onShow, onPageChange,
 * onBack and onOptionsItemSelected are hooks whose defaults do nothing or return false.
 */
package com.caldanor.dangzheng.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.caldanor.dangzheng.home.Column;

public  class TabPageFragment extends Fragment{
	
	private String title;

	protected Column column;
	
	private int totalPageSize;
	
	private int index;
	
	public int getIndex(){
		return index;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public int getTotalPageSize() {
		return totalPageSize;
	}

	public void setTotalPageSize(int totalPageSize) {
		this.totalPageSize = totalPageSize;
	}

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}
	
	/**
	 * TabFragment calls this about 500 ms after the page first becomes the current one.
	 */
	public void onShow(){
	}
	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			Column savedColumn = (Column)savedInstanceState.getSerializable("column");
			// A Column set before onCreate takes precedence; the saved one only fills a null
			// field.
			if(savedColumn != null && column == null){
				column = savedColumn;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if(column != null){
			outState.putSerializable("column", column);
		}
	}
	
	
	
	public void onPageChange(int currentIndex,int total){
		// The total is ignored here; only the current index is kept.
		index = currentIndex;
	}
	
	public boolean onBack(){
		return false;
	}
}
