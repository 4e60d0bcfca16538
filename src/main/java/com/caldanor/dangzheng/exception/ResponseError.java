/*
 * Maps a server status code to a short toast message, using the Context given at construction.
 */
package com.caldanor.dangzheng.exception;

import android.content.Context;
import android.widget.Toast;

/**
 * 按服务器错误码提示用户
 */
public class ResponseError {

	private Context context;

	public ResponseError(Context context) {
		this.context = context;
	}

	public void showResponseError(String errorCode) {
		String msg;
		if ("-1".equals(errorCode)) {
			msg = "网络连接失败，请检查网络";
		} else if ("13".equals(errorCode)) {
			msg = "用户名或密码错误，请重新登录";
		} else {
			// Any code other than "-1" and "13", null included, is shown verbatim after the
			// message text.
			msg = "数据加载失败，错误码：" + errorCode;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
