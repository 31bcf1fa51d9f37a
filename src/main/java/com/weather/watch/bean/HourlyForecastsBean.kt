/*
 * Holds one hour of forecast data read from JSON, with each property bound to a capitalized JSON
 * key. Measured quantities are nested in UnitsBean or Wind objects. Probabilities, index values
 * and cloud cover are plain integers. The time is kept both as a string and as an epoch integer.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

data class HourlyForecastsBean(

	@field:SerializedName("Ceiling")
	val ceiling: UnitsBean? = null,

	@field:SerializedName("CloudCover")
	val cloudCover: Int? = null,

	@field:SerializedName("DateTime")
	val dateTime: String? = null,

	@field:SerializedName("DewPoint")
	val dewPoint: UnitsBean? = null,

	@field:SerializedName("EpochDateTime")
	val epochDateTime: Int? = null,

	@field:SerializedName("Evapotranspiration")
	val evapotranspiration: UnitsBean? = null,

	@field:SerializedName("HasPrecipitation")
	val hasPrecipitation: Boolean? = null,

	@field:SerializedName("Ice")
	val ice: UnitsBean? = null,

	@field:SerializedName("IceProbability")
	val iceProbability: Int? = null,

	@field:SerializedName("IconPhrase")
	val iconPhrase: String? = null,

	@field:SerializedName("IndoorRelativeHumidity")
	val indoorRelativeHumidity: Int? = null,

	@field:SerializedName("IsDaylight")
	val isDaylight: Boolean? = null,

	@field:SerializedName("Link")
	val link: String? = null,

	@field:SerializedName("MobileLink")
	val mobileLink: String? = null,

	@field:SerializedName("PrecipitationProbability")
	val precipitationProbability: Int? = null,

	@field:SerializedName("Rain")
	val rain: UnitsBean? = null,

	@field:SerializedName("RainProbability")
	val rainProbability: Int? = null,

	@field:SerializedName("RealFeelTemperature")
	val realFeelTemperature: UnitsBean? = null,

	@field:SerializedName("RealFeelTemperatureShade")
	val realFeelTemperatureShade: UnitsBean? = null,

	@field:SerializedName("RelativeHumidity")
	val relativeHumidity: Int? = null,

	@field:SerializedName("Snow")
	val snow: UnitsBean? = null,

	@field:SerializedName("SnowProbability")
	val snowProbability: Int? = null,

	@field:SerializedName("SolarIrradiance")
	val solarIrradiance: UnitsBean? = null,

	@field:SerializedName("Temperature")
	val temperature: UnitsBean? = null,

	@field:SerializedName("ThunderstormProbability")
	val thunderstormProbability: Int? = null,

	@field:SerializedName("TotalLiquid")
	val totalLiquid: UnitsBean? = null,

	@field:SerializedName("UVIndex")
	val uvIndex: Int? = null,

	@field:SerializedName("UVIndexText")
	val uvIndexText: String? = null,

	@field:SerializedName("Visibility")
	val visibility: UnitsBean? = null,

	@field:SerializedName("WeatherIcon")
	val weatherIcon: Int? = null,

	@field:SerializedName("WetBulbGlobeTemperature")
	val wetBulbGlobeTemperature: UnitsBean? = null,

	@field:SerializedName("WetBulbTemperature")
	val wetBulbTemperature: UnitsBean? = null,

	@field:SerializedName("Wind")
	val wind: Wind? = null,

	@field:SerializedName("WindGust")
	val windGust: Wind? = null
)
