package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * One value in imperial units; any absent key stays null.
 */
data class Imperial(
    @SerializedName("Value")
    val value: Double? = null,
    @SerializedName("Unit")
    val unit: String? = null,
    @SerializedName("UnitType")
    val unitType: Int? = null
)
