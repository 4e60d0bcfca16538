/*
 * Converts between the forum request and response XML and Forum objects. getForumListRequest and
 * getReplyRequest share getRequest, which writes the credentials on a user element and two
 * caller-named attributes on a para element. getForumListResponse walks the reply with a pull
 * parser, checks the response code, and collects sqmy posts with their nested images and replies.
 * getReplyResponse reuses it only for the status check.
 */
package com.caldanor.dangzheng.forum;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.media.Image;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ForumXml {

	/*<request>
	    <user appid="" userlogin="" password=""/>
	    <para pageSize="10" pageNumber="1"/>
	</request>*/
	public String getForumListRequest(String appid, String userlogin, String password,
			String pageSize, String pageNumber) {
		// Page size and number go in as strings, for example "10" and "1".
		return getRequest(appid, userlogin, password, "pageSize", pageSize, "pageNumber", pageNumber);
	}

	/*<request>
	    <user appid="" userlogin="" password=""/>
	    <para gjid="" content=""/>
	</request>*/
	public String getReplyRequest(String appid, String userlogin, String password,
			String gjid, String content) {
		return getRequest(appid, userlogin, password, "gjid", gjid, "content", content);
	}

	/**
	 * Serializer errors are printed, and whatever was written so far is returned, possibly an
	 * empty string.
	 */
	private String getRequest(String appid, String userlogin, String password,
			String firstAttribute, String firstValue, String secondAttribute, String secondValue) {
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
			xml.endTag(null, "user");
			xml.startTag(null, "para");
			// Attributes appear in argument order: the first pair, then the second.
			xml.attribute(null, firstAttribute, firstValue);
			xml.attribute(null, secondAttribute, secondValue);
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

	/*<response>00</response>*/
	public void getReplyResponse(String xmlStr) throws ServerResponseException {
		// The returned list is ignored. This call only throws when the code is not "00" or the XML
		// can't be parsed.
		getForumListResponse(xmlStr);
	}

	/*<response>00</response>
	<sqmy id="" title="" content="" author="" datetime="" headcode="">
	    <image smallUrl="" largerUrl=""/>
	    <reply id="" content="" author="" datetime=""/>
	</sqmy>*/
	public List<Forum> getForumListResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser parser = Xml.newPullParser();
		String response = null;
		List<Forum> forums = new ArrayList<Forum>();
		// The post most recently opened. Image and reply elements are added to it, so they must
		// come after their sqmy start tag.
		Forum forum = null;
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is used only under START_TAG, where it is non-null.
				String nodeName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (nodeName.equalsIgnoreCase("response")) {
						response = parser.nextText();
						// Any other code aborts the parse. The catch below wraps this exception
						// again with the same code, so callers still get it from getErrorCode.
						if (!response.equals("00")) {
							throw new ServerResponseException("response error... the error code is " + response, response);
						}
					} else if (nodeName.equalsIgnoreCase("sqmy")) {
						forum = new Forum();
						forum.setId(parser.getAttributeValue(null, "id"));
						forum.setTitle(parser.getAttributeValue(null, "title"));
						forum.setContent(parser.getAttributeValue(null, "content"));
						forum.setAuthor(parser.getAttributeValue(null, "author"));
						forum.setDatetime(parser.getAttributeValue(null, "datetime"));
						forum.setHeadcode(parser.getAttributeValue(null, "headcode"));
						forums.add(forum);
					} else if (nodeName.equalsIgnoreCase("image")) {
						Image image = new Image();
						image.setSmallImageUrl(parser.getAttributeValue(null, "smallUrl"));
						image.setLargerImageUrl(parser.getAttributeValue(null, "largerUrl"));
						forum.getImages().add(image);
					} else if (nodeName.equalsIgnoreCase("reply")) {
						Forum reply = new Forum();
						reply.setId(parser.getAttributeValue(null, "id"));
						reply.setContent(parser.getAttributeValue(null, "content"));
						reply.setAuthor(parser.getAttributeValue(null, "author"));
						reply.setDatetime(parser.getAttributeValue(null, "datetime"));
						forum.getReplies().add(reply);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Wraps every failure, so errorCode is the code read so far. It is null if parsing
			// broke before the response element.
			throw new ServerResponseException(e, response);
		}
		// A reply with no response element passes without error and yields whatever posts were
		// found.
		return forums;
	}
}
