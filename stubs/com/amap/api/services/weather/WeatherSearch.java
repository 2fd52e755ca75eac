// Stand-in for the AMap SDK (a map renderer, location device and web services that need native
// libraries and the vendor's servers: plain stand-in).
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The weather service can't be had: it answers from the forecasts a run gives it for a city
 * (setForecast, the way Robolectric's shadows take theirs), with code 1000, and with a not-found
 * code and no result for any other city.
 */
public class WeatherSearch {
	public static final int CODE_SUCCESS = 1000;
	public static final int CODE_NOT_FOUND = 1806;

	private static final Map<String, LocalWeatherForecast> FORECASTS = new HashMap<String, LocalWeatherForecast>();

	public interface OnWeatherSearchListener {
		void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

		void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
	}

	private OnWeatherSearchListener listener;
	private WeatherSearchQuery query;

	public WeatherSearch(Context context) {
	}

	/** The forecast the service gives for a city; null forgets it. */
	public static void setForecast(String city, LocalWeatherForecast forecast) {
		if (forecast == null) FORECASTS.remove(city); else FORECASTS.put(city, forecast);
	}

	public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(WeatherSearchQuery query) {
		this.query = query;
	}

	public void searchWeatherAsyn() {
		// The query type is ignored: even a WEATHER_TYPE_LIVE query is answered through
		// onWeatherForecastSearched, while AMap answers live queries through
		// onWeatherLiveSearched.
		final LocalWeatherForecast forecast = query.city == null ? null : FORECASTS.get(query.city);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (forecast == null) {
					listener.onWeatherForecastSearched(null, CODE_NOT_FOUND);
				} else {
					listener.onWeatherForecastSearched(new LocalWeatherForecastResult(forecast), CODE_SUCCESS);
				}
			}
		});
	}
}
