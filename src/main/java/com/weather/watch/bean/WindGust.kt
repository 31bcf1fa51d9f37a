/*
 * Maps the gust JSON key Speed; it stays null when it is absent.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class WindGust(
	@SerializedName("Speed") val speed: UnitsBean? = null
)
