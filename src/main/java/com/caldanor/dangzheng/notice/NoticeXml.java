/*
 * Builds the paged message-list request and parses the reply into News objects, both through
 * Android's XML pull API. getMessageListRequest writes one user element and one para element into
 * a request document. getMessageListResponse walks every start tag, checks the response code and
 * turns each msg element into a News with its id, text, link and counts.
 */
package com.caldanor.dangzheng.notice;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class NoticeXml {

	/*<request>
	    <user appid="" userlogin="" password="" token=""/>
	    <para pageSize="10" pageNumber="1"/>
	</request>*/
	public String getMessageListRequest(String appid, String userlogin, String password,
			String token, String pageSize, String pageNumber) {
		StringWriter sw = new StringWriter();
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(sw);
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "request");
			xml.startTag(null, "user");
			xml.attribute(null, "appid", appid);
			xml.attribute(null, "userlogin", userlogin);
			xml.attribute(null, "password", password);
			xml.attribute(null, "token", token);
			xml.endTag(null, "user");
			xml.startTag(null, "para");
			xml.attribute(null, "pageSize", pageSize);
			xml.attribute(null, "pageNumber", pageNumber);
			xml.endTag(null, "para");
			xml.endTag(null, "request");
			xml.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	/*<response>00</response>
	<msg releasesID="" title="" description="" imageUrl="" url="" type="" upCount="" downCount="" readCount=""/>*/
	public List<News> getMessageListResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser parser = Xml.newPullParser();
		// Kept outside the try, so a later wrapped exception can still carry the code read so far,
		// or null if none was read.
		String response = null;
		List<News> list = new ArrayList<News>();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events such as text, but it is only used after the
				// START_TAG check.
				String nodeName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (nodeName.equalsIgnoreCase("response")) {
						response = parser.nextText();
						// Only "00" counts as success; a reply of "03" throws with error code
						// "03".
						if (!response.equals("00")) {
							throw new ServerResponseException("response error... the error code is " + response, response);
						}
					} else if (nodeName.equalsIgnoreCase("msg")) {
						News news = new News();
						// releasesID becomes the News id; msg elements are collected wherever they
						// appear, before or after the response code.
						news.setId(parser.getAttributeValue(null, "releasesID"));
						news.setTitle(parser.getAttributeValue(null, "title"));
						news.setDescription(parser.getAttributeValue(null, "description"));
						news.setImageUrl(parser.getAttributeValue(null, "imageUrl"));
						news.setUrl(parser.getAttributeValue(null, "url"));
						news.setType(parser.getAttributeValue(null, "type"));
						news.setUpCount(parser.getAttributeValue(null, "upCount"));
						news.setDownCount(parser.getAttributeValue(null, "downCount"));
						news.setReadCount(parser.getAttributeValue(null, "readCount"));
						list.add(news);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e, response);
		}
		return list;
	}
}
