/*
 * One entry of an alert's Area list; each JSON key maps to a nullable string.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Area(
    @SerializedName("Country")
    val country: String? = null,
    @SerializedName("ID")
    val id: String? = null,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Summary")
    val summary: String? = null
)
