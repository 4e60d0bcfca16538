/*
 * Central string constants: the download site root, default menu and column ids, and relative
 * server request paths grouped in two nested classes.
 */
package com.caldanor.dangzheng.base;

public class Constants {

	/**
	 * An absolute root, unlike the relative paths below, which are joined to the configurable
	 * server base address.
	 */
	public static final String appURL="http://dl.news-app.example";

	/**
	 * 在加载完菜单后，默认加载的栏目ID
	 */
	public static final String FIRST_HOME_MENU_ITEM_ID = "homepage";
	public static final String DEFAULT_COLUMN_ID = "head01234abcdefghijklml56789line";

	/**
	 * Relative paths with no leading slash, joined to the base address by callers such as the
	 * crash handler's ServerAddress.bind call. REGISTER_URL and SAVE_EXCEPTION_URL are not final,
	 * so any code can reassign them at runtime. A crash report goes to whatever SAVE_EXCEPTION_URL
	 * holds at that moment.
	 */
	public static class HttpUrl {
		// 登陆
		public static final String LOGIN_URL = "phoneClient/com_login.do";
		/**
		 * Kept as a String so the leading zero survives; parsed as a number it would become 98.
		 */
		public static final String appStoreID = "098";
		// 注册
		public static String REGISTER_URL = "phoneClient/com_registerUserInfo.do";

		// 设备信息更新
		public static final String UPDATE_DEVICE_INFOR_URL = "phoneClient/com_deviceAdd.do";

		// 版本信息更新
		public static final String LOAD_UPDATE_LASTVERSION = "phoneClient/com_findLastVersion.do";

		// 更新菜单
		public static final String UPDATE_MENU_URL = "phoneClient/gj_findLmList.do";
		// 加载首页顶部滚动信息
		public static final String HOME_TOP_SCROLL_URL = "phoneClient/gj_findImgList.do";
		// 最新新闻列表
		public static final String NEWS_URL = "phoneClient/gj_findGjList.do";
		// 新闻评论
		public static final String NEWS_REPLY_URL = "phoneClient/gj_upPlGj.do";
		// 加载评论列表
		public static final String REPLY_LIST_NEWS_URL = "phoneClient/gj_plGjList.do";
		// 顶或踩操作
		public static final String USER_OPERATION_URL = "phoneClient/gj_dingORcai.do";
		// 加载欢迎图
		public static final String WELCOME_IMAGE_URL = "phoneClient/gj_findQidyList.do";

		// 信息检索接口
		public static final String GJJS_URL = "phoneClient/gj_queryGj.do";
		// 发表拍客
		public static final String UP_PAI_KE_URL = "phoneClient/piker_upPiker.do";
		// 上传拍客文件
		public static final String UPLOAD_PAI_KE_URL = "phoneClient/piker_upFile.do";
		// 更新拍客列表
		public static final String PAI_KE_LIST_UPDATE_URL = "phoneClient/piker_findAllPikerList.do";
		// 更新我的拍客列表
		public static final String MY_PAI_KE_LIST_UPDATE_URL = "phoneClient/piker_findMyPikerList.do";
		// 删除我发表的拍客
		public static final String MY_PAI_KE_DELETE_URL = "phoneClient/piker_delPiker.do";

		// 我要发言
		public static final String FORUM_SEND_URL = "phoneClient/sqmy_upSqmy.do";
		// 协商民意回复
		public static final String FORUM_REPLY_URL = "phoneClient/sqmy_reSqmy.do";
		// 删除用户协商民意
		public static final String FORUM_DELETE_URL = "phoneClient/sqmy_delSqmy.do";
		// 获取所有协商民意列表
		public static final String FORUM_FIND_ALL_URL = "phoneClient/sqmy_findAllSqmyList.do";
		// 获取我的协商民意列表
		public static final String FORUM_FIND_MY_URL = "phoneClient/sqmy_findMySqmyList.do";
		// 文件上传接口
		public static final String FORUM_UPLOAD_FILE_URL = "phoneClient/sqmy_upFile.do";
		// 应用保存异常接口
		public static String SAVE_EXCEPTION_URL = "phoneClient/com_saveClientException.do";
	}

	/**
	 * The forms are mixed here. THEME_NEWS_URL, LOAD_SEARCH_RESULT_URL, LOAD_MESSAGE_URL and
	 * LOAD_WELCOME_IMAGE_URL begin with a slash and the rest do not. The default base address
	 * already ends in one, so the joined string depends on how bind treats a leading slash.
	 */
	public static class DangZheng2HttpURL {
		// 加载菜单
		public static final String LOAD_MENU_URL = "phoneClient/gj_findLmListV2.do";
		// 子菜单栏目推荐位文章
		public static final String LOAD_NEWS_URL = "phoneClient/gj_findHybridGjList.do";
		// 加载子菜单页的专题新闻
		public static final String THEME_NEWS_URL = "/phoneClient/gj_findTopicGjList.do";
		// 图集
		public static final String LOAD_IMAGES_URL = "phoneClient/gj_findPictureSet.do";
        //提交意见
        public static final String SUGGESTION_URL = "phoneClient/com_addSuggestion.do";
        //推送设置
        public static final String CONFIG_PUSH_URL = "phoneClient/com_configPush.do";
        //搜索
        public static final String LOAD_SEARCH_RESULT_URL = "/phoneClient/gj_queryGjV2.do";

        // 推送消息
        public static final String LOAD_MESSAGE_URL = "/phoneClient/pushtext_findPushTextList.do";
        // 欢迎图接口
        public static final String LOAD_WELCOME_IMAGE_URL = "/phoneClient/com_getBootPage.do";
		// 获取附近搜索关键字
		public static final String AREA_MAP_URL = "phoneClient/nearby_findNearbyKeywords.do";


    }
}
