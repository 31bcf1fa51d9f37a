package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether pressure is rising, steady or falling; either key may be absent.
 */
data class PressureTendency(
    @SerializedName("LocalizedText")
    val localizedText: String? = null,
    @SerializedName("Code")
    val code: String? = null
)
