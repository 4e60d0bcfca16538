/*
 * Builds the request XML for a release and an operation code, and checks the server's reply. The
 * reply check throws ServerResponseException unless the response element holds 00.
 */
package com.caldanor.dangzheng.webview;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ZanOrCaiXml {

	/*<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
	<request>
	    <user appid="" userlogin="" password="" token=""/>
	    <para releasesID="" operation=""/>
	</request>
	operation: 0 赞, 1 踩*/
	public String getRequest(String userlogin, String password, String appid,
			String releasesID, String operation, String token) {
		// On IOException the stack trace is printed and whatever was written so far is returned,
		// which may be an empty string.
		StringWriter sw = new StringWriter();
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(sw);
			// Passing true writes standalone="yes" into the declaration, as in the sample above.
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "request");
			xml.startTag(null, "user");
			xml.attribute(null, "appid", appid);
			xml.attribute(null, "userlogin", userlogin);
			xml.attribute(null, "password", password);
			xml.attribute(null, "token", token);
			xml.endTag(null, "user");
			xml.startTag(null, "para");
			xml.attribute(null, "releasesID", releasesID);
			xml.attribute(null, "operation", operation);
			xml.endTag(null, "para");
			xml.endTag(null, "request");
			xml.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	/*<?xml version="1.0" encoding="UTF-8" standalone="yes"?><response>00</response>*/
	public void getResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser parser = Xml.newPullParser();
		String response = null;
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// An element named response is matched in any letter case; if several appear, the
				// text of the last one wins.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("response")) {
					// nextText returns the element's text and leaves the parser on its end tag.
					response = parser.nextText();
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// The wrapped exception carries any code read before the failure, or null.
			throw new ServerResponseException(e, response);
		} catch (IOException e) {
			throw new ServerResponseException(e, response);
		}
		// A missing element leaves response null, which also fails; for example,
		// <response>01</response> throws with code 01.
		if (!"00".equals(response)) {
			throw new ServerResponseException("response error... the error code is " + response, response);
		}
	}
}
