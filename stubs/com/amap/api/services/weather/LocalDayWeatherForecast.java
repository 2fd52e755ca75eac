// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.services.weather;

public class LocalDayWeatherForecast {
	private final String dayWeather;
	private final String dayTemp;
	private final String nightTemp;

	public LocalDayWeatherForecast(String dayWeather, String dayTemp, String nightTemp) {
		this.dayWeather = dayWeather;
		this.dayTemp = dayTemp;
		this.nightTemp = nightTemp;
	}

	public String getDayWeather() {
		return dayWeather;
	}

	public String getDayTemp() {
		return dayTemp;
	}

	public String getNightTemp() {
		return nightTemp;
	}
}
