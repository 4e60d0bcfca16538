/*
 * Holds today's weather for one city as four strings, stored exactly as set, with no parsing or
 * checks.
 */
package com.caldanor.dangzheng.weather;

/**
 * 当天天气
 */
public class WeatherData {

	private String currentCity;
	private String weather;
	private String wind;
	/**
	 * Kept as text; nothing here turns it into a number.
	 */
	private String temperature;

	public String getCurrentCity() { return currentCity; }
	public void setCurrentCity(String currentCity) { this.currentCity = currentCity; }
	public String getWeather() { return weather; }
	public void setWeather(String weather) { this.weather = weather; }
	public void setWind(String wind) { this.wind = wind; }
	public String getTemperature() { return temperature; }
	public void setTemperature(String temperature) { this.temperature = temperature; }
}
