/*
 * Gathers one weather response as Gson reads it: position, current and hourly lists, daily
 * forecasts, alerts and air quality.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Objects and arrays missing from the JSON stay null, while a missing isTemperatureF stays false.
 */
data class ForecastsBean(
    @SerializedName("geoPosition")
    val geoPosition: GeoPositionBean? = null,

    @SerializedName("currentConditions")
    val currentConditions: List<CurrentConditionsBean>? = null, // 它是一个 JSON 数组

    @SerializedName("hourlyForecasts")
    val hourlyForecasts: List<HourlyForecastsBean>? = null,

    @SerializedName("dailyForecasts")
    val dailyForecasts: DailyForecastsBean? = null,

    @SerializedName("alerts")
    val alerts: List<AlertsBean>? = null,

    @SerializedName("airQuality")
    val airQuality: AirQualityBean? = null,

    @SerializedName("isTemperatureF")
    val isTemperatureF: Boolean = false
)
