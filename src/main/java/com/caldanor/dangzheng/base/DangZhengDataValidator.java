/*
 * Treats String data as a server result code: 00 passes, any other string fails and is kept for
 * getResultCode; non-String data passes with the code reset to 00.
 */
package com.caldanor.dangzheng.base;

import org.caldanor.android.client.DataValidator;

public class DangZhengDataValidator extends DataValidator {

	private String resultCode = "00";

	@Override
	public boolean validate(Object data) {
		resultCode = "00";// 表示验证成功
		if (data instanceof String) {
			String code = (String) data;
			if (!resultCode.equals(code)) {
				resultCode = code;
				return false;
			}
		}
		return true;
	}

	@Override
	public String getResultCode() {
		return resultCode;
	}

}
