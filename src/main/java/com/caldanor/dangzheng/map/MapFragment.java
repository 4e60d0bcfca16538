/*
 * Shows a keyword search box, a distance spinner and a grid of quick-search icons, and opens
 * MyPoiActivity with a keyword and a range in metres. When the view is created, the grid is built
 * at once from the cached area_map rows, and the server is then asked for the current list. A
 * reply replaces the cache, but it fills the grid only if the cache was empty; a failure shows an
 * error only in that same case. The search button and the icon clicks both read the spinner's
 * current label at that moment and turn it into metres.
 */
package com.caldanor.dangzheng.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.tab.TabPageFragment;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.client.Client;
import org.caldanor.android.util.LogUtil;

public class MapFragment extends TabPageFragment {

	private View view;
	private AreaMenuManager areaMenuManager = new AreaMenuManager();
	/**
	 * Entries currently shown in the grid; reset to empty on each onCreateView, then filled from
	 * the cache or from the server reply.
	 */
	private List<AreaMenuItem> items;
	private List<AreaMenuItem> dbItems;
	private LinearLayout loadingview;
	private LinearLayout menuContainer;
	private final String TAG = "MapFragment";
	private EditText map_search_edit;
	private Button map_search_button;
	private String keywords;
	private MapsRangeSpinner spinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Static, so it is shared by every instance; initList empties it before refilling, which keeps
	 * repeated view creation from adding duplicate labels.
	 */
	public static ArrayList<String> list = new ArrayList<String>();
	private String range;
	
	public MapFragment() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.periphery_map_fragment, null);
		
		menuContainer = (LinearLayout) view.findViewById(R.id.area_map_menu_ll);  /*菜单项第一层整体容器*/
		loadingview = (LinearLayout) view.findViewById(R.id.area_view_loadingview_ll);  /*遮罩层*/
		map_search_edit = (EditText)view.findViewById(R.id.map_search_edit);    //搜索框
		map_search_button = (Button)view.findViewById(R.id.map_search_button);  //搜索按钮
		map_search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_poi();
			}
		});
		
		// Must run before setList and the adapter so the spinner starts with all six labels.
		initList();                                        //初始化距离下拉框
	    spinner = (MapsRangeSpinner)view.findViewById(R.id.map_spinner);  //距离下拉框
	    spinner.setContext(getActivity());
	    spinner.setList(list);
        adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, list);
        spinner.setAdapter(adapter);

		map_search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Passes the whole current text to the spinner after every edit, not just the
				// changed part.
				spinner.setKeywords(map_search_edit.getText().toString());
			}
		});

		items = new ArrayList<AreaMenuItem>();
		dbItems = areaMenuManager.getAreaMenuItem();
		// With an empty cache, the loading mask stays up until the server answers. With cached
		// rows, the grid shows them at once, and the request then only refreshes the cache for the
		// next visit.
		if(dbItems == null || dbItems.size() == 0) {
			loadingview.setVisibility(View.VISIBLE);
			menuContainer.setVisibility(View.GONE);
			updateAreaMenuItem();
		}else {
			items = dbItems;
			initMenuContainer();
			updateAreaMenuItem();
		}
		
		return view;
	}
	
	/**
	 * 根据关键字和距离范围(单位米)跳转到新的界面显示搜索结果
	 */
	public void search_poi(){
		
		keywords = map_search_edit.getText().toString();
		// Turns the label into metres by replacing "km" with "000", so "5km" becomes "5000" and
		// "50km" becomes "50000". This holds only because every label in initList is a whole
		// number of kilometres.
		range = spinner.getSelectedItem().toString().replace("km", "000");
		
		if((keywords)!= null&& (keywords.length())!= 0){
			Intent intent = new Intent(getActivity(), MyPoiActivity.class);
			intent.putExtra("context", keywords);
			intent.putExtra("range", range);
			startActivity(intent);
			
		} else {
			// An empty box shows this hint and starts no search.
			Toast.makeText(getActivity(), "请输入搜索关键字，或者点击图标快捷搜索", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * description :这里定义距离下拉框内容
	 * 
	 */
	public void initList(){
		// removeAll with the list itself as argument removes every element.
		list.removeAll(list);
		list.add("1km");
		list.add("2km");
		list.add("5km");
		list.add("10km");
		list.add("20km");
		list.add("50km");
	}
	
	/**
	 * description :这里是动态生成快捷搜索图标和名称
	 * 
	 */
	private void initMenuContainer(){
		// These views live across loop iterations. An index where i % 3 == 0 inflates a new row
		// and fills its first slot, and the next two indices fill that row's second and third
		// slots. With 7 items, rows start at indices 0, 3 and 6, so the last row has only its
		// first slot filled.
		NetImageView menuImage1 = null,menuImage2 = null,menuImage3 = null;
		TextView menuName1 = null,menuName2 = null,menuName3 = null;
		RelativeLayout menuLayout1 = null,menuLayout2 = null,menuLayout3 = null;
	
		for(int i = 0; i<items.size(); i++) {
			final AreaMenuItem item = items.get(i);
			
			if(i % 3 == 0) {
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.periphery_map_grid_view_item_zaker, null); /*菜单项第二层容器*/
				menuImage1 = (NetImageView)v.findViewById(R.id.menu_image_ic_1);												 /*菜单项图标第一个*/
				menuImage2 = (NetImageView)v.findViewById(R.id.menu_image_ic_2);												 /*菜单项图标第二个*/
				menuImage3 = (NetImageView)v.findViewById(R.id.menu_image_ic_3);												 /*菜单项图标第三个*/
				menuName1 = (TextView)v.findViewById(R.id.menu_text_name_1);													 /*菜单项图标名称第一个*/
				menuName2 = (TextView)v.findViewById(R.id.menu_text_name_2);													 /*菜单项图标名称第二个*/
				menuName3 = (TextView)v.findViewById(R.id.menu_text_name_3);													 /*菜单项图标名称第三个*/
				menuLayout1 = (RelativeLayout)v.findViewById(R.id.home_menu_horizontal_rl_1);									 /*第一个图标和名称*/
				menuLayout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
				});
				menuLayout2 = (RelativeLayout)v.findViewById(R.id.home_menu_horizontal_rl_2);									 /*第二个图标和名称*/
				menuLayout3 = (RelativeLayout)v.findViewById(R.id.home_menu_horizontal_rl_3);									 /*第三个图标和名称*/
				
				menuContainer.addView(v);
				// The default news image stays as background while the icon at the URL loads.
				menuImage1.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
				menuImage1.setImageUrl(item.getImg_url(), 60);
				LogUtil.d(TAG, item.getImg_url());
				menuName1.setText(item.getName());
			}
			
			else if(i % 3 == 1) {
				// This slot belongs to the row inflated one index earlier, so menuLayout2 is
				// already assigned whenever i % 3 == 1.
				menuLayout2.setVisibility(View.VISIBLE);
				menuImage2.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
				menuImage2.setImageUrl(item.getImg_url(), 60);
				LogUtil.d(TAG, item.getImg_url());
				menuName2.setText(item.getName());
				menuLayout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
				});
			}
			
			else if(i % 3 == 2) {
				menuLayout3.setVisibility(View.VISIBLE);
				menuImage3.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
				menuImage3.setImageUrl(item.getImg_url(), 60);
				LogUtil.d(TAG, item.getImg_url());
				menuName3.setText(item.getName());
				menuLayout3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuClick(v, item);
					}
				});
			}
		}
	}
	

	/**
	 * description :这里是点击某个快捷搜索后跳转到后续界面
	 * 
	 */
	private void onMenuClick(View v, AreaMenuItem item) {
		Intent intent = new Intent(getActivity(), MyPoiActivity.class);

		// Uses the same km-to-metres conversion as search_poi, with the selection at click time.
		range = spinner.getSelectedItem().toString().replace("km", "000");
		intent.putExtra("range", range);
		// The icon's name is sent as the search keyword.
		intent.putExtra("context", item.getName());
		startActivity(intent);
	}
	
	/**
	 * description :更新快捷搜索列表
	 * 
	 */
	private void updateAreaMenuItem() {
		LogUtil.d(TAG, "updateAreaMenuItem()");
		Client client = Client.getInstance();
		client.loadRemoteServerData("phoneClient/nearby_findNearbyKeywords.do", new Client.Callback() {

			@Override
			public void onSuccess(Object responseData) {
				LogUtil.d(TAG, "responseData=" + responseData.toString());
				// The callback treats the reply as a List<AreaMenuItem>; any other type would fail
				// at this cast or in the loop that reads it.
				List<AreaMenuItem> responseItems = (List<AreaMenuItem>) responseData;
				// The delete and the insert each take the lock on their own, so a read that runs
				// between them sees an empty table.
				areaMenuManager.deleteAllColumn();                        //删除之前数据库数据
				areaMenuManager.insertColumns(responseItems);             //插入新的数据
			
				// The menu is built from the response only when nothing came from the cache and
				// the screen is still there. Otherwise the new list appears on the next onCreateView.
				if((items == null || items.size() == 0) && getActivity() != null) {
					items = responseItems;
					loadingview.setVisibility(View.GONE);
					menuContainer.setVisibility(View.VISIBLE);
					initMenuContainer();
				}
			}

			@Override
			public void onFailure(String errorCode) {
				LogUtil.d(TAG, "获取失败，失败代码==" + errorCode);
				// With nothing from the cache, the loading mask gives way to the error message.
				if((items == null || items.size() == 0) && getActivity() != null) {
					loadingview.setVisibility(View.GONE);
					new ResponseError(getActivity()).showResponseError(errorCode);
				}
			}	
		}, this.getColumn().getId());
	}
}
