package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Moonrise and moonset as the date-time strings of the JSON; null when absent.
 */
data class Moon(
    @SerializedName("Rise")
    val rise: String? = null,
    @SerializedName("Set")
    val set: String? = null
)
