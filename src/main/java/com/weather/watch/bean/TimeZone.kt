/*
 * Holds time zone data read by Gson from keys Code, Name, GmtOffset and IsDaylightSaving; any key
 * that is absent stays null.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class TimeZone(
    @SerializedName("Code")
    val code: String? = null,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("GmtOffset")
    val gmtOffset: Double? = null,
    @SerializedName("IsDaylightSaving")
    val isDaylightSaving: Boolean? = null
)
