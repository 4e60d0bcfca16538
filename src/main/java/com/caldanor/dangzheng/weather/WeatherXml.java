/*
 * Pulls the city name and the weather, wind and temperature of the first forecast entry out of a
 * weather XML reply into a WeatherData. A pull parser walks the events, and the isTarget flag
 * limits the three forecast fields to tags seen after weather_data opens. Any parse error is
 * logged and the partly filled object is still returned.
 */
package com.caldanor.dangzheng.weather;

import android.util.Xml;

import java.io.StringReader;

import org.caldanor.android.util.LogUtil;
import org.xmlpull.v1.XmlPullParser;

public class WeatherXml {
	
	public WeatherData getWeatherResponse(String xml){
		WeatherData weatherData = new WeatherData();
		XmlPullParser  parser = Xml.newPullParser();
		boolean isTarget = false;
		boolean isFinished = false;
		
		try {
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				// getName is null for non-tag events, but only the START_TAG branch reads it.
				String name = parser.getName();
				switch (eventType){
				case XmlPullParser.START_TAG:
					// currentCity is read wherever it appears, whether or not weather_data has
					// opened.
					if(name.equalsIgnoreCase("currentCity")){
						weatherData.setCurrentCity(parser.nextText());
					}else if(name.equalsIgnoreCase("weather_data")){
						isTarget = true;
					}else if(name.equalsIgnoreCase("weather")&&isTarget){
						weatherData.setWeather(parser.nextText());
					}else if(name.equalsIgnoreCase("wind")&&isTarget){
						weatherData.setWind(parser.nextText());
					}else if(name.equalsIgnoreCase("temperature")&&isTarget){
						weatherData.setTemperature(parser.nextText());
						// Temperature ends the walk, so weather and wind are captured only if they
						// come before it in the first entry.
						isFinished = true;
						LogUtil.d("Weather", "name:"+name+"  parser:"+parser+"  ");
					}
					break;		
				default: break;
				}
				
				// 只取第一天的天气数据
				if(isFinished) break;
				eventType = parser.next();
				
			}
		} catch (Exception e) {
			LogUtil.d("Weather", "解析xml出错了");
			e.printStackTrace();
		}
		return weatherData;
	}
}
