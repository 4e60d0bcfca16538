/*
 * Builds a side menu: a drag-sortable list of menu items taken from MenuManager, plus login,
 * favorites and settings entries above it. onCreate loads the shared items list before
 * onCreateView builds the adapter, so the adapter, the click listener and the drop listener all
 * read and change that one list by position. Clicking an item marks it selected, clears every
 * other item and hands it to the host, which must be a DefaultHomeActivity for the casts to
 * succeed. Drops reorder the list in place and save the new order through MenuManager. onResume
 * redraws the login area from UserManager and the People record stored for the user.
 */
package com.caldanor.dangzheng.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.favorite.FavoriteActivity;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.login.People;
import com.caldanor.dangzheng.login.PeopleManager;
import com.caldanor.dangzheng.login.UserInfoActivity;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.settings.SettingsActivity;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.view.NetImageView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Collections;
import java.util.List;

import org.caldanor.android.util.LogUtil;

public class SiderDefaultMenuFragment extends Fragment implements View.OnClickListener{

	private DragSortListView menuListView;
	private MenuListAdapter adapter;
	/**
	 * Shared by the adapter and both listeners; loadMenuItem replaces it, and onDrop reorders it
	 * in place.
	 */
	private List<MenuItem> items;
	private DragSortController dragSortController;
	private View loginView;
	private View favoriteView;
	private View settingView;
	private final String TAG="SiderDefaultMenuFragment";
	
	/**
	 * Filled on each refreshLoginView for a logged-in user; people stays null when PeopleManager
	 * has no record for the name.
	 */
	private String name;
	private People people;
	private PeopleManager peopleManager = new PeopleManager();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here rather than in onCreateView so that items exists before the adapter first
		// asks for its size.
		loadMenuItem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slider_default_menu, null);
		view.setBackgroundResource(Resource.getInstance().getLeftMenuBackgroundResourceId());
		
		loginView = view.findViewById(R.id.linear_login);
		loginView.setOnClickListener(this);
		favoriteView=view.findViewById(R.id.linear_favorite);
		favoriteView.setOnClickListener(this);
		settingView=view.findViewById(R.id.linear_setting);
		settingView.setOnClickListener(this);
		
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

		setMenuItemClickListener();
	}

	private void setMenuItemClickListener() {
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The click position indexes items directly, as the adapter's getItem and
				// getItemId use the same index.
				MenuItem mi = items.get(position);
				// A click on an unselected item passes that item to closeDrawers; a click on the
				// already selected item passes null and leaves the selection as it is.
				if (!mi.isSelected()) {
					mi.setSelected(true);
					// keep a single selected item
					for (MenuItem other : items) {
						if (other != mi) {
							other.setSelected(false);
						}
					}
					// The list is redrawn before the drawers close, so the new highlight shows at
					// once.
					adapter.notifyDataSetChanged();
					((DefaultHomeActivity) getActivity()).closeDrawers(mi);
					return;
				}
				((DefaultHomeActivity) getActivity()).closeDrawers(null);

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

				// Example: items A,B,C,D with from=1, to=3: the swaps give A,C,B,D then A,C,D,B,
				// so B lands at index 3 and C and D each move up one place.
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

				// The stored order is replaced whole: the old sort rows are deleted, then the full
				// current order is inserted.
				MenuManager menuManager = new MenuManager();
				menuManager.deleteMenuItemSort();
				menuManager.insertMenuItemSort(items);
				
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v==loginView){
			// The user counts as logged in only when the "checked" preference is true and the
			// stored password is not empty; that case opens UserInfoActivity with request code 2,
			// any other case LoginActivity with request code 1.
			if(UserManager.getInstance().getSharedPreferences().getBoolean("checked", false)
					&&UserManager.getInstance().getUser().getPassword().length()>0) {
				Intent intent=new Intent(getActivity(),UserInfoActivity.class);
				startActivityForResult(intent, 2);
			}else{
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent, 1);
			}
		}else if(v==favoriteView){
			Intent intent=new Intent();
			intent.setClass(getActivity(), FavoriteActivity.class);
			startActivity(intent);
		}else if(v==settingView){
			Intent intent=new Intent();
			intent.setClass(getActivity(), SettingsActivity.class);
			startActivity(intent);
		}
	}
	/*
	 * Updates the login area with the current user's name and avatar.
	 */
	public void refreshLoginView(){
		LogUtil.d(TAG, "refreshLoginView()");
		TextView loginTv=(TextView)loginView.findViewById(R.id.login_txt);
		ImageView loginIv=(ImageView)loginView.findViewById(R.id.login_img);
		LogUtil.d(TAG, "user.getName()"+UserManager.getInstance().getUser().getName());
		// The same logged-in test as in onClick decides whether the name and avatar, or the login
		// prompt, is shown.
		if(UserManager.getInstance().getSharedPreferences().getBoolean("checked", false)
				&&UserManager.getInstance().getUser().getPassword().length()>0) {
			
			
			name = UserManager.getInstance().getUser().getName();
			people = new People();
			people=peopleManager.getPeopleByName(name);

			// A user whose login reply had no head code has no avatar number stored.
			if (people!=null && !TextUtils.isEmpty(people.getFlag())) {
				String flgText  = people.getFlag(); 
				int flg = Integer.parseInt(flgText);
				LogUtil.d(TAG, "///////////////////////////////////////////////////////");
				LogUtil.d(TAG, "mingzi"+name+"\u5934\u50cf\u7f16\u53f7"+flg);
				LogUtil.d(TAG, "///////////////////////////////////////////////////////");
				
				// avatar number selects the drawable
				switch (flg) {
				case 1:
					loginIv.setImageResource(R.drawable.people1);
					break;
				case 2:
					loginIv.setImageResource(R.drawable.people2);
					break;
				case 3:
					loginIv.setImageResource(R.drawable.people3);
					break;
				case 4:
					loginIv.setImageResource(R.drawable.people4);
					break;
				case 5:
					loginIv.setImageResource(R.drawable.people5);
					break;
				case 6:
					loginIv.setImageResource(R.drawable.people6);
					break;
				case 7:
					loginIv.setImageResource(R.drawable.people7);
					break;
				case 8:
					loginIv.setImageResource(R.drawable.people8);
					break;
				case 9:
					loginIv.setImageResource(R.drawable.people9);
					break;
				case 10:
					loginIv.setImageResource(R.drawable.people10);
					break;
				case 11:
					loginIv.setImageResource(R.drawable.people11);
					break;
				case 12:
					loginIv.setImageResource(R.drawable.people12);
					break;
				case 13:
					loginIv.setImageResource(R.drawable.people13);
					break;
				case 14:
					loginIv.setImageResource(R.drawable.people14);
					break;
				case 15:
					loginIv.setImageResource(R.drawable.people15);
					break;
				case 16:
					loginIv.setImageResource(R.drawable.people16);
					break;
				case 17:
					loginIv.setImageResource(R.drawable.people17);
					break;
				case 18:
					loginIv.setImageResource(R.drawable.people18);
					break;
				case 19:
					loginIv.setImageResource(R.drawable.people19);
					break;
				case 20:
					loginIv.setImageResource(R.drawable.people20);
					break;			
				default:
					break;
				}
			}else {
				LogUtil.d(TAG, "///////////////////////////////////////////////////////");
				LogUtil.d(TAG, "\u83b7\u53d6\u4e0d\u5230p");	
				LogUtil.d(TAG, "///////////////////////////////////////////////////////");
			}
			// The name comes from UserManager, not from the People record, so it is shown even
			// when no record was found.
			loginTv.setText(UserManager.getInstance().getUser().getName());
			
		}else {
			// When no user is logged in, the prompt text and the default personal_infor image are
			// shown.
			loginTv.setText("\u70b9\u51fb\u767b\u5f55");
			loginIv.setImageResource(R.drawable.personal_infor);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the login area is up to date after returning from LoginActivity
		// or UserInfoActivity.
		refreshLoginView();
	}
	/*
	 * Reloads the menu items and refreshes the list.
	 */
	public void notifyMenuDataSetChanged(){
		// Reloading replaces the list and selects the homepage item again, dropping any other
		// selection.
		loadMenuItem();
		adapter.notifyDataSetChanged();
		
	}
	

}
