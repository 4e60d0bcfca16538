/*
 * Lets the user pick and order the columns shown on the home page. The top grid shows the chosen
 * columns in order, and the expandable list below shows, for each side-menu entry, the columns not
 * yet chosen. initVars loads both lists from MenuManager, drops the "homepage" menu entry, and
 * takes every already-chosen column out of its menu while recording that menu as the column's
 * parent id. Tapping a list column moves it into homeColumns, the delete icon in edit mode moves
 * it back to its parent menu, and dragging reorders homeColumns. Both adapters read the shared
 * homeColumns and items lists, so each move notifies both, and finish() stores the edited list.
 */
package com.caldanor.dangzheng.home;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.view.DraggableGridView;
import com.caldanor.dangzheng.view.DraggableGridView.OnGridViewItemLongClickListener;
import com.caldanor.dangzheng.view.OnRearrangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ColumnEditActivity extends ActionBarActivity{

	private final String	TAG	= "ColumnEditActivity";
	private DraggableGridView	draggableGridView;
	private ExpandableListView	expandableListView;
	private ColumnExpandableListViewAdapter	expandableListViewAdapter;
	private ColumnEditGridViewAdapter	gridViewAdapter;
	private MenuManager	manager;
	private ArrayList<Column>	homeColumns;
	private List<MenuItem> items;
	private TextView finishTextView;	//完成按钮
	/**
	 * Grid position that getView draws invisible. It is set by onItemHide from the drag grid and
	 * starts as INVALID_POSITION, so no cell is hidden at first.
	 */
	private int hidePosition = AdapterView.INVALID_POSITION;
	private LinearLayout draggableLayout;	//可拖动的layout
	private LinearLayout expandableLayout;	//展开的layout
	private SharedPreferences preferences;
	/**
	 * True after a long press. While it is set, the grid shows delete icons, the expandable area
	 * is hidden and the back key ends editing instead of leaving the screen.
	 */
	private boolean isEditStatus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column_edit);
		
		preferences=getSharedPreferences("app_config", MODE_PRIVATE);
		
		Drawable drawable = getResources().getDrawable(
				Resource.getInstance().getActionBarBackgroundDrawableId());
		getSupportActionBar().setBackgroundDrawable(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("栏目排序");

		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		
		// initVars must run before initViews, because the adapters and the group-expanding loop
		// read homeColumns and items.
		initVars();
		
		initViews();
	}
	
	private void initViews(){
		draggableGridView = (DraggableGridView) findViewById(R.id.column_draggable_grid_view);
		gridViewAdapter = new ColumnEditGridViewAdapter();
		draggableGridView.setAdapter(gridViewAdapter);
		draggableGridView.setOnRearrangeListener(onRearrangeListener);
		
		expandableListView = (ExpandableListView) findViewById(R.id.column_elv);
		expandableListViewAdapter = new ColumnExpandableListViewAdapter();
		expandableListView.setAdapter(expandableListViewAdapter);
		
		finishTextView = (TextView) findViewById(R.id.column_edit_finish);
		finishTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishEdit();
			}
		});
		
		draggableLayout = (LinearLayout) findViewById(R.id.column_draggable_area);
		expandableLayout = (LinearLayout) findViewById(R.id.column_expandable_area);
		
		//展开所有
		for (int i = 0; i < items.size(); i++) {
			// Every group has exactly one child, so expanding each group shows all menu rows at
			// once.
			expandableListView.expandGroup(i);
		}
		
		//长按事件
		draggableGridView.setOnGridViewItemLongClickListener(new OnGridViewItemLongClickListener() {
			@Override
			public void onItemLongClick(View view) {
				// A long press enters edit mode: the grid redraws to show delete icons, the list
				// area is hidden and the grid area is set to fill the screen. Drag response is set
				// to 300 here and back to 700 in finishEdit.
				isEditStatus = true;
				gridViewAdapter.notifyDataSetChanged();
				
				finishTextView.setVisibility(View.VISIBLE);
				expandableLayout.setVisibility(View.GONE);
				draggableLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				
				draggableGridView.setDragResponseMS(300);
			}
		});
	}
	
	private OnRearrangeListener onRearrangeListener = new OnRearrangeListener() {
		
		@Override
		public void onRearrange(int oldPosition, int newPosition) {
			// The item at oldPosition moves to newPosition by being swapped with each neighbour in
			// turn, which shifts the items in between one slot back. For example, old 1 and new 3
			// on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B]. The final set writes the saved item
			// to newPosition, where the swaps have already put it.
			Column tempColumn = homeColumns.get(oldPosition);
            if(oldPosition < newPosition){
            	for(int i=oldPosition; i<newPosition; i++){
            		Collections.swap(homeColumns, i, i+1);
            	}
            }else if(oldPosition > newPosition){
            	for(int i=oldPosition; i>newPosition; i--){
            		Collections.swap(homeColumns, i, i-1);
            	}
            }
            homeColumns.set(newPosition, tempColumn);
		}

		@Override
		public void onItemHide(int position) {
			// The grid is told to redraw, and the stored position makes getView draw that cell
			// invisible.
			gridViewAdapter.notifyDataSetChanged();
			hidePosition = position;
		}
	};
	
	private void finishEdit(){
		isEditStatus = false;
		finishTextView.setVisibility(View.GONE);
		// Leaves edit mode and sets the grid area back to 170 times the one_pixel_width dimension,
		// with the slower drag response, then shows the list again.
		draggableLayout.getLayoutParams().height = (int) (170*getResources().getDimension(R.dimen.one_pixel_width));
		draggableGridView.setDragResponseMS(700);
		expandableLayout.setVisibility(View.VISIBLE);
	}
	
	private void initVars(){
		manager = new MenuManager();
		
		// The cast requires getHomeColumns to return an ArrayList instance; any other List type
		// throws ClassCastException here.
		homeColumns = (ArrayList<Column>) manager.getHomeColumns();	//默认首页栏目列表
		items = manager.getMenuItems();	//左侧菜单
		
		// Only the first "homepage" entry is removed. The break right after the remove also stops
		// the for-each loop before its iterator takes another step on the changed list.
		for (MenuItem mi : items) {
			if ("homepage".equals(mi.getId())) {	//首页
				items.remove(mi);
				break;
			}
		}
		
		// Each remaining menu gets its column list. Any column whose id matches a home column is
		// removed through the iterator, and that home column's parent id is set to this menu's id
		// so a later delete can return it here. Home columns found in no menu get no parent id set
		// here.
		for (MenuItem mi : items) {
			List<Column> columns = manager.getColumns(mi.getId());	//侧边栏一级菜单栏目
			mi.setColumns(columns);	//菜单获取栏目
			//已在首页的栏目从菜单栏目中移除，并记录其所属菜单
			Iterator<Column> iterator = columns.iterator();
			while (iterator.hasNext()) {
				Column column = iterator.next();
				for (Column homeColumn : homeColumns) {
					if (column.getId().equals(homeColumn.getId())) {
						homeColumn.setParentId(mi.getId());	//设置所属菜单id
						iterator.remove();
					}
				}
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// While editing, the first back press only ends edit mode. Otherwise result code 1234567
		// is set before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && isEditStatus) {
			finishEdit();
			handled = true;
		} else {
			setResult(1234567);
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void finish() {
		// Runs on every way out of the screen: sets Homemenuflag to 1, then deletes the stored
		// home columns and inserts the current list in its current order. commit() writes to
		// storage before returning.
		Editor editor = preferences.edit();
		editor.putInt("Homemenuflag", 1);
		editor.commit();
		manager.deleteHomeColumn();
		manager.insertHomeColumns(homeColumns);
		super.finish();
	}
	
	/**
	 * Grid adapter over homeColumns. The item ids are the positions.
	 */
	class ColumnEditGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return homeColumns.size();
		}

		@Override
		public Object getItem(int position) {
			return homeColumns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on each call instead of reusing convertView, so listeners and
			// the hidden state never carry over from another cell.
			View view = LayoutInflater.from(ColumnEditActivity.this)
					.inflate(R.layout.edit_column_view, null);
			if(position == hidePosition){
				view.setVisibility(View.INVISIBLE);
			}
			final Column column = homeColumns.get(position);
			TextView columnTextView = (TextView) view
					.findViewById(R.id.column_name_tv);
			ImageView deleteImageView = (ImageView) view.findViewById(R.id.column_delete_iv);
			// In edit mode every column gets a delete icon except the one whose id equals this
			// literal.
			if (isEditStatus && !"head01234abcdefghijklml56789line".equals(column.getId())) {
				deleteImageView.setVisibility(View.VISIBLE);
				deleteImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delete returns the column to the menu whose id equals its parent id. If
						// no menu matches, the column is only removed from the grid. Both adapters
						// are notified because both lists may have changed.
						homeColumns.remove(column);
						
						for (MenuItem mi : items) {
							if (mi.getId().equals(column.getParentId())) {
								mi.getColumns().add(column);
								break;
							}
						}
						
						gridViewAdapter.notifyDataSetChanged();
						expandableListViewAdapter.notifyDataSetChanged();
					}
				});
			}
			
			columnTextView.setText(column.getTitle());
			
			return view;
		}
		
	}
	
	//可展开列表的适配器
	class ColumnExpandableListViewAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has one child, a single view that lays out all of that menu's columns in
			// rows of four.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The child object is the group's whole column list, not a single column.
			return items.get(groupPosition).getColumns();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ColumnEditActivity.this).inflate(
						R.layout.edit_column_expandable_list_group_item, null);
			}
			// The divider line is hidden for the first group only.
			if (groupPosition == 0) {
				convertView.findViewById(R.id.edit_column_line).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.edit_column_line).setVisibility(View.VISIBLE);
			}
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.edit_column_expandable_list_group_item_name_tv);
			
			MenuItem mi = items.get(groupPosition);
			titleTextView.setText(mi.getTitle());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ColumnEditActivity.this).inflate(
					R.layout.edit_column_expandable_list_child_item, null);
			final List<Column> columns = items.get(groupPosition).getColumns();
			// The number of rows is columns.size() divided by 4, rounded up. For example, 9 columns
			// give 3 rows. An empty list gives 0 rows, so the child view is left empty.
			int length = 0;	//行数
			//四个一排
			if (columns.size() % 4 == 0) {	//整除
				length = columns.size()/4;
			} else {
				length = columns.size()/4 + 1;
			}
			for (int i = 0; i < length; i++) {
				// index starts at 4*i and steps through the row's four slots. Slots past the end
				// of the list are left as inflated; with 6 columns, the second row fills slots 4
				// and 5 and leaves 6 and 7 alone.
				int index = 4*i;
				
				View rowView = LayoutInflater.from(ColumnEditActivity.this).inflate(
						R.layout.edit_column_item, null);
				// Padding is in one_pixel_width units. A single row gets 10 above and below, the
				// first of several gets 10 and 5, and the last gets 5 and 10. Middle rows keep the
				// layout's own padding.
				float onePixel = getResources().getDimension(R.dimen.one_pixel_width);
				if(length == 1){
					rowView.setPadding(rowView.getPaddingLeft(), Math.round(10*onePixel), rowView.getPaddingRight(),
							Math.round(10*onePixel));
				}else if (i == 0) {	//第一行
					rowView.setPadding(rowView.getPaddingLeft(), Math.round(10*onePixel), rowView.getPaddingRight(),
							Math.round(5*onePixel));
				} else if (i == (length -1)) {	//最后一行
					rowView.setPadding(rowView.getPaddingLeft(), Math.round(5*onePixel), rowView.getPaddingRight(),
							Math.round(10*onePixel));
				}
				
				if (index < columns.size()) {
					TextView tv = (TextView) rowView.findViewById(R.id.column_item_tv_1);
					tv.setVisibility(View.VISIBLE);
					final Column column = columns.get(index);
					tv.setText(column.getTitle());
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClick(column);
						}
					});
				}
				index++;
				if (index < columns.size()) {
					TextView tv = (TextView) rowView.findViewById(R.id.column_item_tv_2);
					tv.setVisibility(View.VISIBLE);
					final Column column = columns.get(index);
					tv.setText(column.getTitle());
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClick(column);
						}
					});
				}
				index++;
				if (index < columns.size()) {
					TextView tv = (TextView) rowView.findViewById(R.id.column_item_tv_3);
					tv.setVisibility(View.VISIBLE);
					final Column column = columns.get(index);
					tv.setText(column.getTitle());
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClick(column);
						}
					});
				}
				index++;
				if (index < columns.size()) {
					TextView tv = (TextView) rowView.findViewById(R.id.column_item_tv_4);
					tv.setVisibility(View.VISIBLE);
					final Column column = columns.get(index);
					tv.setText(column.getTitle());
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onItemClick(column);
						}
					});
				}
				
				((ViewGroup)view).addView(rowView);
			}
			
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
		private void onItemClick(Column clicked){
			// The clicked column is appended to the end of the grid, then removed from the first
			// menu that holds this same object, compared by identity. The inner break stops
			// iterating right after the removal, and isBreak stops the outer loop.
			homeColumns.add(clicked);

			for (MenuItem mi : items) {
				boolean isBreak = false;
				for (Column column : mi.getColumns()) {
					if (clicked == column) {
						mi.getColumns().remove(column);
						isBreak = true;
						break;
					}
				}
				if (isBreak) {
					break;
				}
			}

			gridViewAdapter.notifyDataSetChanged();
			expandableListViewAdapter.notifyDataSetChanged();
		}
		
	}
}
