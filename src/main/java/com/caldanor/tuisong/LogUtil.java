package com.caldanor.tuisong;

public class LogUtil {

	/**
	 * Use this to make a log tag. For example,
	 * 
	 * <code>
	 * public static final String LOGTAG = LogUtil.makeLogTag(SomeActivity.class);
	 * </code>
	 * 
	 */
	public static String makeLogTag(Class cls) {
		// For example, NotifyReceiver gives the tag "Androidpn_NotifyReceiver".
		return "Androidpn_" + cls.getSimpleName();
	}
	
}
