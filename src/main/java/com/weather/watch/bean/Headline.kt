package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * The forecast's headline text; any absent key stays null.
 */
data class Headline(
    @SerializedName("Text")
    val text: String? = null
)
