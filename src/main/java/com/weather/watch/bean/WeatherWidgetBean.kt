/*
 * Holds one widget's weather snapshot, keeping Celsius and Fahrenheit strings side by side with
 * the isF flag, plus optional forecast days; it can be rebuilt from JSON.
 */
package com.weather.watch.bean

import com.google.gson.Gson
import java.io.Serializable

data class WeatherWidgetBean(
    var name: String,
    var date: String,
    var resIdWeatherCur: String,
    var temperatureC: String,
    var temperatureF: String,
    var resIdBgList: List<String>,
    var tzId: String,
    var lat: Double,
    var lon: Double,
    var isF: Boolean,
    var weatherDesc: String,
    var forecastData: List<WeatherWidgetForecastBean>?
) : Serializable {

    companion object {
        /**
         * Parses with Gson. Any exception is printed and becomes null, so callers must handle a
         * null result.
         */
        fun fromJson(json: String): WeatherWidgetBean? {
            return try {
                Gson().fromJson(json, WeatherWidgetBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
