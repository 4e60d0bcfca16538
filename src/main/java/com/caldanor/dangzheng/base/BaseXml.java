/*
 * Builds the XML request body that carries only the signed-in user's credentials. They come from
 * the UserManager singleton and are written as attributes of a user element inside request.
 */
package com.caldanor.dangzheng.base;

import android.util.Xml;

import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 各请求xml的公共部分：用户信息
 */
public class BaseXml {

	// 生成只含用户信息的请求字符串
	public String generateCommonRequestXml() {
		// A user must already be set in UserManager. A null user makes getAccount throw
		// NullPointerException, which the IOException catch does not handle.
		User user = UserManager.getInstance().getUser();
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", user.getAccount());
			serializer.attribute(null, "password", user.getPassword());
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On IOException, whatever part of the document was written so far is returned.
		return writer.toString();
	}
}
