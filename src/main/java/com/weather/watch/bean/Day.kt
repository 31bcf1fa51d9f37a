/*
 * Holds the forecast values of a Day object as Gson reads them from JSON. Each property carries
 * @field:SerializedName, so Gson matches the capitalized JSON key and writes straight into the
 * backing field. Every property is nullable and defaults to null, so a key missing from the
 * payload leaves that value null instead of failing the parse. Measured amounts share the
 * UnitsBean type, while Wind and WindGust share the Wind type.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can use. Any field read later must be null-checked, because the JSON may omit the key or
 * send an explicit null.
 */
data class Day(

    @field:SerializedName("CloudCover")
    val cloudCover: Int? = null,

    @field:SerializedName("Evapotranspiration")
    val evapotranspiration: UnitsBean? = null,

    @field:SerializedName("HasPrecipitation")
    val hasPrecipitation: Boolean? = null,

    @field:SerializedName("HoursOfIce")
    val hoursOfIce: Double? = null,

    @field:SerializedName("HoursOfPrecipitation")
    val hoursOfPrecipitation: Double? = null,

    @field:SerializedName("HoursOfRain")
    val hoursOfRain: Double? = null,

    @field:SerializedName("HoursOfSnow")
    val hoursOfSnow: Double? = null,

    @field:SerializedName("Ice")
    val ice: UnitsBean? = null,

    @field:SerializedName("IceProbability")
    val iceProbability: Int? = null,

    @field:SerializedName("Icon")
    val icon: Int? = null,

    @field:SerializedName("IconPhrase")
    val iconPhrase: String? = null,

    @field:SerializedName("PrecipitationProbability")
    val precipitationProbability: Int? = null,

    @field:SerializedName("Rain")
    val rain: UnitsBean? = null,

    @field:SerializedName("RainProbability")
    val rainProbability: Int? = null,

    @field:SerializedName("RelativeHumidity")
    val relativeHumidity: RelativeHumidity? = null,

    @field:SerializedName("Snow")
    val snow: UnitsBean? = null,

    @field:SerializedName("SnowProbability")
    val snowProbability: Int? = null,

    @field:SerializedName("SolarIrradiance")
    val solarIrradiance: UnitsBean? = null,

    @field:SerializedName("ThunderstormProbability")
    val thunderstormProbability: Int? = null,

    @field:SerializedName("TotalLiquid")
    val totalLiquid: UnitsBean? = null,

    @field:SerializedName("WetBulbTemperature")
    val wetBulbTemperature: WetBulbTemperature? = null,

    @field:SerializedName("Wind")
    val wind: Wind? = null,

    @field:SerializedName("WindGust")
    val windGust: Wind? = null
)
