/*
 * Maps a column type code to a new tab page fragment through one shared factory chosen at startup.
 * init loads the named class by reflection and stores it as the instance, so a subclass can take
 * over createColumnFragment. getInstance returns null until init succeeds. Codes with no branch
 * fall back to DefaultFragment.
 */
package com.caldanor.dangzheng.tab;

import com.caldanor.dangzheng.forum.DefaultFragment;
import com.caldanor.dangzheng.forum.ForumFragment;
import com.caldanor.dangzheng.map.MapFragment;
import com.caldanor.dangzheng.media.MyPictureFragment;
import com.caldanor.dangzheng.media.PictureFragment;
import com.caldanor.dangzheng.news.NewsFragment;
import com.caldanor.dangzheng.notice.NoticeFragment;
import com.caldanor.dangzheng.wangshi.WangShiFragment;
import com.caldanor.dangzheng.webview.WebViewFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ColumnFragmentFactory {

	public static final String NEWS_FRAGMENT = "0";
	public static final String WEBVIEW_FRAGMENT = "1";
	public static final String FORUM_FRAGMENT = "2";
	public static final String MY_FORUM_FRAGMENT = "3";
	public static final String NOTICE_FRAGMENT = "4";
	public static final String MAP_FRAGMENT = "5";
	public static final String COMMENT_NEWS_FRAGMENT = "6";
	public static final String PICTURE_FRAGMENT = "7";
	public static final String MY_PICTURE_FRAGMENT = "8";
	public static final String WANGSHI_FRAGMENT = "168";
	
	private static ColumnFragmentFactory instance;
	
	/**
	 * packagePath must name a class with a public no-argument constructor. Checked failures are
	 * printed and leave instance as it was. A class that is not a ColumnFragmentFactory makes the
	 * cast throw ClassCastException, which is not caught here.
	 */
	public static void init(String packagePath) {
		try {
			Class<?> clazz= Class.forName(packagePath);
			Constructor<?> constructor = clazz.getConstructor();
			constructor.setAccessible(true);
			instance = (ColumnFragmentFactory) constructor.newInstance();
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
	
	public static ColumnFragmentFactory getInstance() {
		return instance;
	}
	
	/**
	 * columnType must be non-null, and each call builds a new fragment. MY_FORUM_FRAGMENT and
	 * COMMENT_NEWS_FRAGMENT have no branch here, so they, like any unknown code, yield
	 * DefaultFragment; for example "3" gives DefaultFragment.
	 */
	public TabPageFragment createColumnFragment(String columnType) {
		TabPageFragment fragment = null;
		
		if(columnType.equals(NEWS_FRAGMENT)) {
			fragment = new NewsFragment();
		} else if (columnType.equals(WEBVIEW_FRAGMENT)) {
			fragment = new WebViewFragment();
		} else if (columnType.equals(FORUM_FRAGMENT)) {
			fragment = new ForumFragment();
		} else if (columnType.equals(NOTICE_FRAGMENT)) {
			fragment = new NoticeFragment();
		} else if (columnType.equals(MAP_FRAGMENT)) {
			fragment = new MapFragment();
		} else if (columnType.equals(WANGSHI_FRAGMENT)) {
			fragment = new WangShiFragment();
		} else if (columnType.equals(PICTURE_FRAGMENT)) {
			fragment = new PictureFragment();
		} else if(columnType.equals(MY_PICTURE_FRAGMENT)) {
			fragment = new MyPictureFragment();
		} else {
			fragment = new DefaultFragment();
		}
		return fragment;
	}

}
