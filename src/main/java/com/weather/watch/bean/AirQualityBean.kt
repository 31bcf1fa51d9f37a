package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Air quality with lower-case JSON keys. iaqi maps each pollutant name (co, o3, pm25, ...) to its
 * value; any absent key stays null.
 */
data class AirQualityBean(
    @SerializedName("aqi")
    val aqi: Int? = null,
    @SerializedName("attributions")
    val attributions: List<Attribution>? = null,
    @SerializedName("city")
    val city: City? = null,
    @SerializedName("iaqi")
    val iaqi: Map<String, Co>? = null,
    @SerializedName("time")
    val time: Time? = null,
    @SerializedName("forecast")
    val forecast: Forecast? = null
)
