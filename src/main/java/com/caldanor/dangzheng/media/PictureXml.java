/*
 * Builds XML request bodies for paged picture lists, uploads and deletes, and parses the matching
 * XML responses. Every request has a request root. Inside it, a user element carries the area code
 * from UserManager as appid, plus the current user's account and password, followed by a param
 * element with call-specific attributes. Every parser walks the document with a pull parser and
 * treats a response element whose text is not "00" as a failure. Any exception, that one included,
 * is wrapped in a ServerResponseException carrying the last response code read.
 * convertResponseToObject yields the Picture/Image lists that PictureManager stores.
 */
package com.caldanor.dangzheng.media;

import android.util.Xml;

import com.caldanor.dangzheng.base.BaseXml;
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

public class PictureXml extends BaseXml {

	public String generatePictureRequest(String pageSize, String pageNumber,
			String type) {
		// UserManager must hold a user: a null user causes a NullPointerException, which none of
		// the catch blocks below handles.
		User user = UserManager.getInstance().getUser();
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(stringWriter);
			// Writes an XML declaration with encoding UTF-8 and standalone set to yes.
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance()
					.getUserAreaCode());
			serializer.attribute(null, "userlogin", user.getAccount());
			serializer.attribute(null, "password", user.getPassword());
			serializer.endTag(null, "user");
			serializer.startTag(null, "param");
			// The three values are copied verbatim as attributes; for example, pageSize "10",
			// pageNumber "1" and some type t give a param element with pageSize="10"
			// pageNumber="1" type="t".
			serializer.attribute(null, "pageSize", pageSize);
			serializer.attribute(null, "pageNumber", pageNumber);
			serializer.attribute(null, "type", type);
			serializer.endTag(null, "param");
			serializer.endTag(null, "request");

			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			// Serializer errors are printed and swallowed, so the method still returns whatever
			// was written before the failure, possibly an empty string.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	public String generateUpLoadPictureRequest(String title, String description) {
		User user = UserManager.getInstance().getUser();
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(stringWriter);
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", user.getAccount());
			serializer.attribute(null, "password", user.getPassword());
			serializer.endTag(null, "user");
			serializer.startTag(null, "param");
			// Title and description are sent twice: as param attributes and as the text of
			// separate title and content elements.
			serializer.attribute(null, "title", title);
			serializer.attribute(null, "content ", description);
			serializer.endTag(null, "param");
			serializer.startTag(null, "title");
			serializer.text(title);
			serializer.endTag(null, "title");
			serializer.startTag(null, "content");
			serializer.text(description);
			serializer.endTag(null, "content");
			serializer.endTag(null, "request");

			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}
	
	public String deletePictureRequest(String id) {
		User user = UserManager.getInstance().getUser();
		StringWriter stringWriter = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(stringWriter);
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", user.getAccount());
			serializer.attribute(null, "password", user.getPassword());
			serializer.endTag(null, "user");
			serializer.startTag(null, "param");
			// The picture id travels as the pikerid attribute.
			serializer.attribute(null, "pikerid", id);
			serializer.endTag(null, "param");
			serializer.endTag(null, "request");

			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	public List<Picture> convertResponseToObject(String responseStr)
			throws ServerResponseException {
		// Stays null until a response element is read, so a failure before that point produces an
		// exception with a null code.
		String response = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(responseStr));
			List<Picture> pictureList = new ArrayList<Picture>();
			Picture picture = null;
			ArrayList<Image> images = null;
			Image image = null;
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, but tag is only dereferenced in
				// the START_TAG branch, where it is set.
				String tag = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("response")) {
						// nextText consumes the element's text and leaves the parser on its end
						// tag.
						response = xmlPullParser.nextText();
						if (!response.equals("00"))
							throw new ServerResponseException(
									"response error... the error code is "
											+ response, response);
					} else if (tag.equalsIgnoreCase("piker")) {
						picture = new Picture();
						// a piker without <medias> has an empty list, not none
						picture.setImages(new ArrayList<Image>());
						picture.setId(xmlPullParser
								.getAttributeValue(null, "id"));
						picture.setTitle(xmlPullParser.getAttributeValue(null,
								"title"));
						picture.setDescription(xmlPullParser
								.getAttributeValue(null, "content"));
						String status = xmlPullParser.getAttributeValue(null,
								"status");
						picture.setCheckflag(status);
						// Any status containing the character "2" copies rejectopinion into check.
						// For example, "2" takes the opinion and "1" gives an empty string. A
						// missing status throws a NullPointerException, which the catch below
						// wraps.
						int check = status.indexOf("2");
						if(check>=0){
							picture.setCheck(xmlPullParser.getAttributeValue(null,
									"rejectopinion"));
						}else{
							picture.setCheck("");
						}
						pictureList.add(picture);
					} else if (tag.equalsIgnoreCase("medias")) {
						// A medias element replaces the piker's empty list with a fresh one, which
						// later media elements fill.
						images = new ArrayList<Image>();
						picture.setImages(images);
					} else if (tag.equalsIgnoreCase("media")) {
						// Images are added to the list from the most recent medias element, so a
						// media element needs a preceding medias element.
						image = new Image();
						images.add(image);
						image.setSmallImageUrl(xmlPullParser.getAttributeValue(
								null, "smallmediaUrl"));
						image.setType(xmlPullParser.getAttributeValue(null,
								"type"));
						image.setLargerImageUrl(xmlPullParser
								.getAttributeValue(null, "mediaUrl"));
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
			// Pictures come back in document order.
			return pictureList;
		} catch (Exception e) {
			// This also catches the ServerResponseException thrown above for a non-"00" code and
			// wraps it again with that code.
			throw new ServerResponseException(e, response);
		}
	}

	public String convertPictureResponse(String xmlStr)
			throws ServerResponseException {
		// Stays null when the response contains no piker element.
		String result = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String response = null;
		try {
			xmlPullParser.setInput(new StringReader(xmlStr));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("response")) {
						response = xmlPullParser.nextText();
						if (!response.equals("00"))
							throw new ServerResponseException(
									"response error... the error code is "
											+ response, response);
					} else if (tag.equalsIgnoreCase("piker")) {
						// Each piker overwrites the previous id, so the last one in the document
						// wins.
						result = xmlPullParser.getAttributeValue(null, "id");
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e, response);
		}
		return result;
	}
	
	public Boolean deletePictureResponse(String xmlStr)
			throws ServerResponseException {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String response = null;
		// A Boolean object, so the method can return null as well as true.
		Boolean succeed = null;
		try {
			xmlPullParser.setInput(new StringReader(xmlStr));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("response")) {
						response = xmlPullParser.nextText();
						if (!response.equals("00"))
							throw new ServerResponseException(
									"response error... the error code is "
											+ response, response);
					} else {
						// Any start tag other than response sets true, including the document's
						// root. The result is null only if response is the sole element; unboxing
						// that null would throw.
						succeed = true;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e, response);
		}
		return succeed;
	}
}
