/*
 * Holds one measured value read by Gson: a unit label, unit type, value and ValueUnit, all
 * nullable.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Unit(
    @SerializedName("Unit")
    val unit: String? = null,
    @SerializedName("UnitType")
    val unitType: Int? = null,
    @SerializedName("Value")
    val value: Double? = null,
    @SerializedName("ValueUnit")
    val valueUnit: Double? = null
)
