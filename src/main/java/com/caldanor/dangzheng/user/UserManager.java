/*
 * Keeps one shared instance holding the app context, the area code and a cached User loaded lazily
 * from the user_info preferences. setContext must come before getUser or any preferences call, and
 * it drops the cached user so the next getUser reads again.
 */
package com.caldanor.dangzheng.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户单例，用户信息保存在 SharedPreferences "user_info" 中
 */
public class UserManager {

	private static UserManager instance = new UserManager();

	private Context context;
	private String userAreaCode;
	private User user;

	public static UserManager getInstance() {
		return instance;
	}

	/**
	 * 用户从该 context 的配置中重新读出
	 */
	public void setContext(Context context) {
		this.context = context;
		user = null;
	}

	public String getUserAreaCode() {
		return userAreaCode;
	}

	public void setUserAreaCode(String userAreaCode) {
		this.userAreaCode = userAreaCode;
	}

	public SharedPreferences getSharedPreferences() {
		// Throws NullPointerException if setContext has not been called yet.
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	/**
	 * 首次调用时从配置中读出上次保存的用户
	 */
	public User getUser() {
		if (user == null) {
			SharedPreferences sp = getSharedPreferences();
			user = new User();
			user.setAccount(sp.getString("account", ""));
			user.setPassword(sp.getString("password", ""));
			user.setName(sp.getString("name", ""));
			user.setSex(sp.getString("sex", ""));
			user.setPhoneNumber(sp.getString("phoneNumber", ""));
			user.setAddress(sp.getString("address", ""));
			user.setBirthday(sp.getString("birthday", ""));
			user.setEmail(sp.getString("email", ""));
		}
		return user;
	}

	public void setUser(User user) {
		// Only replaces the cached object; nothing is written to the preferences here.
		this.user = user;
	}
}
