/*
 * Wraps a single nullable Double read from the JSON key v.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Co(
    @SerializedName("v")
    val v: Double? = null
)
