/*
 * Maps the JSON name and url keys to nullable strings.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Attribution(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("url")
    val url: String? = null
)
