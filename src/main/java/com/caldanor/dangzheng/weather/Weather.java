/*
 * Fetches weather for a city name or a coordinate pair and hands the parsed result to a caller's
 * Callback. Both public lookups funnel into the private getLocalWeather(String, Callback), which
 * puts the location into the query string of a URL built on a base address read from the
 * "app_config" preferences. That URL is sent through HttpClient, and the XML reply is turned into
 * WeatherData by WeatherXml before it is passed to Callback.onSuccess.
 */
package com.caldanor.dangzheng.weather;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class Weather {
	private String TAG = "Weather";
	
	private HttpClient httpClient;
	private WeatherXml weatherXml;
	private String baseUrl;
	
	public Weather(Context context){
		// The request path is appended directly to this value, so a configured base URL needs its
		// trailing slash, as the default has.
		baseUrl = context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("weather_url", "http://api.map.baidu.com/");
		httpClient = new HttpClient();
		weatherXml = new WeatherXml();
	}
	
	public void getWeatherByCity(  String currentCity,Callback callback){
		try {
			// The name goes straight into the query string, so it is percent-encoded first; if
			// encoding throws, the raw name is sent.
			currentCity = URLEncoder.encode(currentCity,"utf-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		getLocalWeather(currentCity,callback);
	}
	
	public void getLocalWeather(String longitude,String latitude,Callback callback){
	}
	
	public void getWeatherByLocal(String longitude,String latitude,Callback callback){
		// Sent as one location value, e.g. "116.4,39.9", with the comma left as is.
		getLocalWeather(longitude+","+latitude,callback);
	}

	private void getLocalWeather(String locationValue,final Callback callback){
		String urlStr = baseUrl + "telematics/v3/weather?location="
				+locationValue+"&output=xml&ak=YOUR_BAIDU_AK";
		LogUtil.d(TAG, "urlStr:"+urlStr);
		httpClient.sendRequest(urlStr, new HttpClient.Callback() {

			@Override
			public void onBeforeRequest() {
				
			}

			@Override
			public void onResponse(String result, String url) {
				LogUtil.d("Weather", "result:"+result);
				LogUtil.d(TAG, "callback:"+callback);
				// With a null callback the reply is only logged and never parsed.
				if(callback != null){
					LogUtil.d(TAG, "进来了");
					WeatherData weatherData = weatherXml.getWeatherResponse(result);
					LogUtil.d(TAG, "返回了");
					LogUtil.d(TAG, weatherData.getCurrentCity()+" "+weatherData.getWeather()+" "+weatherData.getTemperature());
					callback.onSuccess(weatherData);
				}
			}

			@Override
			public void onCancelled() {
				
			}
		});
	}
	

	public interface Callback{
		public void onSuccess(WeatherData weatherData);
		public void onFailure();
	}
}
