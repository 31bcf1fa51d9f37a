/*
 * Gson model for a country entry; each field stays null when its JSON key is missing.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("ID")
    val id: String? = null,
    @SerializedName("LocalizedName")
    val localizedName: String? = null,
    @SerializedName("EnglishName")
    val englishName: String? = null
)
