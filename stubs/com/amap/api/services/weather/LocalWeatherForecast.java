// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.services.weather;

import java.util.List;

public class LocalWeatherForecast {
	private final String city;
	private final List<LocalDayWeatherForecast> weatherForecast;

	public LocalWeatherForecast(String city, List<LocalDayWeatherForecast> weatherForecast) {
		this.city = city;
		this.weatherForecast = weatherForecast;
	}

	public String getCity() {
		return city;
	}

	public List<LocalDayWeatherForecast> getWeatherForecast() {
		return weatherForecast;
	}
}
