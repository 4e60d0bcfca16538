/*
 * Checked exception that carries the server status code alongside either a message or a wrapped
 * cause.
 */
package com.caldanor.dangzheng.exception;

/**
 * 服务器返回错误码（response 不是 00）或返回内容无法解析
 */
public class ServerResponseException extends Exception {

	private String errorCode;

	public ServerResponseException(String msg, String errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * errorCode may be null here when parsing failed before any status was read.
	 */
	public ServerResponseException(Exception e, String errorCode) {
		super(e);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
