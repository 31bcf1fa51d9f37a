/*
 * Root Gson model of a forecast response: one headline and a list of days.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class DailyForecastsBean(
    @SerializedName("DailyForecasts")
    val dailyForecasts: List<DailyForecast>? = null,
    @SerializedName("Headline")
    val headline: Headline? = null
)
