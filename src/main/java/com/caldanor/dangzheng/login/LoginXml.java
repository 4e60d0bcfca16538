/*
 * Builds the XML body of the login request and parses the server's reply into a map.
 * getLoginRequest writes a single user element whose attributes carry the credentials, the area
 * code and the token. getResponse walks the reply with a pull parser, rejects any response code
 * other than "00", records the status text under "state" and turns a user element into a User
 * under "user". Each user element also stores the user's name and avatar number through
 * PeopleManager as a side effect.
 */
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
		// On a serializer error the exception is only printed, and whatever was written so far is
		// returned, which may be an empty or partial document.
		StringWriter writer = new StringWriter();
		try 
		{
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null,"userlogin", account );
			serializer.attribute(null,"password", password);
			serializer.attribute(null, "appid", appid);
			serializer.attribute(null, "token", token);
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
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
		// Declared outside the try so the catch can attach the response code, or null if no
		// response element has been read yet.
		String nodeValue=null;
		HashMap<String, Object> values=new HashMap<String, Object>();
		try
		{
			parser.setInput(new StringReader(xmlStr));
			int eventType=parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT)
			{
				// getName is null for text events, but name is used only in the START_TAG case.
				String name=parser.getName();
				switch (eventType)
				{
					default:
						break;
					case XmlPullParser.START_TAG:
					{
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the loop's next() carries on after the element.
						if(name.equalsIgnoreCase("response"))
						{
							nodeValue=parser.nextText();
							// Any code other than "00" stops parsing. Because this throw is inside
							// the try, the catch below wraps it again together with the same code.
							if(!nodeValue.equals("00"))
							{
								throw new ServerResponseException("response error... the error code is "+ nodeValue,nodeValue);
							}
						}
						else if (name.equalsIgnoreCase("status"))
						{
							String state = parser.nextText();
							values.put("state", state);
						}

						else if(name.equalsIgnoreCase("user"))
						{
							User user = new User();
							String headCode = parser.getAttributeValue(null,"head_code");
							String userName = parser.getAttributeValue(null,"name");
							user.setAccount(parser.getAttributeValue(null, "userlogin"));
							user.setPassword(parser.getAttributeValue(null, "password"));
							user.setName(parser.getAttributeValue(null, "name"));
							user.setSex(parser.getAttributeValue(null, "sex"));
							user.setPhoneNumber(parser.getAttributeValue(null, "phone_number"));
							user.setAddress(parser.getAttributeValue(null, "address"));
							user.setBirthday(parser.getAttributeValue(null, "birthday"));
							user.setEmail(parser.getAttributeValue(null, "email"));
							if(headCode != null && !headCode.equals(""))
							{
								// Reduces the code to plain digits, e.g. "people07" gives "07",
								// then 7, then "7". Anything that is not numeric throws
								// NumberFormatException, which the catch turns into a
								// ServerResponseException.
								String digits = headCode.replaceAll("people", "");
								int number = new Integer(digits);
								headCode = String.valueOf(number);
							}
							People people = new People();
							people.setFlag(headCode);
							people.setName(userName);
							// This database write happens during parsing, so a reply with a user
							// element updates the people table even if a later element fails.
							PeopleManager peopleManager = new PeopleManager();
							peopleManager.insertPeople(people);
							values.put("user", user);
						}

						break;
					}
				}
				eventType=parser.next();
			}
		} 
		catch (Exception e) 
		{
			// Every failure, including I/O and parser errors, leaves the method as a
			// ServerResponseException.
			throw new ServerResponseException(e,nodeValue);
		}
		return values;
	}
}
