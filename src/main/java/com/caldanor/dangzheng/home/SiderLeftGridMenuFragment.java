/*
 * Builds a side menu as a draggable grid of menu items taken from MenuManager, with the app logo
 * and name from Resource above it. onCreate opens the "app_config" preferences and loads the
 * shared items list before onCreateView builds the adapter. The click listener and the rearrange
 * listener both read and change that list by position. A click selects one item and passes it to
 * the host, which must be an LRGridHomeActivity for the casts to succeed. A rearrange moves an
 * item, sets a preference flag and saves the new order through MenuManager, while onItemHide
 * records which cell the adapter draws invisible.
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
import com.caldanor.dangzheng.view.DraggableGridView;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.view.OnRearrangeListener;

import java.util.Collections;
import java.util.List;

/**
 * grid version
 *
 */
public class SiderLeftGridMenuFragment extends Fragment {

	private DraggableGridView menuGridView;
	private MenuListAdapter adapter;
	private List<MenuItem> items;
	
	/**
	 * Starts as INVALID_POSITION so that no cell is hidden until the grid reports one through
	 * onItemHide.
	 */
	private int hidePosition = AdapterView.INVALID_POSITION;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened in onCreate, before any view exists, because onRearrange writes to it.
		preferences=getActivity().getSharedPreferences("app_config", Context.MODE_PRIVATE);
		loadMenuItem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slider_left_grid_menu, null);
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
		menuGridView = (DraggableGridView) view.findViewById(R.id.silder_left_draggable_grid_view);

		adapter = new MenuListAdapter();
		menuGridView.setAdapter(adapter);

		menuGridView.setOnRearrangeListener(onRearrangeListener);

		//logo
		ImageView logoImage = (ImageView)view.findViewById(R.id.silder_left_logo);
		logoImage.setImageResource(Resource.getInstance().getAppLogoImageId());
		TextView nameTextView = (TextView)view.findViewById(R.id.silder_left_name);
		nameTextView.setText(Resource.getInstance().getAppName());
		setMenuItemClickListener();
	}

	private void setMenuItemClickListener() {
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
					((LRGridHomeActivity) getActivity()).changeFragmentPage(mi);
					return;
				}
				((LRGridHomeActivity) getActivity()).changeFragmentPage(null);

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
			// A new cell is inflated on every call and convertView is ignored, so no visibility or
			// background carries over; only the cell at hidePosition is made invisible.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.slider_grid_menu_item, null);

			if (position == hidePosition) {
				view.setVisibility(View.INVISIBLE);
			}

			MenuItem mi = items.get(position);
			if (mi.isSelected()) {
				view.setBackgroundColor(getResources().getColor(R.color.menu_item_bg));
			} else {
				// Unselected cells get no background, so only the selected item shows the
				// menu_item_bg colour.
				view.setBackgroundDrawable(null);
			}

			NetImageView icon = (NetImageView) view.findViewById(R.id.menu_item_icon);
			icon.setImageUrl(mi.getImageUrl());
			
			TextView name = (TextView) view.findViewById(R.id.menu_item_name);
			name.setText(mi.getTitle());
			return view;
		}
	}
	

	private OnRearrangeListener onRearrangeListener = new OnRearrangeListener() {
		
		@Override
		public void onRearrange(int oldIndex, int newIndex) {
			// Position 0 is pinned: a move from it or onto it, or to the same place, changes
			// nothing.
			if (oldIndex != newIndex && oldIndex != 0 && newIndex != 0) {

				// Example: items A,B,C,D with oldIndex=3, newIndex=1: the swaps give A,B,D,C then
				// A,D,B,C, so D lands at index 1 and B and C each move down one place.
				MenuItem tempMenuItem = items.get(oldIndex);
				if (oldIndex < newIndex) {
					for (int i = oldIndex; i < newIndex; i++) {
						Collections.swap(items, i, i + 1);
					}
				} else if (oldIndex > newIndex) {
					for (int i = oldIndex; i > newIndex; i--) {
						Collections.swap(items, i, i - 1);
					}
				}
				items.set(newIndex, tempMenuItem);
				
				MenuManager menuManager = new MenuManager();
				// record that the left menu order was changed
				SharedPreferences.Editor editor=preferences.edit();
				// The "leftmenuflag" value 1 is committed to app_config before the order is saved;
				// commit writes it at once.
				editor.putInt("leftmenuflag", 1);
				editor.commit();
				
				// The stored order is replaced whole: the old sort rows are deleted, then the full
				// current order is inserted.
				menuManager.deleteMenuItemSort();
				menuManager.insertMenuItemSort(items);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemHide(int position) {
			// The grid is redrawn first, then hidePosition is stored for getView to read on later
			// draws.
			adapter.notifyDataSetChanged();
			hidePosition = position;
		}

	};


	public void notifyMenuDataSetChanged(){
		// Reloading replaces the list and selects the homepage item again, dropping any other
		// selection.
		loadMenuItem();
		adapter.notifyDataSetChanged();
	}

}
