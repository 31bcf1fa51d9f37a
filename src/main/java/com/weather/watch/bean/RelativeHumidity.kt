package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Humidity percentages over the day or night; any absent key stays null.
 */
data class RelativeHumidity(
    @SerializedName("Minimum")
    val minimum: Int? = null,
    @SerializedName("Maximum")
    val maximum: Int? = null
)
