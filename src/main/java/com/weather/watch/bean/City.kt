/*
 * Maps a city's JSON name, url and geo keys; geo arrives as a list of doubles.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class City(
    @SerializedName("geo")
    val geo: List<Double>? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("url")
    val url: String? = null
)
