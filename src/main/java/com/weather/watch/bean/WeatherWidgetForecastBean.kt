/*
 * Holds one forecast day: its date, its condition, and minimum and maximum temperatures as strings
 * in both Celsius and Fahrenheit.
 */
package com.weather.watch.bean

import java.io.Serializable

data class WeatherWidgetForecastBean(
    var date: String,
    var resIdWeather: String,
    var minTemperatureC: String,
    var maxTemperatureC: String,
    var minTemperatureF: String,
    var maxTemperatureF: String
) : Serializable
