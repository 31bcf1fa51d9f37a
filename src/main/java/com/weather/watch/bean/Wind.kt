/*
 * Maps the JSON keys Direction and Speed through Gson; absent keys leave null.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class Wind(
	@SerializedName("Direction") val direction: Direction? = null,
	@SerializedName("Speed") val speed: UnitsBean? = null
)
