// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
	private final LocalWeatherForecast forecast;

	LocalWeatherForecastResult(LocalWeatherForecast forecast) {
		this.forecast = forecast;
	}

	public LocalWeatherForecast getForecastResult() {
		return forecast;
	}
}
