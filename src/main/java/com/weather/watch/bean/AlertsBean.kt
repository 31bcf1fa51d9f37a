/*
 * Holds one weather alert parsed from JSON with Gson; each @SerializedName binds a capitalized
 * JSON key to a camel-case property, and the Area array nests Area objects.
 */
package com.weather.watch.bean

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so an absent key leaves null and callers must
 * check; the JSON key Class lands in alertsBeanClass because class is a reserved word in Kotlin.
 */
data class AlertsBean(
    @SerializedName("AlarmLevel")
    val alarmLevel: String? = null,
    @SerializedName("AlertId")
    val alertId: Int? = null,
    @SerializedName("Area")
    val area: List<Area>? = null,
    @SerializedName("Category")
    val category: String? = null,
    @SerializedName("Class")
    val alertsBeanClass: String? = null,
    @SerializedName("CountryCode")
    val countryCode: String? = null,
    @SerializedName("Description")
    val description: LastAction? = null,
    @SerializedName("Disclaimer")
    val disclaimer: String? = null,
    @SerializedName("HaveReadyStatements")
    val haveReadyStatements: Boolean? = null,
    @SerializedName("Level")
    val level: String? = null,
    @SerializedName("Link")
    val link: String? = null,
    @SerializedName("MobileLink")
    val mobileLink: String? = null,
    @SerializedName("Priority")
    val priority: Int? = null,
    @SerializedName("Source")
    val source: String? = null,
    @SerializedName("SourceId")
    val sourceId: Int? = null,
    @SerializedName("Type")
    val type: String? = null,
    @SerializedName("TypeId")
    val typeId: String? = null
)
