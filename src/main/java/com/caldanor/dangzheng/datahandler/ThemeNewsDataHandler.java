package com.caldanor.dangzheng.datahandler;

import android.util.Xml;

import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsImage;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.client.DataHandler;
import org.caldanor.android.client.HttpURL;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

@HttpURL(value = "/phoneClient/gj_findTopicGjList.do")
public class ThemeNewsDataHandler implements DataHandler {

	@Override
	public String gernerateParamsString(Object... params) {
		User u = UserManager.getInstance().getUser();
		StringWriter paramsWriter = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(paramsWriter);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", u.getAccount());
			serializer.attribute(null, "password", u.getPassword());
			serializer.endTag(null, "user");
			serializer.startTag(null, "para");
			serializer.attribute(null, "columnsId", String.valueOf(params[0])); // 栏目ID
			serializer.attribute(null, "pageSize", String.valueOf(params[1])); // 每页的新闻数量
			serializer.attribute(null, "pageNumber", String.valueOf(params[2])); // 页码
			serializer.attribute(null, "themeId", String.valueOf(params[3])); // 专题ID
			serializer.attribute(null, "token",
					DeviceParamters.getInstance().getDeviceId() + ""); // 设备id
			serializer.endTag(null, "para");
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
	public Object dataParser(String xmlStr) {
		XmlPullParser pullParser = Xml.newPullParser();
		News n = null;
		ArrayList<News> news = new ArrayList<News>();
		ArrayList<NewsImage> newsImages = null;
		try {
			pullParser.setInput(new StringReader(xmlStr));
			int eventType = pullParser.getEventType();
			String tagName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tagName = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("response")) {
						String response = pullParser.nextText();
						if (!response.equals("00")) {
							return response;
						}
					} else if (tagName.equalsIgnoreCase("releases")) {
						// <releases title="" releasesID="" type=""
						// description="" upCount="" downCount="" readCount=""
						// url=""/>
						n = new News();
						newsImages = new ArrayList<NewsImage>();
						n.setImages(newsImages);
						n.setTitle(pullParser.getAttributeValue(null,
								"title"));
						n.setId(pullParser.getAttributeValue(null,
								"releasesID"));
						n.setType(pullParser.getAttributeValue(null, "type"));
						n.setDescription(pullParser.getAttributeValue(null,
								"description"));
						n.setUpCount(pullParser.getAttributeValue(null,
								"upCount"));
						n.setDownCount(pullParser.getAttributeValue(null,
								"downCount"));
						n.setReadCount(pullParser.getAttributeValue(null,
								"readCount"));
						n.setUrl(pullParser.getAttributeValue(null, "url"));
						n.setTagId(pullParser.getAttributeValue(null, "tagid"));
						n.setTag(pullParser.getAttributeValue(null, "tag"));
						n.setDisplayType(pullParser.getAttributeValue(null, "disType"));

						news.add(n);

					} else if (tagName.equalsIgnoreCase("image")) {
						// <image imgdesc="" url="" order=""/>
						NewsImage ni = new NewsImage();
						ni.setNewsId(n.getId());
						ni.setDescription(pullParser.getAttributeValue(null,
								"imgdesc"));
						ni.setImageUrl(pullParser.getAttributeValue(null,
								"url"));
						ni.setOrder(pullParser.getAttributeValue(null,
								"order"));
						newsImages.add(ni);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}

}
