/*
 * Holds a location's latitude, longitude and nested elevation, read by Gson from capitalized keys.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class GeoPosition(
    @SerializedName("Latitude")
    val latitude: Double? = null,

    @SerializedName("Longitude")
    val longitude: Double? = null,

    @SerializedName("Elevation")
    val elevation: Elevation? = null
)
