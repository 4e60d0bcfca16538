/*
 * Carries the drawable IDs for the login button background and for the agreement checkbox in its
 * checked and unchecked states. Resource.getLoginResource builds one per call and sets all three
 * through the setters.
 */
package com.caldanor.dangzheng.resource;

public class LoginResource {
	
	/**
	 * 登录按钮背景
	 */
	private int loginBtBg;
	
	
	/**
	 * 是否同意协议未选中背景
	 */
	private int loginCheckboxUnChecked;
	
	/**
	 * 是否同意协议选中背景
	 */
	private int loginCheckboxChecked;

	public int getLoginBtBg() {
		return loginBtBg;
	}

	public void setLoginBtBg(int loginBtBg) {
		this.loginBtBg = loginBtBg;
	}

	public int getLoginCheckboxUnChecked() {
		return loginCheckboxUnChecked;
	}

	public void setLoginCheckboxUnChecked(int loginCheckboxUnChecked) {
		this.loginCheckboxUnChecked = loginCheckboxUnChecked;
	}

	public int getLoginCheckboxChecked() {
		return loginCheckboxChecked;
	}

	public void setLoginCheckboxChecked(int loginCheckboxChecked) {
		this.loginCheckboxChecked = loginCheckboxChecked;
	}

	
}
