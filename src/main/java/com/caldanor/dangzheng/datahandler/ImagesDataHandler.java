/*
 * Requests the picture set of one news item from the endpoint in the HttpURL annotation and parses
 * the reply into NewsImage objects. generateParamsString puts the current user's area code, login
 * and password, the device id and params[0] into the attributes of a single user element.
 * dataParser collects one NewsImage per image element and returns either that List or, when the
 * status code is not "00", the code as a String.
 */
package com.caldanor.dangzheng.datahandler;

import android.util.Xml;

import com.caldanor.dangzheng.news.NewsImage;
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

@HttpURL(value="phoneClient/gj_findPictureSet.do")
public class ImagesDataHandler implements DataHandler {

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
			// params must hold at least one entry; an empty array throws
			// ArrayIndexOutOfBoundsException, which is not among the exceptions caught below.
			serializer.attribute(null, "gjId", String.valueOf(params[0]));  //新闻ID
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
		List<NewsImage> newsImages=new ArrayList<NewsImage>();
		XmlPullParser parser=Xml.newPullParser();
		try {
		parser.setInput(new StringReader(result));
		int eventType = parser.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT){
			String tagName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// The status element may come before or after the images. "00" lets parsing
				// continue, while any other code, for example "05", is returned at once and images
				// already read are dropped.
				if (tagName.equalsIgnoreCase("response")) {
					String response=parser.nextText();
					if(!response.equals("00")){
						return response;
					}
				} else if (tagName.equalsIgnoreCase("image")) {
					NewsImage image=new NewsImage();
					image.setImageUrl(parser.getAttributeValue(null, "url"));
					image.setDescription(parser.getAttributeValue(null, "imgdesc"));
					image.setOrder(parser.getAttributeValue(null, "order"));
					newsImages.add(image);
				}
				break;
			}
			eventType=parser.next();
		}
		}catch (Exception e) {
			// On a parse failure this only logs, and the list gathered up to that point, possibly
			// empty, is returned rather than an error code.
			e.printStackTrace();
		}
		return newsImages;
	}

}
