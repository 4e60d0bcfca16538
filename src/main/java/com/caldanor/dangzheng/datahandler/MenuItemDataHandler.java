/*
 * Fetches the app's column menu from the endpoint in the HttpURL annotation and builds a two-level
 * tree of MenuItem objects, each holding a list of Column children. The request carries only the
 * current user's area code, login and password and the device id; no params are read. dataParser
 * keeps the most recently opened column element as the parent that later child elements attach to,
 * so children are grouped by document order. The result is a List of MenuItem, the status code as
 * a String when it is not "00", or "-1" on a parse failure.
 */
package com.caldanor.dangzheng.datahandler;

import android.util.Xml;

import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuItem;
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

@HttpURL(value="phoneClient/gj_findLmListV2.do")
public class MenuItemDataHandler implements DataHandler {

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
		return paramsWriter.toString();
	}


	@Override
	public Object dataParser(String result) {
		List<MenuItem> menuItems=new ArrayList<MenuItem>();
		// menuItem and columns live outside the loop so that they keep pointing at the last column
		// element across iterations.
		MenuItem menuItem=null;
		ArrayList<Column> columns = null;
		XmlPullParser parser=Xml.newPullParser();
		try {
		parser.setInput(new StringReader(result));
		int eventType = parser.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT){
			String tagName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (tagName.equalsIgnoreCase("response")) {
					String response=parser.nextText();
					if(!response.equals("00")){
						// Returning here drops any menu items already built, so the caller gets
						// only the code.
						return response;
					}
				} else if (tagName.equalsIgnoreCase("column")) {
					menuItem=new MenuItem();
					menuItem.setId(parser.getAttributeValue(null, "id"));
					menuItem.setTitle(parser.getAttributeValue(null, "title"));
					menuItem.setType(parser.getAttributeValue(null, "type"));
					menuItem.setImageUrl(parser.getAttributeValue(null, "imgaeUrl"));
					columns = new ArrayList<Column>();
					// The list is attached before any child is added, so children appended later
					// through columns show up in this MenuItem.
					menuItem.setColumns(columns);
					menuItems.add(menuItem);
				} else if (tagName.equalsIgnoreCase("child")) {
					Column column = new Column();
					// A child takes the id of the column read before it as its parent id; for
					// example, a child after <column id="7"> gets parent id "7".
					column.setParentId(menuItem.getId());
					column.setId(parser.getAttributeValue(null, "id"));
					column.setTitle(parser.getAttributeValue(null, "title"));
					column.setType(parser.getAttributeValue(null, "type"));
					column.setUrl(parser.getAttributeValue(null, "url"));
					columns.add(column);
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
