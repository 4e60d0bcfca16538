/*
 * Converts server XML with a pull parser and builds the XML request body for welcome-image calls.
 * Both parsers treat a "response" element whose text is not "00" as an error and raise
 * ServerResponseException; any parse failure is also raised as that type. The request builder
 * reads the current user's area code, account and password from UserManager.
 */
package com.caldanor.dangzheng.welcome;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class WelcomeXml {

	public List<WelcomeImage> convertResponseToWelcomeImages(String result)
			throws ServerResponseException {
		List<WelcomeImage> images = new ArrayList<WelcomeImage>();

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("response")) {
						// nextText reads the element's text and moves the parser to its end tag,
						// so the loop continues after the response element.
						String response = parser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException(
									"response error... the error code is "
											+ response, response);
						}
					} else if (name.equalsIgnoreCase("image")) {
						WelcomeImage image = new WelcomeImage();
						// The id, url and order are kept as attribute strings; a missing attribute
						// gives null.
						image.setId(parser.getAttributeValue(null, "id"));
						image.setUrl(parser.getAttributeValue(null, "imageUrl"));
						image.setSort(parser.getAttributeValue(null, "order"));
						images.add(image);
					}
					break;
				}
				eventType = parser.next();
			}
			return images;
		} catch (Exception e) {
			// The wrapper built here carries no error code, unlike the one in convertResponse.
			throw new ServerResponseException(e, null);
		}
	}

	// 生成请求字符串
	public String generateCommonRequestXml() {
		User user = UserManager.getInstance().getUser();
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			// Writes an XML declaration with UTF-8 encoding and standalone set, then a request
			// element holding one empty user element with four attributes.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance()
					.getUserAreaCode());
			serializer.attribute(null, "userlogin", user.getAccount());
			serializer.attribute(null, "password", user.getPassword());
			serializer.attribute(null, "type", "android");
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
		// If serialization fails partway, the text written so far is returned and the error is
		// only printed.
		return writer.toString();
	}

	public String convertResponse(String xmlStr) throws ServerResponseException {

		String response = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("response")) {
						response = parser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException(
									"response error... the error code is "
											+ response, response);
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			// Returns the text of the response element, which is "00" on success, or null when the
			// document has no response element.
			return response;
		} catch (Exception e) {
			// The wrapper keeps whatever response code was read before the failure, or null if
			// none was read.
			throw new ServerResponseException(e, response);
		}
	}

}
