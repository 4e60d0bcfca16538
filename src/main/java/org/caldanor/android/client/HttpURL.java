package org.caldanor.android.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 服务器URL地址 锁对应的业务方法 注解<br>
 * 
 * <p>
 * 在定义实体类时，打上该注释，用户进行注册
 * 
 * @param value
 *            服务器地址的URL标志
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface HttpURL {

	/**
	 * 服务器地址标识 由系统管理员进行统一管理
	 * 
	 * @return
	 */
	public String value();

}
