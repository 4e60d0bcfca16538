/*
 * Builds the XML request body for the nearby-keywords endpoint named in the HttpURL annotation and
 * turns its XML reply into AreaMenuItem objects. generateParamsString writes one request/user
 * element whose attributes come from the current user held by UserManager, the device id and
 * params[0]. dataParser walks the reply with a pull parser. Its result is a List of items, the
 * server's status code as a String when that code is not "00", or "-1" when the reply cannot be
 * parsed, so callers must check the returned type.
 */
package com.caldanor.dangzheng.datahandler;

import android.util.Xml;

import com.caldanor.dangzheng.map.AreaMenuItem;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.client.DataHandler;
import org.caldanor.android.client.HttpURL;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

@HttpURL(value="phoneClient/nearby_findNearbyKeywords.do")
public class AreaMenuItemDataHandler implements DataHandler {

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
			// Only params[0] is read, as the column id. String.valueOf turns a null entry into
			// "null", and an empty params array throws ArrayIndexOutOfBoundsException, which none
			// of the catches below handle.
			serializer.attribute(null, "columnid", String.valueOf(params[0]));
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If serialization fails partway, the catches only log, so whatever XML was written up to
		// that point is returned.
		return paramsWriter.toString();
	}


	@Override
	public Object dataParser(String result) {
		List<AreaMenuItem> menuItems=new ArrayList<AreaMenuItem>();
		XmlPullParser parser=Xml.newPullParser();
		try {
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				String tagName = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Tag names are compared ignoring case. nextText moves the parser to the
						// closing tag, so the next() call below resumes after it: a reply with
						// <response>03</response> returns "03", while "00" lets parsing go on.
						if (tagName.equalsIgnoreCase("response")) {
							String response=parser.nextText();
							if(!response.equals("00")){
								return response;
							}
						} else if (tagName.equalsIgnoreCase("keyword")) {
							AreaMenuItem menuItem=new AreaMenuItem();
							// Attributes missing from a keyword element come back null from
							// getAttributeValue and are stored as null.
							menuItem.setName(parser.getAttributeValue(null, "name"));
							menuItem.setCode(parser.getAttributeValue(null, "code"));
							menuItem.setOrder(parser.getAttributeValue(null, "order"));
							menuItem.setImg_url(parser.getAttributeValue(null, "img"));
							menuItems.add(menuItem);
						}
						break;
				}
				eventType=parser.next();
			}
		}catch (Exception e) {
			e.printStackTrace();
			// A reply that breaks off or does not parse fails, as an unreachable server does.
			return "-1";
		}
		return menuItems;
	}

}
