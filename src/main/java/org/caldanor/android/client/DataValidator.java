package org.caldanor.android.client;

/**
 * 数据校验器 暴露给用户，用户可以根据自己的业务继承该类实现<br>
 * 
 */
public class DataValidator {
	
	/**
	 * 数据验证 返回true：代表该次请求正确，正常返回请求值,其余代表该次请求有错，返回错误码和错误信息
	 * 
	 * @param data
	 * @return
	 */
	public boolean validate(Object data) {
		// The default accepts every parsed result; subclasses override it to reject responses.
		return true;
	}

	/**
	 * 错误码
	 * 
	 * @return
	 */
	public String getResultCode() {
		// Returned as the error code passed to onFailure when validate rejects a result.
		return null;
	}
}
