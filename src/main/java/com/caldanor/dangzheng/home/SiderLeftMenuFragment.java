/*
 * Builds a side menu as a drag-sortable list of menu items taken from MenuManager, under a top bar
 * with its background, the app logo and the app name from Resource. onCreate opens the
 * "app_config" preferences and loads the shared items list before onCreateView builds the adapter.
 * The click listener and the drop listener both read and change that list by position. A click
 * selects one item and passes it to the host, which must be an LRHomeActivity for the casts to
 * succeed. A drop reorders the list in place, sets a preference flag and saves the new order
 * through MenuManager.
 */
package com.caldanor.dangzheng.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.view.NetImageView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Collections;
import java.util.List;

public class SiderLeftMenuFragment extends Fragment {

	private DragSortListView menuListView;
	private MenuListAdapter adapter;
	private List<MenuItem> items;
	private DragSortController dragSortController;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened in onCreate, before any view exists, because the drop listener writes to it.
		preferences=getActivity().getSharedPreferences("app_config", Context.MODE_PRIVATE);
		loadMenuItem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slider_left_menu, null);
		view.setBackgroundResource(Resource.getInstance().getLeftMenuBackgroundResourceId());

		initViews(view);
		return view;
	}
	
	private void loadMenuItem(){
		// Each load gets a fresh list, so any earlier selection is dropped and only items with id
		// "homepage" start selected.
		items = (new MenuManager()).getMenuItems();
		for (MenuItem mi : items) {
			if ("homepage".equals(mi.getId())) {
				mi.setSelected(true);
			}
		}
	}
	
	private void initViews(View view) {
		view.findViewById(R.id.left_top_action_bar).setBackgroundResource(Resource.getInstance().getActionBarBackgroundDrawableId());
		menuListView = (DragSortListView) view.findViewById(R.id.silder_left_list_view);
		
		// DragSort
		dragSortController = new DragSortController(menuListView);
		// A drag starts only on a long press, and only on the view with id drag_sortHandler inside
		// a row.
		dragSortController.setDragInitMode(DragSortController.ON_LONG_PRESS);
		dragSortController.setDragHandleId(R.id.drag_sortHandler);

		adapter = new MenuListAdapter();
		menuListView.setAdapter(adapter);
		// The same controller is both the float view manager and the touch listener; the list
		// needs both to pick up and move a row.
		menuListView.setFloatViewManager(dragSortController);
		menuListView.setOnTouchListener(dragSortController);
		menuListView.setDropListener(onDrop);

		ImageView logoImage = (ImageView)view.findViewById(R.id.silder_left_logo);
		logoImage.setImageResource(Resource.getInstance().getAppLogoImageId());
		TextView nameTextView = (TextView)view.findViewById(R.id.silder_left_name);
		nameTextView.setText(Resource.getInstance().getAppName());
		
		setMenuItemClickListener();
	}

	private void setMenuItemClickListener() {

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				MenuItem mi = items.get(position);
				// A click on an unselected item selects it alone and passes it to
				// changeFragmentPage; a click on the already selected item passes null.
				if (!mi.isSelected()) {
					mi.setSelected(true);
					// keep a single selected item
					for (MenuItem other : items) {
						if (other != mi) {
							other.setSelected(false);
						}
					}
					adapter.notifyDataSetChanged();
					((LRHomeActivity) getActivity()).changeFragmentPage(mi);
					return;
				}
				((LRHomeActivity) getActivity()).changeFragmentPage(null);

			}
		});

	}
	
	/**
	 * Selects the homepage item and deselects all others.
	 */
	public void changeToHomePage(){
		for (MenuItem mi : items) {
			if ("homepage".equals(mi.getId())) {
				mi.setSelected(true);
			}else{
				mi.setSelected(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	class MenuListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list hands back a convertView; a new row is inflated only
			// when there is none.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.slider_menu_item, null);
			}
			convertView.findViewById(R.id.selectionHandler);
			MenuItem mi = items.get(position);
			if (mi.isSelected()) {
				convertView.setBackgroundColor(getResources().getColor(R.color.menu_item_bg));
			} else {
				// The background is cleared as well as set, because a reused row may still carry
				// the highlight of the selected item it showed before.
				convertView.setBackgroundDrawable(null);
			}
			
			NetImageView icon = (NetImageView) convertView.findViewById(R.id.menu_item_icon);
			icon.setImageUrl(mi.getImageUrl());
			
			TextView name = (TextView) convertView.findViewById(R.id.menu_item_name);
			name.setText(mi.getTitle());
			return convertView;
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Position 0 is pinned: a drag from it or onto it, or a drop back on the same place,
			// changes nothing.
			if (from != to && from != 0 && to != 0) {

				// Example: items A,B,C with from=2, to=1: one swap gives A,C,B, so C lands at
				// index 1 and B moves down one place.
				MenuItem tempMenuItem = items.get(from);

				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(items, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(items, i, i - 1);
					}
				}
				items.set(to, tempMenuItem);

				MenuManager menuManager = new MenuManager();
				SharedPreferences.Editor editor=preferences.edit();
				// The "leftmenuflag" value 1 is committed to app_config before the old order is
				// deleted and the full current order is inserted.
				editor.putInt("leftmenuflag", 1);
				editor.commit();
				menuManager.deleteMenuItemSort();
				menuManager.insertMenuItemSort(items);
				adapter.notifyDataSetChanged();
			}
		}
	};

	
	public void notifyMenuDataSetChanged(){
		// Reloading replaces the list and selects the homepage item again, dropping any other
		// selection.
		loadMenuItem();
		adapter.notifyDataSetChanged();
	}

}
