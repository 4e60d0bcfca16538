/*
 * Builds the XML request body for fetching a page of news and parses the server's XML reply into
 * News objects. generateNewsRequest reads the current user from UserManager and writes a request
 * element holding a user element, with credential attributes and the token, and a para element,
 * with the column, paging and theme attributes. convertResponseToNews walks the reply with a pull
 * parser, checks the response code and turns each releases element's attributes into a News. A
 * code other than "00", or any parsing failure, ends in a ServerResponseException.
 */
package com.caldanor.dangzheng.news;

import android.util.Xml;

import com.caldanor.dangzheng.base.BaseXml;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class NewsXml extends BaseXml {
	
	/**
	 * Serializer errors are only printed, so the method then returns whatever text had been
	 * written up to the failure.
	 */
	public String generateNewsRequest(String columnId, String pageSize, String pageNumber, String themeId, String token) {
		User user = UserManager.getInstance().getUser();
		StringWriter writer = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try {
			xmlSerializer.setOutput(writer);
			// Declares UTF-8 encoding with standalone set to true in the XML prolog.
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag(null, "request");
			xmlSerializer.startTag(null, "user");
			xmlSerializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			xmlSerializer.attribute(null, "userlogin", user.getAccount());
			xmlSerializer.attribute(null, "password", user.getPassword());
			xmlSerializer.attribute(null, "token", token);
			xmlSerializer.endTag(null, "user");
			xmlSerializer.startTag(null, "para");
			xmlSerializer.attribute(null, "columnsId", columnId);
			xmlSerializer.attribute(null, "pageSize", pageSize);
			xmlSerializer.attribute(null, "pageNumber", pageNumber);
			xmlSerializer.attribute(null, "themeId", themeId);
			xmlSerializer.endTag(null, "para");
			xmlSerializer.endTag(null, "request");
			xmlSerializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	/**
	 * Returns an empty list when the reply holds no releases elements.
	 */
	public ArrayList<News> convertResponseToNews(String xmlStr) throws ServerResponseException {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String responseCode = null;
		ArrayList<News> newsList = new ArrayList<News>();
		try {
			xmlPullParser.setInput(new StringReader(xmlStr));
			int eventType = xmlPullParser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but it is only dereferenced in the START_TAG
				// branch.
				String nodeName = xmlPullParser.getName();
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(nodeName.equalsIgnoreCase("response")) {
						// nextText consumes the element's text and leaves the parser on its end
						// tag, so the next() below moves past it.
						responseCode = xmlPullParser.nextText();
						if(!responseCode.equals("00")) {
							// This is thrown inside the try, so the catch below wraps it in a
							// second ServerResponseException carrying the same code.
							throw new ServerResponseException("response error... the error code is " + responseCode, responseCode);
						}
					} 
					else if(nodeName.equalsIgnoreCase("releases")) {
						News news = new News();
						news.setImageUrl(xmlPullParser.getAttributeValue(null, "imageUrl"));
						news.setTitle(xmlPullParser.getAttributeValue(null, "title"));
						news.setId(xmlPullParser.getAttributeValue(null, "releasesID"));
						news.setType(xmlPullParser.getAttributeValue(null, "type"));
						news.setDescription(xmlPullParser.getAttributeValue(null, "description"));
						news.setUpCount(xmlPullParser.getAttributeValue(null, "upCount"));
						news.setDownCount(xmlPullParser.getAttributeValue(null, "downCount"));
						news.setReadCount(xmlPullParser.getAttributeValue(null, "readCount"));
						news.setUrl(xmlPullParser.getAttributeValue(null, "url"));
						news.setTagId(xmlPullParser.getAttributeValue(null, "tagid"));
						newsList.add(news);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// responseCode is still null here if the failure came before the response element was
			// read.
			throw new ServerResponseException(e, responseCode);
		}
		return newsList;
	}

}
