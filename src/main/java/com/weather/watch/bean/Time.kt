/*
 * Holds a time value read by Gson from the keys iso, s, tz and v, each nullable.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Time(
    @SerializedName("iso")
    val iso: String? = null,
    @SerializedName("s")
    val s: String? = null,
    @SerializedName("tz")
    val tz: String? = null,
    @SerializedName("v")
    val v: Int?=null
)
