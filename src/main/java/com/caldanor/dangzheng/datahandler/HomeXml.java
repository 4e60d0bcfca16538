/*
 * Parses the XML reply for the home page's top scrolling news into News objects, one per releases
 * element, with each field read from that element's attributes. Tag names are matched ignoring
 * case, and elements other than response and releases are skipped. A status code other than "00",
 * or any parse failure, ends in a ServerResponseException instead of a list.
 */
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
							// This throw sits inside the try, so the catch below wraps it: the
							// caller gets a new ServerResponseException whose cause is this one,
							// still carrying the same code, for example "02".
							throw new ServerResponseException("response error... the error code is " + response,response);
						}
					} else if (tagName.equalsIgnoreCase("releases")) {
						News newsItem = new News();
						newsItem.setImageUrl(pullParser.getAttributeValue(null,"imageUrl"));
						newsItem.setTitle(pullParser.getAttributeValue(null,"title"));
						newsItem.setId(pullParser.getAttributeValue(null,"releasesID"));
						newsItem.setType(pullParser.getAttributeValue(null,"type"));
						newsItem.setUrl(pullParser.getAttributeValue(null,"url"));
						newsItem.setUpCount(pullParser.getAttributeValue(null,	"upCount"));
						newsItem.setDownCount(pullParser.getAttributeValue(null,"downCount"));
						newsItem.setReadCount(pullParser.getAttributeValue(null,"readCount"));
						newsItem.setDescription(pullParser.getAttributeValue(null,"description"));
						news.add(newsItem);

					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			// response is still null here if parsing failed before any response element was read.
			throw new ServerResponseException(e, response);
		}
		return news;
	}
}
