/*
 * Submits feedback text. generateParamsString serializes the user's credentials, the device ID as
 * token, and params[0] as the text of a suggestion element. dataParser reads the server's status
 * code through the parser shared with TuiSongStateDataHandler.
 */
package com.caldanor.dangzheng.datahandler;

import android.util.Xml;

import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringWriter;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.client.DataHandler;
import org.caldanor.android.client.HttpURL;
import org.xmlpull.v1.XmlSerializer;

/**
 * 意见反馈：提交用户填写的文字
 */
@HttpURL(value="phoneClient/com_addSuggestion.do")
public class SuggestionDataHandler implements DataHandler {

	@Override
	public String generateParamsString(Object... params) {
		User user=UserManager.getInstance().getUser();
		StringWriter paramsWriter=new StringWriter();
		XmlSerializer serializer=Xml.newSerializer();
		try {
			serializer.setOutput(paramsWriter);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", user.getAccount());
			serializer.attribute(null, "password", user.getPassword());
			// Concatenating with an empty string turns a null device ID into the text "null"
			// instead of failing.
			serializer.attribute(null, "token", DeviceParamters.getInstance().getDeviceId()+"");
			serializer.endTag(null, "user");
			serializer.startTag(null, "suggestion");
			// The serializer escapes text content. params must hold at least one element, or
			// ArrayIndexOutOfBoundsException escapes the IOException catch.
			serializer.text(String.valueOf(params[0]));
			serializer.endTag(null, "suggestion");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paramsWriter.toString();
	}

	@Override
	public Object dataParser(String result) {
		// Yields the response element's text, "00" on success, or "-1" when the reply can't be
		// parsed.
		return TuiSongStateDataHandler.parseResponse(result);
	}
}
