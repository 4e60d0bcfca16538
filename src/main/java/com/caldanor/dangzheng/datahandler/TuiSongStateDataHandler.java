/*
 * Turns push on or off for this device. generateParamsString puts the credentials, the device ID
 * as token and the push state from params[0] as attributes of one user element, and parseResponse
 * reads back the status. parseResponse is package-visible, so SuggestionDataHandler reuses it for
 * its own reply.
 */
package com.caldanor.dangzheng.datahandler;

import android.util.Xml;

import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.client.DataHandler;
import org.caldanor.android.client.HttpURL;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 推送开关：pushState 为 "1" 接收推送，"0" 不接收，按设备(token)保存
 */
@HttpURL(value="phoneClient/com_configPush.do")
public class TuiSongStateDataHandler implements DataHandler {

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
			serializer.attribute(null, "token", DeviceParamters.getInstance().getDeviceId()+"");
			// String.valueOf accepts any object, so an Integer 1 and the string "1" serialize the
			// same way. An empty params array throws ArrayIndexOutOfBoundsException past the
			// catch.
			serializer.attribute(null, "pushState", String.valueOf(params[0]));
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return paramsWriter.toString();
	}

	@Override
	public Object dataParser(String result) {
		return parseResponse(result);
	}

	/**
	 * 返回 response 的值，"00" 表示成功，其余为错误码
	 */
	static String parseResponse(String result) {
		XmlPullParser parser=Xml.newPullParser();
		try {
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			// Walks parser events until the first start tag named response, in any letter case and
			// at any depth. nextText returns its text, so "<response>00</response>" gives "00".
			while(eventType!=XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG && "response".equalsIgnoreCase(parser.getName())) {
					return parser.nextText();
				}
				eventType=parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a null or malformed result, on a response element that holds child tags, or
		// when no response element exists. ResponseError shows "-1" as a network failure.
		return "-1";
	}
}
