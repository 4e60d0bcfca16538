/*
 * Shows a pinned title for the group whose children are at the top of an expandable list. It does
 * this by adding a header view as the second child of the parent FrameLayout and removing it
 * again. onScroll compares the top group with the last one recorded to decide whether to add or
 * drop the header. A click on the header drops it and jumps the list to that group.
 */
package com.caldanor.dangzheng.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldanor.dangzheng.R;

public class SimpleExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {
	
	/**
	 * 分组悬浮title不是在listView上canvas.draw一个Bitmap，而是填充一个View在父FrameLayout上，
	 * 由onScroll回调添加或移除，点击时通过getParent获取该FrameLayout。
	 */

	private int groupPosition;
	/**
	 * Last group recorded at the top, or -1 when a group row was on top. Starting at -1 lets the
	 * first child row of group 0 add a header.
	 */
	private int groupIndex = -1;
	private Context context;
	private SimpleExpandableListView expandableListView;
	
	public SimpleExpandableListView(Context context) {
		super(context);
		// Registers itself through super so onScroll receives every scroll; the parent must be a
		// FrameLayout by the time scrolling starts.
		super.setOnScrollListener(this);
		this.context = context;
		expandableListView = this;
	}

	public SimpleExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
		this.context = context;
		expandableListView = this;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 获取列表左上角所在项的位置
		int topPosition = view.pointToPosition(0, 0);
		// 如果找到了
		if (topPosition != AbsListView.INVALID_POSITION) {
			SimpleExpandableListView eListView = (SimpleExpandableListView) view;
			
			// 获取那个长整型数值，它里面藏着组和子控件的信息。
			long packedPosition = eListView.getExpandableListPosition(topPosition);
			// 取出组
			int groupPos = ExpandableListView.getPackedPositionGroup(packedPosition);
			// 取出子项，顶部为分组项时为-1
			int childPos = ExpandableListView.getPackedPositionChild(packedPosition);
			// 顶部为分组项时不显示悬浮标题
			if (childPos < 0) {
				groupPos = -1;
			}
			FrameLayout parentLayout = (FrameLayout) getParent();
			// Header presence is judged by the parent having two children, so the list must be its
			// only other child. A group row on top (-1) or a lower group only removes the header;
			// an equal group leaves it in place.
			if (groupPos < groupIndex) {// 这次的组和上次置顶的组对比，以决定是向上滚动，还是向下滚动
				// 当向上滚动，在ListView中控制的当前组为这次的组
				groupIndex = groupPos;
				if (parentLayout.getChildCount() == 2) {
					parentLayout.removeViewAt(1);
				}
			} else if (groupPos > groupIndex) {
				// 在ListView中控制的当前组为这次的组
				groupIndex = groupPos;
				if (parentLayout.getChildCount() == 2) {
					parentLayout.removeViewAt(1);
				}
				// 获取一个自定义view作为悬浮标题
				View headerView = LayoutInflater.from(context).inflate(
						R.layout.edit_column_expandable_header_view, null);
				
				TextView headerTitleTextView = (TextView) headerView.findViewById(R.id.simple_expandable_header_title_tv);
				BaseExpandableListAdapter adapter = (BaseExpandableListAdapter)expandableListView.getExpandableListAdapter();
				// The adapter's group objects must be MenuItem instances, because the title comes
				// from getTitle.
				MenuItem menuItem = (MenuItem) adapter.getGroup(groupPos);
				headerTitleTextView.setText(menuItem.getTitle());
				headerView.setOnClickListener(new HeaderTitleViewOnClickListener());
				LayoutParams lp = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Kept so the header's click handler knows which group to select.
				this.groupPosition = groupPos;
				parentLayout.addView(headerView, lp);
			}
		}

	}
	
	  
    /**
     * 回调函数，滚动状态改变的时候调用 
     */
	 @Override  
	 public void onScrollStateChanged(AbsListView view, int scrollState) { 
	 }  
    /** 
     * 悬浮标题的点击监听，点击后移除悬浮标题并定位到对应分组
     */  
    class HeaderTitleViewOnClickListener implements OnClickListener {


        @Override  
        public void onClick(View v) { 
        	Log.d("HeaderTitleViewOnClickListener", groupPosition+"");

        	FrameLayout parentLayout = (FrameLayout) getParent();
        	if (parentLayout.getChildCount() == 2) {
        		parentLayout.removeViewAt(1);
        	}
        	// Puts that group's row at the top; a scroll callback that follows sees a group row
        	// there and resets groupIndex to -1.
        	expandableListView.setSelectedGroup(groupPosition);
        }


    } 
}
