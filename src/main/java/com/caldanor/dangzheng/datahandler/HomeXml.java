package com.caldanor.dangzheng.datahandler;

import android.util.Xml;

import com.caldanor.dangzheng.base.BaseXml;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class HomeXml extends BaseXml {
	/**
	 * Item:<br>
	 * &lt;releases imageUrl="" description="" title="" releasesID="" type=""
	 * upCount="" downCount="" readCount="" url=""/&gt;<br>
	 */
	public ArrayList<News> convertHomeTopScrollResponse(String xmlStr)throws ServerResponseException {
		XmlPullParser pullParser = Xml.newPullParser();
		String response = null;
		ArrayList<News> news = new ArrayList<News>();
		try {
			pullParser.setInput(new StringReader(xmlStr));

			int eventType = pullParser.getEventType();
			String tagName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tagName = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("response")) {
						response = pullParser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException("response error... the error code is " + response,response);
						}
					} else if (tagName.equalsIgnoreCase("releases")) {
						News n = new News();
						n.setImageUrl(pullParser.getAttributeValue(null,"imageUrl"));
						n.setTitle(pullParser.getAttributeValue(null,"title"));
						n.setId(pullParser.getAttributeValue(null,"releasesID"));
						n.setType(pullParser.getAttributeValue(null,"type"));
						n.setUrl(pullParser.getAttributeValue(null,"url"));
						n.setUpCount(pullParser.getAttributeValue(null,	"upCount"));
						n.setDownCount(pullParser.getAttributeValue(null,"downCount"));
						n.setReadCount(pullParser.getAttributeValue(null,"readCount"));
						n.setDescription(pullParser.getAttributeValue(null,"description"));
						news.add(n);

					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e, response);
		}
		return news;
	}
}
