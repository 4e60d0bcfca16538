/*
 * Runs the splash screen: it starts a one-shot location fix, refreshes the stored menu from the
 * server, and shows welcome pages from stored files or from subclass resources in an
 * auto-scrolling pager. onCreate picks the image source, which fills imageViews and pageIndicator
 * before showWelcomeImages binds them to the pager. Leaving happens from the skip button, from a
 * delayed handler message after the last page is selected, or at once when only the default
 * background exists. startToMainActivity decides between the guide screen and the home screen.
 */
package com.caldanor.dangzheng.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.guide.GuideActivity;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuItem;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.notification.NotificationXml;
import com.caldanor.dangzheng.view.AutoScrollViewPager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.caldanor.dangzheng.base.BaseActivity;
import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.client.Client;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public abstract class WelcomeActivity extends BaseActivity {

	private TextView skipButton;
	private AutoScrollViewPager viewPager;

	private LinearLayout pageIndicator;
	private View[] imageViews;
	private int[] imageResIds;
	/**
	 * Milliseconds each page stays before the pager auto-advances; it is also the wait before
	 * leaving when there is one stored image.
	 */
	protected int stopTime = 1500;
	/**
	 * Scroll duration factor passed to the pager, so page transitions animate this many times
	 * slower than the pager's default.
	 */
	protected int durationTime = 8;

	private SharedPreferences preferences;
	private MyHandler handler;
	private final String TAG = "WelcomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The skip button is looked up and wired before super.onCreate, which therefore runs with
		// the layout already set.
		setContentView(R.layout.activity_welcome);
		preferences = getSharedPreferences("app_config",
				Context.MODE_PRIVATE);

		startLocation();

		skipButton = (TextView) findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "立即体验");
				startToMainActivity();
				finish();
			}
		});

		super.onCreate(savedInstanceState);

		initImages();

		updateMenuItem();
	}

	private void showWelcomeImages() {

		// The first indicator shows the page number "1" in place of a dot, matching what
		// onPageSelected does for the selected page.
		View v = pageIndicator.getChildAt(0);
		v.findViewById(R.id.page_indicator_dot_iv).setVisibility(View.GONE);
		TextView pageTextView = (TextView) v
				.findViewById(R.id.page_indicator_tv);
		pageTextView.setVisibility(View.VISIBLE);
		pageTextView.setText("1");

		viewPager = (AutoScrollViewPager) findViewById(R.id.welcome_viewpager);
		viewPager.setAdapter(new WelcomePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setInterval(stopTime);
		viewPager.setScrollDurationFactor(durationTime);
		viewPager.setCycle(false);
		viewPager.startAutoScroll();

		// With one page no page change ever fires, so leaving must be triggered here. imageResIds
		// is set only by loadDefaultImages, so a single stored file always takes the delayed path.
		if (imageViews.length == 1) {

			// 只有默认背景图时直接进入APP，否则停留 stopTime 后进入
			if (imageResIds != null && imageResIds.length == 1
					&& imageResIds[0] == R.drawable.welcome_bg) {
				startToMainActivity();
				finish();
			} else {
				handler = new MyHandler();
				// The message code is not read by MyHandler; any message it receives leads to
				// startToMainActivity.
				handler.sendMessageDelayed(handler.obtainMessage(999),
						this.stopTime);
			}

			pageIndicator.setVisibility(View.GONE);
			skipButton.setVisibility(View.GONE);
		}

	}

	private void startToMainActivity() {

		// The flag defaults to true, so on the very first run the guide screen is shown and the
		// flag is written back as false.
		boolean showGuidePage = preferences.getBoolean("show_guide_page", true);

		if (showGuidePage) {
			SharedPreferences.Editor e = preferences.edit();
			// Both menu flags are reset to 0 on first launch, which lets updateMenuItem rebuild
			// the sort order and home columns from the server data.
			e.putInt("leftmenuflag", 0);
			e.putInt("Homemenuflag", 0);
			// 第一次进APP 显示引导页面后，把true改成false
			e.putBoolean("show_guide_page", false);
			// commit writes synchronously, so the flag is stored before the next activity starts.
			e.commit();

			Intent intent = new Intent(this, GuideActivity.class);
			// The guide screen is given the home activity class so it can go on to the home screen
			// afterwards.
			intent.putExtra("home_activity", getHomeActivity());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, getHomeActivity());
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	private void initImages() {
		String path = DeviceParamters.getInstance().getDataFolder()
				+ "welcome";
		File imageFolder = new File(path);
		if (!imageFolder.exists()) {
			// A missing folder means no images have been stored yet, so the subclass defaults are
			// used.
			imageFolder.mkdirs();
			loadDefaultImages();
			showWelcomeImages();
		} else {
			File[] imageFiles = imageFolder.listFiles();

			// 只保留名称记录在配置中的图片文件
			ArrayList<File> recordedFiles=new ArrayList<File>();
			String recordedNames=preferences.getString("welcome_image_name",null);
			LogUtil.d("kkk", "记录图片名称为："+recordedNames);
			if (recordedNames != null) {
				
				// A file is added once for each matching name; with a record of "a.jpg,b.jpg" and
				// files a.jpg and c.jpg, only a.jpg is kept.
				String[] names=recordedNames.split(",");
				for (File file : imageFiles) {
					for(int i=0;i<names.length;i++){
						if (file.getName().equals(names[i])) {
							recordedFiles.add(file);
						}
					}
				}
				
			}
			File[] recordedImages = recordedFiles.toArray(new File[recordedFiles.size()]);

			// 有已记录的本地图片则显示，否则显示默认图片
			if (recordedImages != null && recordedImages.length != 0) {
				if (recordedImages.length == 1) {
					loadLocalImages(recordedImages);
					showWelcomeImages();
				    
				} else {
					loadLocalImages(recordedImages);
					showWelcomeImages();
				}
			} else {
				loadDefaultImages();
				showWelcomeImages();
			}
		}

	}

	private void loadLocalImages(File[] imageFiles) {

		if (imageFiles.length > 1) {
			Arrays.sort(imageFiles, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Orders files by the first character of the name only: "2x.jpg" comes after
					// "1z.jpg", while "1a.jpg" and "1b.jpg" compare equal and keep no guaranteed
					// order.
					return lhs.getName().charAt(0) - rhs.getName().charAt(0);
				}
			});
			
			// 打印排序结果
			
			for (File file : imageFiles) {
				LogUtil.d(TAG, file.getName());
			}

		}
		imageViews = new View[imageFiles.length];
		LayoutInflater inflater = LayoutInflater.from(this);
		pageIndicator = (LinearLayout) findViewById(R.id.welcome_pager_indicator);
		for (int i = 0; i < imageViews.length; i++) {
			RelativeLayout page = (RelativeLayout) inflater.inflate(
					R.layout.image_page, null);
			imageViews[i] = page;
			ImageView iv = (ImageView) page.findViewById(R.id.image_page_view);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Uri fileUri = null;
			try {
				fileUri = Uri.fromFile(imageFiles[i]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// This first pass reads only the image bounds into options and allocates no bitmap.
			BitmapFactory.decodeFile(fileUri.getPath(), options);
			options.inJustDecodeBounds = false;
			// A sample size of 2 halves each dimension, so a 1080x1920 file decodes to 540x960, a
			// quarter of the pixels.
			options.inSampleSize = 2;

			Bitmap bmp = BitmapFactory.decodeFile(fileUri.getPath(),
					options);
			iv.setImageBitmap(bmp);

			View indicatorView = inflater.inflate(R.layout.page_indicator_view, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// One indicator view is added per page, so indicator child i corresponds to pager page
			// i.
			pageIndicator.addView(indicatorView, lp);
		}
	}

	private void loadDefaultImages() {
		imageResIds = getWelcomeImageResIds();
		imageViews = new View[imageResIds.length];
		LayoutInflater inflater = LayoutInflater.from(this);
		pageIndicator = (LinearLayout) findViewById(R.id.welcome_pager_indicator);
		for (int i = 0; i < imageResIds.length; i++) {
			RelativeLayout page = (RelativeLayout) inflater.inflate(
					R.layout.image_page, null);
			imageViews[i] = page;
			ImageView iv = (ImageView) page.findViewById(R.id.image_page_view);
			iv.setBackgroundResource(imageResIds[i]);

			View indicatorView = inflater.inflate(R.layout.page_indicator_view, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			pageIndicator.addView(indicatorView, lp);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops auto-scrolling while hidden; onResume restarts it.
		viewPager.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewPager.startAutoScroll();
	}

	private void updateMenuItem() {
		Client client = Client.getInstance();
		final MenuManager manager = new MenuManager();
		// Columns are read before the request, so the empty check below refers to the state before
		// this refresh.
		final List<Column> columns = manager.getHomeColumns();
		client.loadRemoteServerData("phoneClient/gj_findLmListV2.do",
				new Client.Callback() {
					@Override
					public void onSuccess(Object responseData) {
						@SuppressWarnings("unchecked")
						List<MenuItem> items = (List<MenuItem>) responseData;
						// The success path replaces all stored menu items and columns with the
						// server list; failure leaves the stored menu unchanged.
						manager.deleteAllMenuItems();
						manager.deleteAllColumn();
						manager.insertMenuItems(items);
						// 分类菜单
						if (preferences.getInt("leftmenuflag", 0) == 0) {
							manager.deleteMenuItemSort();
						}
						for (MenuItem item : items) {

							// Home columns are rewritten only for the "homepage" item, and only
							// when none were stored before or Homemenuflag is still 0.
							if ("homepage".equals(item.getId())
									&& (columns.isEmpty() || preferences.getInt(
											"Homemenuflag", 0) == 0)) {
								LogUtil.d("Initialization", "empty");
								manager.deleteHomeColumn();
								manager.insertHomeColumns(item.getColumns());
							}

							manager.insertColumns(item.getColumns());
						}

					}

					@Override
					public void onFailure(String errorCode) {

					}
				});

	}

	private void updateDeviceInfor(String latitude, String longitude) {
		PackageManager pm = this.getPackageManager();
		String versionCode = "";
		String versionName = "";
		String packageName = "";

		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				versionCode = pi.versionCode + "";
				versionName = pi.versionName + "";
				packageName = pi.packageName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		NotificationXml notificationXml = new NotificationXml();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Height comes first, so a 1080-wide, 1920-tall screen gives "1920x1080".
		String deviceResolution = metrics.heightPixels + "x"
				+ metrics.widthPixels;
		String data = notificationXml.generateDeviceInfoRequestXml(packageName,
				versionCode, versionName, deviceResolution, longitude, latitude);
		LogUtil.d(TAG, data);
		HttpClient httpClient = new HttpClient();
		// The device report is sent with a null callback.
		httpClient.sendRequest(ServerAddress.getInstance().bind(
				"phoneClient/com_deviceAdd.do"), data, null);

	}

	private LocationClient mLocClient;
	private MyLocationListenner myListener;

	private void startLocation() {
		mLocClient = new LocationClient(this); // 声明LocationClient类
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);

		// Location results arrive in MyLocationListenner, which stops the client after the first
		// non-null fix.
		mLocClient.start();

	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			LogUtil.d(TAG, "百度地图定位返回的location:" + location);
			if (location != null) {

				// The pattern keeps six decimals and needs no integer digit: 39.9 becomes
				// "39.900000" and 0.5 becomes ".500000".
				DecimalFormat df = new DecimalFormat("#.000000");
				Double latitude = location.getLatitude();
				Double longitude = location.getLongitude();
				String latitudeText = df.format(latitude);
				String longitudeText = df.format(longitude);

				LogUtil.d(TAG, location.getAddrStr() + " "
						+ location.getCity() + " " + location.getCityCode());
				SharedPreferences.Editor e = preferences.edit();
				// Longitude is stored under "jd" and latitude under "wd".
				e.putString("jd", longitudeText);
				e.putString("wd", latitudeText);
				e.commit();

				LogUtil.d(TAG, "wd " + latitudeText + " jd" + longitudeText);
				updateDeviceInfor(latitudeText, longitudeText);
				// Stopping here limits the device report to one send per started location request.
				mLocClient.stop();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Pages are the views built in advance in imageViews; the pager adds and removes them but
	 * never creates them.
	 */
	private class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public void destroyItem(ViewGroup v, int position, Object object) {
			v.removeView(imageViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup v, int position) {
			v.addView(imageViews[position]);
			return imageViews[position];
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Shows the number on the selected indicator and dots on the rest; for position 2, child 2
		 * reads "3".
		 */
		@Override
		public void onPageSelected(int position) {
			int size = pageIndicator.getChildCount();
			for (int i = 0; i < size; i++) {
				View v = pageIndicator.getChildAt(i);
				ImageView iv = (ImageView) v
						.findViewById(R.id.page_indicator_dot_iv);
				TextView pageTextView = (TextView) v
						.findViewById(R.id.page_indicator_tv);

				if (i == position) {
					iv.setVisibility(View.GONE);
					pageTextView.setVisibility(View.VISIBLE);
					pageTextView.setText(String.valueOf(i + 1));
				} else {
					iv.setVisibility(View.VISIBLE);
					pageTextView.setVisibility(View.GONE);
				}
			}

			// Each arrival on the last page queues another leave message after 2000 ms; MyHandler
			// ignores messages once the activity is finishing.
			if (viewPager.getCurrentItem() == imageViews.length - 1) {
				MyHandler handler = new MyHandler();
				handler.sendMessageDelayed(handler.obtainMessage(999), 2000);
			}
		}
	}

	/**
	 * Leaves the splash screen when any message arrives. The isFinishing check stops a second
	 * navigation when the skip button or an earlier message has already finished the activity.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				startToMainActivity();
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location client in case no fix arrived before the activity was destroyed.
		mLocClient.stop();
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
	}

	/**
	 * The activity opened after the splash screen, either directly or through the guide screen.
	 */
	protected abstract Class<?> getHomeActivity();

	/**
	 * Drawable resources shown when no recorded images are stored; one page and one indicator are
	 * built per entry.
	 */
	protected abstract int[] getWelcomeImageResIds();

}
