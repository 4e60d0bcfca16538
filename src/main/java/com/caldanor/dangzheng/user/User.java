/*
 * Holds the signed-in user's profile fields. Each getter passes through orEmpty, so a field that
 * was never set or was set to null reads as an empty string, while the stored field itself stays
 * null.
 */
package com.caldanor.dangzheng.user;

/**
 * 登录用户信息，未登录时各项为空字符串
 */
public class User {

	private String account;
	private String password;
	private String name;
	private String sex;
	private String phoneNumber;
	private String address;
	private String birthday;
	private String email;

	/**
	 * Maps null to "" and returns any other value, including an empty one, unchanged.
	 */
	private static String orEmpty(String v) {
		return v == null ? "" : v;
	}

	public String getAccount() { return orEmpty(account); }
	public void setAccount(String account) { this.account = account; }
	public String getPassword() { return orEmpty(password); }
	public void setPassword(String password) { this.password = password; }
	public String getName() { return orEmpty(name); }
	public void setName(String name) { this.name = name; }
	public String getSex() { return orEmpty(sex); }
	public void setSex(String sex) { this.sex = sex; }
	public String getPhoneNumber() { return orEmpty(phoneNumber); }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getAddress() { return orEmpty(address); }
	public void setAddress(String address) { this.address = address; }
	public String getBirthday() { return orEmpty(birthday); }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public String getEmail() { return orEmpty(email); }
	public void setEmail(String email) { this.email = email; }
}
