/*
 * Converts between the search protocol's XML and app objects. getRequest writes one request
 * element whose user child carries the credentials, keyword and paging as attributes. getResponse
 * pulls News items and their images out of the server reply. SearchActivity calls the two in turn
 * for each page.
 */
package com.caldanor.dangzheng.search;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsImage;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SearchXml {
			
	/**
	 * On a serializer error the exception is printed, and the text written so far is returned
	 * instead.
	 */
	public String getRequest (String appid, String userlogin, String password,String keyword, int pagesize, int number, String token) {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);  
			
			serializer.startTag(null, "request");
			{
				serializer.startTag(null, "user");
				{
					serializer.attribute(null, "appid", appid);
					serializer.attribute(null, "userlogin", userlogin);
					serializer.attribute(null, "password", password);
					
					serializer.attribute(null, "keyword", keyword);
					serializer.attribute(null, "pagesize", String.valueOf(pagesize));
					serializer.attribute(null, "number", String.valueOf(number));
					serializer.attribute(null, "token", token);
					
				}
				serializer.endTag(null, "user");
			}
			serializer.endTag(null, "request");
			
			serializer.endDocument();
			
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
	 * Walks start tags in document order. A response tag whose text is not 00 throws with that
	 * code, and each releases tag starts a new News that is added to the list at once. Each image
	 * tag is added to the images of the most recent releases. For example, response 00 followed by
	 * one releases tag with two image children yields a one-item list whose News holds two images.
	 */
	public ArrayList<News> getResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser parser = Xml.newPullParser();
		News news = null ;
		ArrayList<News> list = new ArrayList<News>();
		ArrayList<NewsImage> images = null;
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				String name = parser.getName(); 
				
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("response")) {
						
						// nextText moves the parser to the closing tag of response, so the next()
						// call at the bottom of the loop continues after it.
						String response = parser.nextText();
						if (!response.equals("00")) {
								throw new ServerResponseException("error", response);
						}
					}
					if (name.equalsIgnoreCase("releases")) {
						news = new News();
						images = new ArrayList<NewsImage>();
						news.setImages(images);
						 
						news.setTitle(parser.getAttributeValue(null, "title"));
						news.setId(parser.getAttributeValue(null, "releasesID"));
						news.setType(parser.getAttributeValue(null, "type"));
						news.setDescription(parser.getAttributeValue(null, "description"));
						news.setUpCount(parser.getAttributeValue(null, "upCount"));
						news.setDownCount(parser.getAttributeValue(null, "downCount"));
						news.setReadCount(parser.getAttributeValue(null, "readCount"));
						news.setUrl(parser.getAttributeValue(null, "url"));
						news.setTagId(parser.getAttributeValue(null, "tagid"));
						news.setTag(parser.getAttributeValue(null, "tag"));
						news.setDisplayType(parser.getAttributeValue(null, "disType"));
						list.add(news);
					}
					// An image tag that comes before any releases tag finds news still null. The
					// resulting exception is caught below, and the list parsed so far is returned.
					if (name.equalsIgnoreCase("image")) {
						NewsImage newsImage = new NewsImage();
						newsImage.setNewsId(news.getId());
						newsImage.setDescription(parser.getAttributeValue(null, "imgdesc"));
						newsImage.setImageUrl(parser.getAttributeValue(null, "url"));
						newsImage.setOrder(parser.getAttributeValue(null, "order"));
						images.add(newsImage);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				
				eventType = parser.next();
			}
		} catch (ServerResponseException e) {
			// Rethrown so that a server error code reaches the caller; the general catch below
			// would otherwise swallow it and return the partial list.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}
	

}
