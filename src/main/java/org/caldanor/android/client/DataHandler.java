package org.caldanor.android.client;

/**
 * 业务层数据 处理器<br>
 * 
 * <p>
 * 该实例中方法将被框架注册人，增加了 模块解耦性，只需一个注释即可<br>
 * <Blockquote>HttpURL("host.example")<Blockquote>
 * 
 * @param generateParamsString
 *            用户根据实例化的对象，生成请求字符串
 * @param dataParser
 *            框架对返回的结果作出解析
 * 
 */

public interface DataHandler {

	/**
	 * 生成HTTP请求字符串
	 * 
	 * @param obj
	 *            传入相关参数 进行组装成Xml
	 * @return XMl字符串
	 */
	String generateParamsString(Object... obj);

	/**
	 * 解析返回的结果
	 * 
	 * @param xml
	 *            返回的XML
	 * @return 对应Java实体类
	 */
	Object dataParser(String xml);

}
