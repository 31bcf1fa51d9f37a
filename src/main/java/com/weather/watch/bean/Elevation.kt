/*
 * Gson fills an elevation's metric and imperial forms from JSON.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Elevation(
    @SerializedName("Metric")
    val metric: Metric? = null,

    @SerializedName("Imperial")
    val imperial: Imperial? = null
)
