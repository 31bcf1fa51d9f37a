package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Sunrise and sunset as the date-time strings of the JSON; null when absent.
 */
data class Sun(
    @SerializedName("Rise")
    val rise: String? = null,
    @SerializedName("Set")
    val set: String? = null
)
