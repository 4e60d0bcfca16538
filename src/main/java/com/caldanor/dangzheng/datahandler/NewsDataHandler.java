/*
 * Requests one page of news for a column from the endpoint in the HttpURL annotation and parses
 * the reply into News objects with their images. generateParamsString writes the current user's
 * area code, login and password and the device id into a user element, then the column id, page
 * size and page number from params[0..2] into a para element. dataParser creates a News for each
 * releases element and attaches each following image element to the most recent one through the
 * shared newsImages list. It returns that list, or the status code as a String when the code is
 * not "00".
 */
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

@HttpURL(value="phoneClient/gj_findHybridGjList.do")
public class NewsDataHandler implements DataHandler {

	@Override
	public String generateParamsString(Object... params) {
		User user=UserManager.getInstance().getUser();
		StringWriter paramsWriter=new StringWriter();
		XmlSerializer serializer=Xml.newSerializer();
		try {
			serializer.setOutput(paramsWriter);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", user.getAccount());
			serializer.attribute(null, "password", user.getPassword());
			serializer.attribute(null, "token", DeviceParamters.getInstance().getDeviceId()+"");
			serializer.endTag(null, "user");
			serializer.startTag(null, "para");
			// params needs at least three entries in this order; for example, {12, 20, 1} gives
			// columnsId="12", pageSize="20", pageNumber="1". Fewer entries throw
			// ArrayIndexOutOfBoundsException, which the catches below do not handle.
			serializer.attribute(null, "columnsId", String.valueOf(params[0]));  //栏目ID
			serializer.attribute(null, "pageSize", String.valueOf(params[1]));  //每页的新闻数量
			serializer.attribute(null, "pageNumber", String.valueOf(params[2]));  //页码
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
		// If the serializer fails, only the stack trace is printed and the partly written XML is
		// returned.
		return paramsWriter.toString();
	}


	@Override
	public Object dataParser(String xmlStr) {
		XmlPullParser pullParser = Xml.newPullParser();
		// newsItem and newsImages carry over between loop passes and always refer to the last
		// releases element read.
		News newsItem = null;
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
							// Any code but "00", for example "10", becomes the whole result at
							// once, and items already parsed are dropped.
							return response;
						}
					} else if (tagName.equalsIgnoreCase("releases")) {
						// <releases title="" releasesID="" type=""
						// description="" upCount="" downCount="" readCount=""
						// url=""/>
						newsItem = new News();
						newsImages=new ArrayList<NewsImage>();
						// The images list is set on the item before it is filled, so images
						// appended to newsImages afterwards belong to this News.
						newsItem.setImages(newsImages);
						newsItem.setTitle(pullParser.getAttributeValue(null,"title"));
						newsItem.setId(pullParser.getAttributeValue(null, "releasesID"));
						newsItem.setType(pullParser.getAttributeValue(null,"type"));
						newsItem.setDescription(pullParser.getAttributeValue(null,"description"));
						newsItem.setUpCount(pullParser.getAttributeValue(null,"upCount"));
						newsItem.setDownCount(pullParser.getAttributeValue(null,"downCount"));
						newsItem.setReadCount(pullParser.getAttributeValue(null,"readCount"));
						newsItem.setUrl(pullParser.getAttributeValue(null, "url"));
						newsItem.setTagId(pullParser.getAttributeValue(null, "tagid"));
						newsItem.setTag(pullParser.getAttributeValue(null, "tag"));
						newsItem.setDisplayType(pullParser.getAttributeValue(null, "disType"));
						news.add(newsItem);

					} else if (tagName.equalsIgnoreCase("image")) {
						// <image imgdesc="" url="" order=""/>
						NewsImage image = new NewsImage();
						// The image takes the id of the preceding releases element; for example,
						// releasesID="88" gives each following image the news id "88".
						image.setNewsId(newsItem.getId());
						image.setDescription(pullParser.getAttributeValue(null,"imgdesc"));
						image.setImageUrl(pullParser.getAttributeValue(null,"url"));
						image.setOrder(pullParser.getAttributeValue(null,"order"));
						newsImages.add(image);
					}
					break;
				default:
					break;
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			// After a parse failure the items read so far are returned, so a reply cut off midway
			// yields a shorter list rather than an error code.
			e.printStackTrace();
		}
		return news;
	}

}
