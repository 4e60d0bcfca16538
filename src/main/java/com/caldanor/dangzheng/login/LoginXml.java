package com.caldanor.dangzheng.login;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class LoginXml
{
	public String getLoginRequest(String account,String password,String appid,String token)
	{
		StringWriter writer = new StringWriter();
		try 
		{
			XmlSerializer seri = Xml.newSerializer();
			seri.setOutput(writer);
			seri.startDocument("UTF-8", true);
			seri.startTag(null, "request");
			seri.startTag(null, "user");
			seri.attribute(null,"userlogin", account );
			seri.attribute(null,"password", password);
			seri.attribute(null, "appid", appid);
			seri.attribute(null, "token", token);
			seri.endTag(null, "user");
			seri.endTag(null, "request");
			seri.endDocument();
		}
		catch(IllegalArgumentException e) 
		{
			e.printStackTrace();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return writer.toString();
	}
	
	public HashMap<String, Object> getResponse(String xmlStr)throws ServerResponseException
	{
		XmlPullParser parser=Xml.newPullParser();
		String nodeValue=null;
		HashMap<String, Object> m=new HashMap<String, Object>();
		try
		{
			parser.setInput(new StringReader(xmlStr));
			int sequence=parser.getEventType();
			while(sequence!=XmlPullParser.END_DOCUMENT)
			{
				String name=parser.getName();
				switch (sequence)
				{
					default:
						break;
					case XmlPullParser.START_TAG:
					{
						if(name.equalsIgnoreCase("response"))
						{
							nodeValue=parser.nextText();
							if(!nodeValue.equals("00"))
							{
								throw new ServerResponseException("response error... the error code is "+ nodeValue,nodeValue);
							}
						}
						else if (name.equalsIgnoreCase("status"))
						{
							String state = parser.nextText();
							m.put("state", state);
						}

						else if(name.equalsIgnoreCase("user"))
						{
							User user = new User();
							String headcodeString = parser.getAttributeValue(null,"head_code");
							String name2 = parser.getAttributeValue(null,"name");
							user.setAccount(parser.getAttributeValue(null, "userlogin"));
							user.setPassword(parser.getAttributeValue(null, "password"));
							user.setName(parser.getAttributeValue(null, "name"));
							user.setSex(parser.getAttributeValue(null, "sex"));
							user.setPhoneNumber(parser.getAttributeValue(null, "phone_number"));
							user.setAddress(parser.getAttributeValue(null, "address"));
							user.setBirthday(parser.getAttributeValue(null, "birthday"));
							user.setEmail(parser.getAttributeValue(null, "email"));
							if(headcodeString != null && !headcodeString.equals(""))
							{
								String s = headcodeString.replaceAll("people", "");
								int i = new Integer(s);
								headcodeString = new StringBuilder(String.valueOf(i)).toString();
							}
							People p = new People();
							p.setFlag(headcodeString);
							p.setName(name2);
							PeopleManager pm = new PeopleManager();
							pm.insertPeople(p);
							m.put("user", user);
						}

						break;
					}
				}
				sequence=parser.next();
			}
		} 
		catch (Exception e) 
		{
			throw new ServerResponseException(e,nodeValue);
		}
		return m;
	}
}
