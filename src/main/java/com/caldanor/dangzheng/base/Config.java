/*
 * Holds string key names as interface constants; interface fields are implicitly public static
 * final, so the static modifiers change nothing.
 */
package com.caldanor.dangzheng.base;

public interface  Config {
	String WELCOME_IMAGE_NAME = "welcome_image_name";
	//是否显示引导页
	String SHOW_GUIDE_PAGE = "show_guide_page";
	String TUISONG_STATE = "tuisong_state";
    // 是否下载图片
    static String DOWNLOAD_IMAGE = "download_image";
    // webview字体大小记录
    static String WEB_VIEW_FONT_SIZE = "font_size";
    //经度和纬度
    static String JING_DU = "jd";
    static String WEI_DU = "wd";
    static String HOMEMENU_CHANGEFLAG = "Homemenuflag";
    static String LEFTMENU_CHANGEFLAG = "leftmenuflag";
}
