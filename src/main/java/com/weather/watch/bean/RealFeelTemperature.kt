package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * A day's minimum and maximum; either is null when its key is absent.
 */
data class RealFeelTemperature(
    @SerializedName("Maximum")
    val maximum: UnitBean? = null,
    @SerializedName("Minimum")
    val minimum: UnitBean? = null
)
