/*
 * Maps numeric weather icon ids to drawable resource ids in the com.weather.resources mipmap set,
 * with one lookup for each icon style. Both lookups are stateless when expressions over the same
 * ids (1–8, 11–26 and 29–44), so they can be called in any order. Any other id, such as 9, 10, 27,
 * 28, zero or a negative number, returns a fixed default icon instead of failing.
 */
package com.weather.watch.utils

import com.weather.resources.R

/**
 * Holds no state, so each lookup depends only on the id passed in.
 */
object WeatherUtils {

    /**
     * Returns the style5 drawable whose name ends in the id padded to two digits, so 7 gives
     * ic_style5_weather_07. Ids without a branch, such as 9 or 27, return ic_style5_weather_01,
     * the same drawable as id 1.
     */
    fun getStyle5SkyConIconResId(iconId: Int): Int {
        return when (iconId) {
            1 -> R.mipmap.ic_style5_weather_01
            2 -> R.mipmap.ic_style5_weather_02
            3 -> R.mipmap.ic_style5_weather_03
            4 -> R.mipmap.ic_style5_weather_04
            5 -> R.mipmap.ic_style5_weather_05

            6 -> R.mipmap.ic_style5_weather_06
            7 -> R.mipmap.ic_style5_weather_07
            8 -> R.mipmap.ic_style5_weather_08
            // Ids 9 and 10 have no branch, so they reach the else default.
            11 -> R.mipmap.ic_style5_weather_11
            12 -> R.mipmap.ic_style5_weather_12

            13 -> R.mipmap.ic_style5_weather_13
            14 -> R.mipmap.ic_style5_weather_14
            15 -> R.mipmap.ic_style5_weather_15
            16 -> R.mipmap.ic_style5_weather_16
            17 -> R.mipmap.ic_style5_weather_17

            18 -> R.mipmap.ic_style5_weather_18
            19 -> R.mipmap.ic_style5_weather_19
            20 -> R.mipmap.ic_style5_weather_20
            21 -> R.mipmap.ic_style5_weather_21
            22 -> R.mipmap.ic_style5_weather_22

            23 -> R.mipmap.ic_style5_weather_23
            24 -> R.mipmap.ic_style5_weather_24
            25 -> R.mipmap.ic_style5_weather_25
            26 -> R.mipmap.ic_style5_weather_26
            // Ids 27 and 28 are skipped, so they also return the default.
            29 -> R.mipmap.ic_style5_weather_29

            30 -> R.mipmap.ic_style5_weather_30
            31 -> R.mipmap.ic_style5_weather_31
            32 -> R.mipmap.ic_style5_weather_32
            33 -> R.mipmap.ic_style5_weather_33
            34 -> R.mipmap.ic_style5_weather_34

            35 -> R.mipmap.ic_style5_weather_35
            36 -> R.mipmap.ic_style5_weather_36
            37 -> R.mipmap.ic_style5_weather_37
            38 -> R.mipmap.ic_style5_weather_38
            39 -> R.mipmap.ic_style5_weather_39

            40 -> R.mipmap.ic_style5_weather_40
            41 -> R.mipmap.ic_style5_weather_41
            42 -> R.mipmap.ic_style5_weather_42
            43 -> R.mipmap.ic_style5_weather_43
            // 44 is the highest id mapped, so 45 and above return the default.
            44 -> R.mipmap.ic_style5_weather_44

            else -> R.mipmap.ic_style5_weather_01
        }
    }

    /**
     * Returns the ic_weather_ drawable whose name ends in the unpadded id, so 7 gives
     * ic_weather_7, and unmatched ids return ic_weather_01. A new id has to be added to both
     * lookups if both styles are to show it.
     */
    fun getStyleSkyConIconResId(iconId: Int): Int {
        return when (iconId) {
            1 -> R.mipmap.ic_weather_1
            2 -> R.mipmap.ic_weather_2
            3 -> R.mipmap.ic_weather_3
            4 -> R.mipmap.ic_weather_4
            5 -> R.mipmap.ic_weather_5

            6 -> R.mipmap.ic_weather_6
            7 -> R.mipmap.ic_weather_7
            8 -> R.mipmap.ic_weather_8
            11 -> R.mipmap.ic_weather_11
            12 -> R.mipmap.ic_weather_12

            13 -> R.mipmap.ic_weather_13
            14 -> R.mipmap.ic_weather_14
            15 -> R.mipmap.ic_weather_15
            16 -> R.mipmap.ic_weather_16
            17 -> R.mipmap.ic_weather_17

            18 -> R.mipmap.ic_weather_18
            19 -> R.mipmap.ic_weather_19
            20 -> R.mipmap.ic_weather_20
            21 -> R.mipmap.ic_weather_21
            22 -> R.mipmap.ic_weather_22

            23 -> R.mipmap.ic_weather_23
            24 -> R.mipmap.ic_weather_24
            25 -> R.mipmap.ic_weather_25
            26 -> R.mipmap.ic_weather_26
            29 -> R.mipmap.ic_weather_29

            30 -> R.mipmap.ic_weather_30
            31 -> R.mipmap.ic_weather_31
            32 -> R.mipmap.ic_weather_32
            33 -> R.mipmap.ic_weather_33
            34 -> R.mipmap.ic_weather_34

            35 -> R.mipmap.ic_weather_35
            36 -> R.mipmap.ic_weather_36
            37 -> R.mipmap.ic_weather_37
            38 -> R.mipmap.ic_weather_38
            39 -> R.mipmap.ic_weather_39

            40 -> R.mipmap.ic_weather_40
            41 -> R.mipmap.ic_weather_41
            42 -> R.mipmap.ic_weather_42
            43 -> R.mipmap.ic_weather_43
            // 44 is also the highest id mapped here, so 45 and above reach the else default.
            44 -> R.mipmap.ic_weather_44

            else -> R.mipmap.ic_weather_01
        }
    }

}
