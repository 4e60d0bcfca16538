/*
 * Supplies per-deployment resource IDs and strings through one process-wide instance of a concrete
 * subclass, chosen by class name when init runs. Callers go through getInstance, so init must run
 * first; until then getInstance returns null, and calls such as those in SearchActivity.onCreate
 * would fail. The concrete methods return red-themed default drawables and build fresh holder
 * objects (login, indicator, settings, media) on each call. The abstract methods make each
 * subclass supply the app name, map key, area code, action bar drawable and logo.
 */
package com.caldanor.dangzheng.resource;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.media.MediaResource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 每个地方的资源都不一样，通过设置该类实现适配
 */
public abstract class Resource {
	
	private static Resource instance;
	

	/**
	 * Loads the named class and creates it through its public no-argument constructor. Any checked
	 * reflection failure is only printed, which leaves the previous instance in place (null if
	 * there was none). A class that is not a Resource subclass throws ClassCastException out of
	 * this method.
	 */
	public static  void init(String packagePath) {
		try {
			Class clazz = Class.forName(packagePath);
			Constructor constructor = clazz.getConstructor();
			constructor.setAccessible(true);
			instance = (Resource) constructor.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
	

	
	public static Resource getInstance() {
		return instance;
	}
	
	public int getTopDefaultImageId() {
		return R.drawable.top_default_image;
	}
	
	/**
	 * 新闻默认图片
	 * @return
	 */
	public int getNewsDefaultImageId() {
		return R.drawable.news_default_image;
	}
	
	
	/**
	 * The background comes from getRightMenuBackgroundResourceId, so it is 0 unless a subclass
	 * overrides that method.
	 */
	public SettingsResource getSettingsResource() {
		SettingsResource sr = new SettingsResource();
		sr.setBackgroundId(getRightMenuBackgroundResourceId());
		return sr;
	}
	
	public int getButtonBackgroundResourceId() {
		return R.drawable.button_bg_red;
	}
	
	public LoginResource getLoginResource()  {
		LoginResource lr = new LoginResource();
		lr.setLoginBtBg(R.drawable.button_bg_red);
		lr.setLoginCheckboxChecked(R.drawable.checkbox_select);
		lr.setLoginCheckboxUnChecked(R.drawable.checkbox_unselect);
		return lr;
	}
	
	/**
	 * 栏目添加提示(dialog标示)
	 */
	public int  getColumnEditImageViewBackgroundResourceId() {
		return R.drawable.column_add;
	}
	
	public IndicatorDotResource getIndicatorDotResource() {
		IndicatorDotResource idr = new IndicatorDotResource();
		idr.setSelectedIndicatorDotResourceId(R.drawable.indicator_selected_red);
		idr.setUnSelectedIndicatorDotResourceId(R.drawable.indicator_unselected_red);
		return idr;
	}
	

	/**
	 * APP名称 
	 * @return
	 */
	public abstract String getAppName();
	
	/**
	 * 百度MapAK, 百度地图需要该值
	 */
	public abstract String getBaiduMapAk();
	
	/**
	 * app默认应该切换的区域编码,默认加载该区域
	 */
	public abstract String getUserAreaCode();
	
	
	public abstract int getActionBarBackgroundDrawableId();
	
	public abstract int getAppLogoImageId();

	public int getHomeLogoImageId() {
		return getAppLogoImageId();
	}
	public  int getRightMenuBackgroundResourceId() {
		return 0;
	}
	
	public  int getLeftMenuBackgroundResourceId() {
		return 0;
	}
	
	public MediaResource getMediaResource() {
		MediaResource mediaResource = new MediaResource();
		mediaResource.setPictureBottomBg(R.drawable.tab_indicator_ab_tab_red);
		String[] paikeTitles = new String[]{"拍客播客", "我的拍客播客"};
		mediaResource.setPaiKeBoKeFragmentTitles(paikeTitles);
		
		String[] sheQingMinYiTitles= new String[]{"社情民意", "我的社情民意"};
		mediaResource.setSheQingMinYiFragmentTitles(sheQingMinYiTitles);
		
		return mediaResource;
		
	}
	
}
