/*
 * Pairs Imperial and Metric Unit readings with a bare Value; Gson leaves any missing key null.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class UnitsBean(
    @SerializedName("Imperial")
    val imperial: Unit? = null,
    @SerializedName("Metric")
    val metric: Unit? = null,
    @SerializedName("Value")
    val value: Double? = null
)
