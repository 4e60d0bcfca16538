/*
 * Holds the settings screen's background drawable ID and an about-us text.
 * Resource.getSettingsResource sets only the background, so aboutUs stays null there.
 */
package com.caldanor.dangzheng.resource;

/**
 * 设置界面
 */
public class SettingsResource {
	
	private int backgroundId;
	
	/**
	 * 关于我们
	 */
	private String aboutUs;


	public int getBackgroundId() {
		return backgroundId;
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	public String getAboutUs() {
		return aboutUs;
	}

	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}

}
