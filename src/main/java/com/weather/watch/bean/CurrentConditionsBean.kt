package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * @Title: [当前天气实体类]
 */
data class CurrentConditionsBean(
    @SerializedName("ApparentTemperature")
    val apparentTemperature: UnitsBean? = null,
    @SerializedName("Ceiling")
    val ceiling: UnitsBean? = null,
    @SerializedName("CloudCover")
    val cloudCover: Int = 0,
    @SerializedName("DewPoint")
    val dewPoint: UnitsBean? = null,
    @SerializedName("EpochTime")
    val epochTime: Long? = null,
    @SerializedName("HasPrecipitation")
    val hasPrecipitation: Boolean = false,
    @SerializedName("IndoorRelativeHumidity")
    val indoorRelativeHumidity: Int = 0,
    @SerializedName("IsDayTime")
    val isDayTime: Boolean = false,
    @SerializedName("Link")
    val link: String = "",
    @SerializedName("LocalObservationDateTime")
    val localObservationDateTime: String = "",
    @SerializedName("MobileLink")
    val mobileLink: String = "",
    @SerializedName("ObstructionsToVisibility")
    val obstructionsToVisibility: String = "",
    @SerializedName("Past24HourTemperatureDeparture")
    val past24HourTemperatureDeparture: UnitsBean? = null,
    @SerializedName("Precip1Hr")
    val precip1Hr: UnitsBean? = null,
    @SerializedName("PrecipitationSummary")
    val precipitationSummary: Map<String, UnitsBean>? = null,
    @SerializedName("PrecipitationType")
    val precipitationType: String? = null,
    @SerializedName("Pressure")
    val pressure: UnitsBean? = null,
    @SerializedName("PressureTendency")
    val pressureTendency: PressureTendency? = null,
    @SerializedName("RealFeelTemperature")
    val realFeelTemperature: UnitsBean? = null,
    @SerializedName("RealFeelTemperatureShade")
    val realFeelTemperatureShade: UnitsBean? = null,
    @SerializedName("RelativeHumidity")
    val relativeHumidity: Int = 0,
    @SerializedName("Temperature")
    val temperature: UnitsBean? = null,
    @SerializedName("TemperatureSummary")
    val temperatureSummary: TemperatureSummary? = null,
    @SerializedName("UVIndex")
    val uvIndex: Int = 0,
    @SerializedName("UVIndexText")
    val uvIndexText: String = "",
    @SerializedName("Visibility")
    val visibility: UnitsBean? = null,
    @SerializedName("WeatherIcon")
    val weatherIcon: Int = 0,
    @SerializedName("WeatherText")
    val weatherText: String = "",
    @SerializedName("WetBulbGlobeTemperature")
    val wetBulbGlobeTemperature: UnitsBean? = null,
    @SerializedName("WetBulbTemperature")
    val wetBulbTemperature: UnitsBean? = null,
    @SerializedName("Wind")
    val wind: Wind? = null,
    @SerializedName("WindChillTemperature")
    val windChillTemperature: UnitsBean? = null,
    @SerializedName("WindGust")
    val windGust: WindGust? = null
)
