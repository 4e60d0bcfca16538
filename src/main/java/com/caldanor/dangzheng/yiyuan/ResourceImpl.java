/*
 * Supplies this app's branding values to the shared Resource base. These are a display name, an
 * area code, a map key, and drawable ids for the logo, the action bar, both side menus and the
 * home logo.
 */
package com.caldanor.dangzheng.yiyuan;

import com.caldanor.dangzheng.resource.Resource;

public class ResourceImpl extends Resource {

	@Override
	public String getAppName() {
		return "沂源红";
	}

	@Override
	public String getUserAreaCode() {
		return "370323";
	}

	@Override
	public String getBaiduMapAk() {
		return "YOUR_BAIDU_MAP_AK";
	}

	@Override
	public int getAppLogoImageId() {
		return R.drawable.logo;
	}

	@Override
	public int getActionBarBackgroundDrawableId() {
		return R.drawable.ab_solid_;
	}

	@Override
	public int getLeftMenuBackgroundResourceId() {
		return R.drawable.menu_background;
	}

	@Override
	public int getRightMenuBackgroundResourceId() {
		// The right menu uses the same drawable as the left menu.
		return R.drawable.menu_background;
	}
	
	@Override
	public int getHomeLogoImageId(){
		return R.drawable.list;
	}
}
