package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * One forecast day of a pollutant or UV series; any absent key stays null.
 */
data class O3(
    @SerializedName("avg")
    val avg: Int? = null,
    @SerializedName("day")
    val day: String? = null,
    @SerializedName("max")
    val max: Int? = null,
    @SerializedName("min")
    val min: Int? = null
)
