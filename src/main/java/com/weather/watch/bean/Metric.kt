package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * One value in metric units; any absent key stays null.
 */
data class Metric(
    @SerializedName("Value")
    val value: Double? = null,
    @SerializedName("Unit")
    val unit: String? = null,
    @SerializedName("UnitType")
    val unitType: Int? = null
)
