package com.weather.watch.utils

object StringUtils {

    /**
     * True for null and for "".
     */
    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }
}
