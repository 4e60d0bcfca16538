/*
 * Gives the base application ResourceImpl's fully qualified class name as its resource
 * implementation.
 */
package com.caldanor.dangzheng.yiyuan;

import com.caldanor.dangzheng.base.DangZhengApplication;

public class YiYuanApplication extends DangZhengApplication {
	@Override
	protected String getResourceImplClassName() {
		return ResourceImpl.class.getName();
	}
}
