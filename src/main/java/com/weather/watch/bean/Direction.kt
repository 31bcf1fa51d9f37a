/*
 * Gson maps the capitalized JSON keys onto a direction's degrees and descriptions.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON leave their fields null.
 */
data class Direction(
    @SerializedName("Degrees")
    val degrees: Int? = null,

    @SerializedName("LocalizedDescription")
    val localizedDescription: String? = null,

    @SerializedName("English")
    val english: String? = null
)
