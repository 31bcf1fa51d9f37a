package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * A text in the user's language and in English; either is null when absent.
 */
data class LastAction(
    @SerializedName("Localized")
    val localized: String? = null,
    @SerializedName("English")
    val english: String? = null
)
