/*
 * Builds the right-hand slide menu with three parts: a weather panel, an account row, and rows
 * that open search, favorites, settings or a data-clearing dialog. The weather panel is filled
 * once per view creation from the stored longitude and latitude. The account row's text and avatar
 * follow the login state. onCreate reads the coordinates before onCreateView hands them to
 * Weather. onResume redraws the account row each time the fragment comes back to the foreground,
 * so the row reflects a login or logout done in the activities it launches.
 */
package com.caldanor.dangzheng.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.favorite.FavoriteActivity;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.login.People;
import com.caldanor.dangzheng.login.PeopleManager;
import com.caldanor.dangzheng.login.UserInfoActivity;
import com.caldanor.dangzheng.resource.Resource;
import com.caldanor.dangzheng.search.SearchActivity;
import com.caldanor.dangzheng.settings.ClearData;
import com.caldanor.dangzheng.settings.SettingsActivity;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.view.CircleImageView;
import com.caldanor.dangzheng.weather.Weather;
import com.caldanor.dangzheng.weather.WeatherData;

import org.caldanor.android.util.LogUtil;

public class SiderRightMenuFragment extends Fragment implements View.OnClickListener {

	private final String TAG = "SiderRightMenuFragment";

	private ViewGroup login;
	private ViewGroup favorite;
	private ViewGroup search;
	private ViewGroup clear;
	private ViewGroup setting;
	// 经纬度
	public String longitude;
	/**
	 * Both coordinates are kept as the strings read from preferences and passed unchanged to
	 * Weather; "-1.000000" is what they hold when the keys were never saved.
	 */
	public String latitude;
	private Weather weather;
	/**
	 * The success callback overwrites all three, and they keep this value when the request fails,
	 * since onFailure does nothing.
	 */
	private String tianqizt = "未得到";
	private String wenduzt = "未得到";
	private String didianzt = "未得到";
	/**
	 * Holds the part of a weather phrase before 转, used only to choose the icon.
	 */
	private String zhuan;
	private String name;
	private People people;
	/**
	 * Looks up the stored People record by user name to find the avatar number.
	 */
	private PeopleManager peopleManager=new PeopleManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys jd and wd hold the coordinates; reading them here makes them ready before
		// onCreateView starts the weather request, which the fragment lifecycle runs afterwards.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"app_config", Context.MODE_PRIVATE);
		
		 longitude = preferences.getString("jd", "-1.000000");
		 latitude = preferences.getString("wd", "-1.000000");
	}

	/**
	 * The checks are not exclusive and run in order, so the last match wins: 雷阵雨 matches 雨 and
	 * then 雷 and ends on the thunderstorm icon. A phrase that matches none of them leaves the icon
	 * from the layout.
	 */
	public void tianqi(String tianqi, View currentView) {

		if (tianqi.indexOf("晴") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_qing);
		}
		if (tianqi.indexOf("云") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_duoyun);
		}
		if (tianqi.indexOf("阴") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_yin);
		}
		if (tianqi.indexOf("雨") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_yu);
		}
		if (tianqi.indexOf("雪") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_xue);
		}
		if (tianqi.indexOf("雷") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_leizhenyu);
		}
		// These phrases match only as whole strings, so a compound such as 雾转晴 works only because
		// the caller first cuts it down to 雾.
		if (tianqi.equals("雾霾") || tianqi.equals("霾") || tianqi.equals("大雾")
				|| tianqi.equals("雾") || tianqi.equals("沙尘") || tianqi.equals("沙尘暴")) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_wumai);
		}
		if (tianqi.equals("冰雹") || tianqi.equals("雹") || tianqi.equals("霜冻")) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_bingbao);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout attributes on the root are not applied from the
		// container.
		View view = inflater.inflate(R.layout.slider_right_menu, null);
		view.setBackgroundResource(Resource.getInstance()
				.getRightMenuBackgroundResourceId());
		// 禁止右侧阴影层的点击事件
		view.findViewById(R.id.right_menu_mask_view).setOnClickListener(null);

		login = (ViewGroup) view.findViewById(R.id.login);
		search = (ViewGroup) view.findViewById(R.id.search);
		favorite = (ViewGroup) view.findViewById(R.id.favorite);
		clear = (ViewGroup) view.findViewById(R.id.clear);
		setting = (ViewGroup) view.findViewById(R.id.setting);
		// All five rows share this fragment as listener; onClick tells them apart by comparing
		// view identity.
		login.setOnClickListener(this);
		search.setOnClickListener(this);
		favorite.setOnClickListener(this);
		clear.setOnClickListener(this);
		setting.setOnClickListener(this);

		weather = new Weather(getActivity());
		// The callback captures the local view, so it fills the views of this inflation even
		// though no field keeps the root.
		weather.getWeatherByLocal(longitude, latitude, new Weather.Callback() {
			@Override
			public void onSuccess(WeatherData data) {

				tianqizt = data.getWeather();
				LogUtil.d(TAG, "tianqi" + tianqizt);
				wenduzt = data.getTemperature();
				LogUtil.d(TAG, "wendu" + wenduzt);
				didianzt = data.getCurrentCity();

				LogUtil.d(TAG, "绘制界面2");
				// Both weather and temperature must be present; a missing city alone still reaches
				// setText.
				if (tianqizt != null && wenduzt != null) {
					// Only the icon uses the part before 转: for 小雨转多云 the icon is chosen from 小雨,
					// while the text view below shows the whole phrase.
					if (tianqizt.indexOf("转") == -1) {
						tianqi(tianqizt, view);
					} else {
						zhuan = tianqizt.substring(0, (tianqizt.indexOf("转")));
						tianqi(zhuan, view);
					}
					TextView tianqi = (TextView) view
							.findViewById(R.id.tianqitextview);
					tianqi.setText(tianqizt);

					TextView wendu = (TextView) view
							.findViewById(R.id.wendutextview);
					wendu.setText(wenduzt);

					TextView didian = (TextView) view
							.findViewById(R.id.didiantextview);
					didian.setText(didianzt);
				} else {
					LogUtil.d(TAG, "未获取到天气");
				}
			}

			// On failure the panel keeps whatever the layout shows.
			@Override
			public void onFailure() {

			}
		});

		return view;
	}

	@Override
	public void onClick(View view) {
		// A user counts as logged in only when the checked preference is true and the stored
		// password is non-empty; refreshLoginView uses the same test. Request code 2 opens the
		// profile, 1 opens login.
		if (view == login) {
			boolean checked=UserManager.getInstance().getSharedPreferences().getBoolean("checked", false);
			if (checked && UserManager.getInstance().getUser().getPassword().length()>0) {
				Intent intent = new Intent(getActivity(),
						UserInfoActivity.class);
				startActivityForResult(intent, 2);// 已登录用户点击

			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 1);// 未登录用户点击
				
			}
		} else if (view == search) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
		} else if (view == favorite) {
			Intent intent = new Intent(getActivity(), FavoriteActivity.class);
			startActivity(intent);
		} else if (view == clear) {
			ClearData clearData = new ClearData(getActivity());
			clearData.clearDataDialog();
		} else if (view == setting) {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, after onCreateView has set login, so the row
		// shows changes made in the login or profile screens.
		refreshLoginView();
	}

	public void refreshLoginView() {
		LogUtil.d(TAG, "refreshLoginView()");
		// Both views are children of the login row found in onCreateView, so this needs the view
		// to exist before it is called.
		TextView loginTv = (TextView) login.findViewById(R.id.loginTv);
		CircleImageView loginIv = (CircleImageView) login.findViewById(R.id.loginIv);
		LogUtil.d(TAG, "user.getName()" + UserManager.getInstance().getUser().getName());
		boolean checked=UserManager.getInstance().getSharedPreferences().getBoolean("checked", false);
		if (checked && UserManager.getInstance().getUser().getPassword().length()>0) {
			 // The avatar comes from the People record stored under the user's name, whose flag
			 // holds the avatar number.
			 name=UserManager.getInstance().getUser().getName();
		    people=new People();
		    people=peopleManager.getPeopleByName(name);
		    // A user whose login reply had no head code has no avatar number stored.
		    if(people!=null && !TextUtils.isEmpty(people.getFlag())){
		    
		    String flgText=people.getFlag();
			// parseInt throws if the stored flag is not numeric. Values outside 1 to 20
			// leave whatever avatar was shown before.
			int flg=Integer.parseInt(flgText);
			LogUtil.d(TAG, "///////////////////////////////////////////////////////");
			LogUtil.d(TAG, "mingzi" + name+"头像编号"+flg);
			LogUtil.d(TAG, "///////////////////////////////////////////////////////");
			// Each number from 1 to 20 maps to the drawable with the same number.
			switch(flg){
			case 1:loginIv.setImageResource(R.drawable.people1);
			    break;
			case 2:loginIv.setImageResource(R.drawable.people2);
			    break;
			case 3:loginIv.setImageResource(R.drawable.people3);
			    break;
			case 4:loginIv.setImageResource(R.drawable.people4);
			    break;
			case 5:loginIv.setImageResource(R.drawable.people5);
			    break;
			case 6:loginIv.setImageResource(R.drawable.people6);
			    break;
			case 7:loginIv.setImageResource(R.drawable.people7);
			    break;
			case 8:loginIv.setImageResource(R.drawable.people8);
			    break;
			case 9:loginIv.setImageResource(R.drawable.people9);
			    break;
			case 10:loginIv.setImageResource(R.drawable.people10);
			    break;
			case 11:loginIv.setImageResource(R.drawable.people11);
			    break;
			case 12:loginIv.setImageResource(R.drawable.people12);
			    break;
			case 13:loginIv.setImageResource(R.drawable.people13);
			    break;
			case 14:loginIv.setImageResource(R.drawable.people14);
			    break;
			case 15:loginIv.setImageResource(R.drawable.people15);
			    break;
			case 16:loginIv.setImageResource(R.drawable.people16);
			    break;
			case 17:loginIv.setImageResource(R.drawable.people17);
			    break;
			case 18:loginIv.setImageResource(R.drawable.people18);
			    break;
			case 19:loginIv.setImageResource(R.drawable.people19);
			    break;
			case 20:loginIv.setImageResource(R.drawable.people20);
			    break;
			
			}
			   
		    }
		    else{
		    	LogUtil.d(TAG, "///////////////////////////////////////////////////////");
		    	LogUtil.d(TAG, "获取不到p");
				LogUtil.d(TAG, "///////////////////////////////////////////////////////");	
		    }
		// The name is shown whether or not an avatar was found.
		loginTv.setText(UserManager.getInstance().getUser().getName());
		}
		
		
		else {
			// The logged-out state resets both text and avatar, so a previous user's picture does
			// not remain.
			loginTv.setText("点击登录");
			loginIv.setImageResource(R.drawable.user_head_bg);
		}
	}
	
}
