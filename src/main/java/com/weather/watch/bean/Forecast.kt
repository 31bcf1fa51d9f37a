/*
 * Wraps a single daily value that Gson reads from the JSON key daily.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Forecast(
    @SerializedName("daily")
    val daily: Daily? = null
)
