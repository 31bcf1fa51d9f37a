package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * One air-quality or pollen entry of a forecast day; any absent key stays null.
 */
data class AirAndPollen(
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Value")
    val value: Int? = null
)
