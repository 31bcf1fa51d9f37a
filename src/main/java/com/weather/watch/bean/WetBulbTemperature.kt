/*
 * Maps the JSON keys Maximum and Minimum; either stays null when it is absent.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class WetBulbTemperature(
	@SerializedName("Maximum") val maximum: UnitsBean? = null,
	@SerializedName("Minimum") val minimum: UnitsBean? = null
)
