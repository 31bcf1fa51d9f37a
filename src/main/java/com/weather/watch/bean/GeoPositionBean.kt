package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * The location: its name, country, time zone and coordinates; an absent key stays null.
 */
data class GeoPositionBean(
    @SerializedName("LocalizedName")
    val localizedName: String? = null,
    @SerializedName("Country")
    val country: Country? = null,
    @SerializedName("TimeZone")
    val timeZone: TimeZone? = null,
    @SerializedName("GeoPosition")
    val geoPosition: GeoPosition? = null
)
