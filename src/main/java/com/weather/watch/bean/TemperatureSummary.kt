package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Temperature ranges over the past hours; each range has Minimum and Maximum like
 * WetBulbTemperature, and is null when absent.
 */
data class TemperatureSummary(
    @SerializedName("Past6HourRange")
    val past6HourRange: WetBulbTemperature? = null,
    @SerializedName("Past12HourRange")
    val past12HourRange: WetBulbTemperature? = null,
    @SerializedName("Past24HourRange")
    val past24HourRange: WetBulbTemperature? = null
)
