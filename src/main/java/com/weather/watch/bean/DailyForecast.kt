/*
 * Gson model for one forecast day, covering date, day and night conditions, temperature ranges,
 * sun, moon and air data; every field is nullable and defaults to null when its key is absent.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Night reuses the Day type, and the shade and plain temperature ranges reuse RealFeelTemperature,
 * so those three ranges share one shape.
 */
data class DailyForecast (
    //空气质量和花粉水平
    @SerializedName("AirAndPollen")
    val airAndPollen: List<AirAndPollen>? = null,
    //日期
    @SerializedName("Date")
    val date: String? = null,
    //白天
    @SerializedName("Day")
    val day: Day? = null,
    @SerializedName("DegreeDaySummary")
    val degreeDaySummary: DegreeDaySummary? = null,
    @SerializedName("EpochDate")
    val epochDate: Int? = null,
    //阳光小时
    @SerializedName("HoursOfSun")
    val hoursOfSun: Double? = null,
    @SerializedName("Link")
    val link: String? = null,
    @SerializedName("MobileLink")
    val mobileLink: String? = null,
    @SerializedName("Moon")
    val moon: Moon? = null,
    //夜
    @SerializedName("Night")
    val night: Day? = null,
    //最高体感温度和最低体感温度
    @SerializedName("RealFeelTemperature")
    val realFeelTemperature: RealFeelTemperature? = null,
    //在阴凉处感觉温度（最低）和在阴凉处感觉温度（最高）
    @SerializedName("RealFeelTemperatureShade")
    val realFeelTemperatureShade: RealFeelTemperature? = null,
    @SerializedName("Sun")
    val sun: Sun? = null,
    //最高气温和最低气温
    @SerializedName("Temperature")
    val temperature: RealFeelTemperature? = null
)
