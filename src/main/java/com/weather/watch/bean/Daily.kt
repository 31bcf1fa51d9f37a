/*
 * Groups four daily series parsed by Gson, all using the element type O3; any missing list stays
 * null.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Daily(
    //O₃ 
    @SerializedName("o3")
    val o3: List<O3>? = null,
    //PM10
    @SerializedName("pm10")
    val pm10: List<O3>? = null,
    //PM2.5
    @SerializedName("pm25")
    val pm25: List<O3>? = null,
    //UVI
    @SerializedName("uvi")
    val uvi: List<O3>? = null
)
