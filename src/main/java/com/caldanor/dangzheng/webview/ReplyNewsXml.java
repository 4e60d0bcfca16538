/*
 * Builds the XML request bodies for posting a comment and for fetching a page of comments, and
 * parses the matching server responses. Each builder streams elements into a StringWriter with an
 * XmlSerializer and returns the text. Each parser walks the pull-parser events and treats a
 * response element whose text is not "00" as a failure. Both parsers report every failure as
 * ServerResponseException. The list parser also turns the attributes of each gjpl element into a
 * Gjpl object.
 */
package com.caldanor.dangzheng.webview;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ReplyNewsXml {
	
	/*<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
	<request>
	    <user appid="" userlogin="" password="" token=""/>
	    <para gjid="" content=""/>
	</request>*/
	
	public String getReplyRequest(String appid,String userlogin,String password,
			String gjid,String content,String token){
		
		// Collects the serialized output; if the serializer throws, the text written so far is
		// returned.
		StringWriter sw = new StringWriter();
		try{
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(sw);
			
			// Writes a header declaring UTF-8 and standalone="yes".
			xml.startDocument("UTF-8", true);//开始文档
			xml.startTag(null, "request");//开启根节点标签
				xml.startTag(null, "user");//开启用户标签
					//设置用户信息
					xml.attribute(null, "appid", appid);
					xml.attribute(null, "userlogin", userlogin);
					xml.attribute(null, "password", password);
					xml.attribute(null, "token", token);
				xml.endTag(null, "user");//结束用户标签
				
				xml.startTag(null, "para");//开启参数标签
					//设置参数信息
					xml.attribute(null, "gjid", gjid);
					xml.attribute(null, "content", content);
				xml.endTag(null, "para");//结束参数标签
			xml.endTag(null, "request");//结束根节点标签
			xml.endDocument();//结束文档
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	/*<?xml version="1.0" encoding="UTF-8" standalone="yes"?><response>00</response>*/
	public void getReplyResponse(String xmlStr) throws ServerResponseException{
		XmlPullParser parser = Xml.newPullParser();
		// Holds the status text once it is read, so the catch block can attach it; it stays null
		// if no response element was reached.
		String response = null;
		try{
			parser.setInput(new StringReader(xmlStr));
			
			int eventType = parser.getEventType();
			// Loops to the end of the document; a body with no response element ends without an
			// exception.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Tag names match without regard to case, and getName is used only for start
					// tags.
					if (nodeName.equalsIgnoreCase("response")) {
						response = parser.nextText();
						// Success needs the exact text "00"; any other code is thrown.
						if(!response.equals("00")){
							throw new ServerResponseException("response error... the error code is "+response, response);
						}
					}
					break;
				}
				
				eventType = parser.next();
			}
		}catch (Exception e) {
			// Every failure, including the code check above and malformed XML, is wrapped again
			// here with the last status read.
			throw new ServerResponseException(e,response);
		}
	}
	
	/*<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
	<request>
	    <user appid="" userlogin="" password="" token=""/>
	    <para gjid="" pageSize="10" pageNumber="1"/>
	</request>*/
	
	public String getReplyListRequest(String appid,String userlogin,String password,
			String gjid ,int pageNumber,int pageSize,String token){
		
		StringWriter sw = new StringWriter();
		try{
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(sw);
			
			xml.startDocument("UTF-8", true);//开始文档
			xml.startTag(null, "request");//开启根节点标签
				xml.startTag(null, "user");//开启用户标签
					//设置用户信息
					xml.attribute(null, "appid", appid);
					xml.attribute(null, "userlogin", userlogin);
					xml.attribute(null, "password", password);
					xml.attribute(null, "token", token);
				xml.endTag(null, "user");//结束用户标签
				
				xml.startTag(null, "para");//开启参数标签
					//设置参数信息
					xml.attribute(null,"gjid",gjid==null?"":gjid);
					// Both paging numbers are written as decimal strings, for example
					// pageSize="10" pageNumber="2".
					xml.attribute(null, "pageSize", String.valueOf(pageSize));
					xml.attribute(null, "pageNumber", String.valueOf(pageNumber));
				xml.endTag(null, "para");//结束参数标签
			xml.endTag(null, "request");//结束根节点标签
			xml.endDocument();//结束文档
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	/*<response>00</response>
	<gjpl id="" content="" plry="" plysj="" headcode=""/>*/
	public List<Gjpl> getReplyListResponse(String xmlStr) throws ServerResponseException{
		XmlPullParser parser = Xml.newPullParser();
		String response = null;
		List<Gjpl> gjpls = new ArrayList<Gjpl>();
		try{
			parser.setInput(new StringReader(xmlStr));
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Status and gjpl elements are handled in document order; rows read before a
					// failing status are lost because the exception replaces the return.
					if (nodeName.equalsIgnoreCase("response")) {
						response = parser.nextText();
						if(!response.equals("00")){
							throw new ServerResponseException("response error... the error code is "+response, response);
						}
					} else if (nodeName.equalsIgnoreCase("gjpl")){
						Gjpl gjpl = new Gjpl();
						// An attribute missing from a gjpl element is stored as null.
						gjpl.setId(parser.getAttributeValue(null, "id"));
						gjpl.setContent(parser.getAttributeValue(null, "content"));
						gjpl.setPlry(parser.getAttributeValue(null, "plry"));
						gjpl.setPlysj(parser.getAttributeValue(null, "plysj"));
						gjpl.setHeadcode(parser.getAttributeValue(null, "headcode"));
						gjpls.add(gjpl);
					}
					break;
				}
				
				eventType = parser.next();
			}
		}catch (Exception e) {
			throw new ServerResponseException(e,response);
		}
		// An empty list means the server reported no error but sent no rows.
		return gjpls;
	}

}
