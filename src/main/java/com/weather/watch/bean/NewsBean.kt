package com.weather.watch.bean

import java.io.Serializable

/**
 * One news item from Flutter; keys match the field names. Serializable so it can ride in the
 * notification intent to MainActivity.
 */
data class NewsBean(
    val title: String? = null,
    val link: String? = null,
    val formatDate: String? = null,
    val pubAuthor: String? = null,
    val thumb: String? = null,
    val summary: String? = null,
    val sourceUrl: String? = null,
    val newsSource: String? = null
) : Serializable
