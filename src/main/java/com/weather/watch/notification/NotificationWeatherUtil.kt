/*
 * Turns a forecast snapshot into the notification title and description for one named scene, and
 * maps scene keys to icon and background resources. getScenesNotificationText sends a scene key,
 * with threshold arrays chosen for Fahrenheit or Celsius, to a private builder. Each builder first
 * prepares default copy. Most builders return that copy when checkIsOrganicAndCity reports neither
 * a paying user nor an added city, or when data they need is missing; otherwise they pick tiered
 * copy from the readings. Every builder reads the shared randomIndex through getRandomIndex, whose
 * parity selects the random1 or random2 wording and stays fixed until initRandom clears it. AQI
 * levels, wind names, unit text, day checks and sky types come from FlutterDataChannel.
 */
package com.weather.watch.notification

import android.content.Context
import android.text.TextUtils
import com.weather.resources.R
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.bean.WeatherPointBean
import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.utils.StringUtils
import kotlin.math.abs
import kotlin.random.Random

/**
 * A Kotlin object, so randomIndex is a single value shared by every caller in the process.
 */
object NotificationWeatherUtil {

    /**
     * Holds -1 until the first getRandomIndex call, then a value from 0 to 99 that stays until
     * initRandom clears it. Only its parity is read in this object, so every builder run between
     * two resets picks the same random1 or random2 variant. getWeatherBgRes takes its own
     * randomIndex parameter and does not read this field.
     */
    private var randomIndex: Int = -1

    /**
     * Draws lazily. The first call after a reset stores Random.nextInt(100), whose range of 0 to
     * 99 never collides with the -1 marker, and later calls return the stored value. For example,
     * a draw of 37 makes every following % 2 test give 1, selecting the random2 strings until the
     * next reset.
     */
    private fun getRandomIndex(): Int {
        if (randomIndex == -1) {
            randomIndex = Random.nextInt(100)
        }
        return randomIndex
    }

    /**
     * With the default true, sets the field back to -1 so the next getRandomIndex call draws
     * afresh. Passing false keeps the current value and its variant. Nothing is drawn here, so the
     * new value only appears once a builder runs.
     */
    fun initRandom(isRandom: Boolean = true) {
        if (isRandom) randomIndex = -1
    }

    //获取场景化文案
    suspend fun getScenesNotificationText(context: Context, ncFunc: String, weather: ForecastsBean): WeatherPointBean {
        // Chooses threshold arrays by the forecast's unit flag. Differences convert by 9/5 only,
        // so a 5 degree Celsius gap becomes 9 and 15 becomes 27. Absolute temperatures also add
        // 32, so 0, 5, 20, 25 and 30 Celsius become 32, 41, 68, 77 and 86. Every builder that
        // takes an array checks its length and returns its default copy on a mismatch, so an
        // edited array must keep its size. Unknown keys return a bean built from an empty string.
        return when (ncFunc) {
            "nc_urgent_func_temp_diff" -> getTempDiffReminderText(
                context,
                if (weather.isTemperatureF) arrayOf(9, 27, 32, 68, 86) else arrayOf(5, 15, 0, 20, 30),
                weather
            )
            "nc_urgent_func_car_wash" -> getCarWashText(
                context,
                if (weather.isTemperatureF) arrayOf(32) else arrayOf(0),
                weather
            )
            "nc_urgent_func_indoor_sport" -> getIndoorSportText(
                context,
                if (weather.isTemperatureF) arrayOf(41, 86) else arrayOf(5, 30),
                weather
            )
            "nc_urgent_func_humidity" -> getHumidityText(context, weather)
            "nc_urgent_func_fishing" -> getFishingText(
                context,
                if (weather.isTemperatureF) arrayOf(41.0, 59.0, 59.1, 77.0) else arrayOf(5.0, 15.0, 15.1, 25.0),
                weather
            )
            "nc_urgent_func_visibility" -> getVisibilityText(context, weather)
            "nc_urgent_func_radar_maps" -> getRadarMaps(context)
            "nc_today_low_temp_weather" -> getTodayLowTempWeather(context, weather)
            "nc_urgent_func_uv_light" -> getUVLightText(context, weather)
            "nc_tom_low_temp_weather" -> getTomLowTempWeather(context, weather)
            "nc_urgent_func_rainfall_forecast" -> getRainfallForecast(context, weather)
            "nc_urgent_func_wind_forecast" -> getWindForecast(context, weather)
            "nc_urgent_func_rain_snow" -> getRainSnowText(context, weather)
            "nc_urgent_func_outdoor_sport" -> getOutdoorSportText(
                context,
                if (weather.isTemperatureF) arrayOf(41.0, 77.0, 86.0) else arrayOf(5.0, 25.0, 30.0),
                weather
            )
            "nc_urgent_func_air_quality" -> getAirQualityText(context, weather)
            "nc_urgent_func_temp_diff_day_night" -> getTempDiffDayNightText(
                context,
                if (weather.isTemperatureF) arrayOf(9, 27) else arrayOf(5, 15),
                weather
            )
            else -> WeatherPointBean("")
        }
    }

    /**
     * Maps a scene key to its style-5 icon, and any unmatched key gets the temperature-difference
     * icon. The mapping also has weather_a, weather_m and weather_n keys, which
     * getScenesNotificationText does not send to a builder. pointValue matters only for rain_snow.
     * There, "1" and "3" select the rain icon; these are the values getRainSnowText sets for sky
     * type 5 today or tomorrow. Every other value, including "2", "4" and "-1", selects the snow
     * icon.
     */
    fun getWeatherIconRes(pointValue: String, notificationFunc: String, isSmallLayout: Boolean): Int {
        return when (notificationFunc) {
            "nc_urgent_func_air_quality" -> R.mipmap.ic_nc_style5_air_quality
            "nc_urgent_func_humidity" -> R.mipmap.ic_nc_style5_humidity
            "nc_urgent_func_temp_diff_day_night" -> R.mipmap.ic_nc_style5_day_night
            "nc_urgent_func_weather_a" -> R.mipmap.ic_nc_style5_weather_a
            "nc_urgent_func_weather_m" -> R.mipmap.ic_nc_style5_weather_m
            "nc_urgent_func_weather_n" -> R.mipmap.ic_nc_style5_weather_n
            "nc_urgent_func_outdoor_sport" -> R.mipmap.ic_nc_style5_outdoor_sport
            "nc_urgent_func_rain_snow" ->
                if (pointValue != "1" && pointValue != "3") R.mipmap.ic_nc_style5_snow else R.mipmap.ic_nc_style5_rain
            "nc_urgent_func_wind_forecast" -> R.mipmap.ic_nc_style5_wind_forecast
            "nc_urgent_func_fishing" -> R.mipmap.ic_nc_style5_fishing
            "nc_urgent_func_rainfall_forecast" -> R.mipmap.ic_nc_style5_rainfall_forecast
            "nc_tom_low_temp_weather" -> R.mipmap.ic_nc_style5_tom_low_temp
            "nc_urgent_func_uv_light" -> R.mipmap.ic_nc_style5_uv_light
            "nc_today_low_temp_weather" -> R.mipmap.ic_nc_style5_today_low_temp
            "nc_urgent_func_radar_maps" -> R.mipmap.ic_nc_style5_radar_maps
            "nc_urgent_func_visibility" -> R.mipmap.ic_nc_style5_visibility
            "nc_urgent_func_indoor_sport" -> R.mipmap.ic_nc_style5_indoor_sport
            "nc_urgent_func_temp_diff" -> R.mipmap.ic_nc_style5_temp_diff
            "nc_urgent_func_car_wash" -> R.mipmap.ic_nc_style5_car_wash
            else -> R.mipmap.ic_nc_style5_temp_diff
        }
    }

    /**
     * Small layouts get the bg_shape_white_r10 drawable whatever the index. Otherwise 0, 1 and 2
     * select the first three big backgrounds, and every other value selects the fourth, including
     * negatives and anything from 3 up. An index of 57, for example, yields random4.
     */
    fun getWeatherBgRes(isSmallLayout: Boolean, randomIndex: Int): Int {
        if (isSmallLayout) return R.drawable.bg_shape_white_r10
        return when (randomIndex) {
            0 -> R.mipmap.bg_nc_style5_big_random1_diff
            1 -> R.mipmap.bg_nc_style5_big_random2_diff
            2 -> R.mipmap.bg_nc_style5_big_random3_diff
            else -> R.mipmap.bg_nc_style5_big_random4_diff
        }
    }

    /**
     * Builds visibility copy from the first current-conditions entry. It reads the imperial value
     * for Fahrenheit users and the metric value otherwise, and applies the same cutoffs to
     * whichever was read. The default bean is built first so the checkIsOrganicAndCity gate can
     * return it unchanged.
     */
    private suspend fun getVisibilityText(context: Context, weather: ForecastsBean): WeatherPointBean {
        var desc = ""
        var title = ""
        // Even parity picks random1 and odd parity picks random2. The same cached index is read
        // again below, so the default copy and the tiered copy use the same variant number.
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_visibility_default_title_random1)
            desc = context.getString(R.string.nc_visibility_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_visibility_default_title_random2)
            desc = context.getString(R.string.nc_visibility_default_desc_random2)
        }

        val weatherPointBean = WeatherPointBean("nc_urgent_func_visibility", desc).apply {
            notificationTitle = title
        }
        if(checkIsOrganicAndCity()) return weatherPointBean

        val nowConditions = weather.currentConditions
        // The trailing ?: 0.0 belongs to the else branch. A missing reading in either unit, or a
        // null conditions list, therefore becomes 0.0 and lands in the 0.3-or-less tier rather
        // than in the default copy.
        val visibility =
            if (weather.isTemperatureF) nowConditions?.get(0)?.visibility?.imperial?.value ?: 0.0 else nowConditions?.get(0)?.visibility?.metric?.value
                ?: 0.0
        // Tiers run from highest to lowest: above 20, above 10 up to 20, above 1 up to 10, above
        // 0.3 up to 1, and 0.3 or less. For example, 12.5 matches the second branch and uses the
        // _1_ strings. The else branch catches only a value that fails every comparison, such as
        // NaN, and it clears both texts.
        when {
            visibility > 20.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_visibility_title_5_style5_random1)
                    desc = context.getString(R.string.nc_visibility_desc_5_style5_random1)
                } else {
                    title = context.getString(R.string.nc_visibility_title_5_style5_random2)
                    desc = context.getString(R.string.nc_visibility_desc_5_style5_random2)
                }
            }
            visibility > 10.0 && visibility <= 20.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_visibility_title_1_style5_random1)
                    desc = context.getString(R.string.nc_visibility_desc_1_style5_random1)
                } else {
                    title = context.getString(R.string.nc_visibility_title_1_style5_random2)
                    desc = context.getString(R.string.nc_visibility_desc_1_style5_random2)
                }
            }
            visibility > 1.0 && visibility <= 10.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_visibility_title_2_style5_random1)
                    desc = context.getString(R.string.nc_visibility_desc_2_style5_random1)
                } else {
                    title = context.getString(R.string.nc_visibility_title_2_style5_random2)
                    desc = context.getString(R.string.nc_visibility_desc_2_style5_random2)
                }
            }
            visibility > 0.3 && visibility <= 1.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_visibility_title_3_style5_random1)
                    desc = context.getString(R.string.nc_visibility_desc_3_style5_random1)
                } else {
                    title = context.getString(R.string.nc_visibility_title_3_style5_random2)
                    desc = context.getString(R.string.nc_visibility_desc_3_style5_random2)
                }
            }
            visibility <= 0.3 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_visibility_title_4_style5_random1)
                    desc = context.getString(R.string.nc_visibility_desc_4_style5_random1)
                } else {
                    title = context.getString(R.string.nc_visibility_title_4_style5_random2)
                    desc = context.getString(R.string.nc_visibility_desc_4_style5_random2)
                }
            }
            else -> {
                title = ""
                desc = ""
            }
        }

        // pointValue is the raw reading as text, for example "12.5", returned with the chosen
        // copy.
        return WeatherPointBean("nc_urgent_func_visibility", desc, "$visibility").apply {
            notificationTitle = title
        }
    }

    /**
     * Builds today's low-temperature copy from the first daily entry without calling
     * checkIsOrganicAndCity, so any user gets data-based copy when that entry exists. It is not
     * suspend and accepts a null bean.
     */
    private fun getTodayLowTempWeather(context: Context, weatherBean: ForecastsBean?): WeatherPointBean {
        var title = ""; var desc = ""
        val todayForecast = weatherBean?.dailyForecasts?.dailyForecasts?.firstOrNull()
        // A missing bean or a missing or empty daily list returns the default copy with no pointValue.
        if (weatherBean == null || todayForecast == null) {
            if (getRandomIndex() % 2 == 0) {
                title = context.getString(R.string.nc_today_low_temp_default_title_random1)
                desc = context.getString(R.string.nc_today_low_temp_default_desc_random1)
            } else {
                title = context.getString(R.string.nc_today_low_temp_default_title_random2)
                desc = context.getString(R.string.nc_today_low_temp_default_desc_random2)
            }
            return WeatherPointBean("nc_today_low_temp_weather", desc).apply {
                notificationTitle = title
            }
        }
        // The stored Celsius minimum is truncated to Int before conversion, and the conversion
        // uses integer division. So 12.7 becomes 12, then 12 * 9 / 5 + 32 = 21 + 32 = 53, shown as
        // 53°F. Division truncates toward zero, so -3.5 becomes -3, then -27 / 5 = -5, giving
        // 27°F. A missing minimum counts as 0, shown as 0°C or 32°F.
        var dayTempValue = todayForecast.temperature?.minimum?.value?.toInt() ?: 0
        if (weatherBean.isTemperatureF) dayTempValue = (dayTempValue * 9 / 5) + 32
        // The unit suffix is fixed here as °F or °C from the bean's flag. getTempDiffReminderText
        // instead asks FlutterDataChannel for its unit text.
        val showTempValue = dayTempValue.toString() + if (weatherBean.isTemperatureF) "°F" else "°C"
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_today_low_temp_title_style5_random1)
            desc = context.getString(R.string.nc_today_low_temp_desc_style5_random1, showTempValue)
        } else {
            title = context.getString(R.string.nc_today_low_temp_title_style5_random2)
            desc = context.getString(R.string.nc_today_low_temp_desc_style5_random2, showTempValue)
        }

        // No third argument is passed, so this bean is built from only the key and description,
        // with the title set afterwards.
        return WeatherPointBean("nc_today_low_temp_weather", desc).apply {
            notificationTitle = title
        }
    }

    /**
     * Works like the today builder but reads index 1, tomorrow's entry, so it needs at least two
     * daily entries. With fewer, including a null or empty list, it returns the default copy. It
     * also skips checkIsOrganicAndCity and accepts a null bean.
     */
    private fun getTomLowTempWeather(context: Context, weatherBean: ForecastsBean?): WeatherPointBean {
        var title = ""; var desc = ""
        val dailyForecasts = weatherBean?.dailyForecasts?.dailyForecasts
        if (weatherBean == null || dailyForecasts.isNullOrEmpty() || dailyForecasts.size < 2) {
            if (getRandomIndex() % 2 == 0) {
                title = context.getString(R.string.nc_tom_low_temp_default_title_random1)
                desc = context.getString(R.string.nc_tom_low_temp_default_desc_random1)
            } else {
                title = context.getString(R.string.nc_tom_low_temp_default_title_random2)
                desc = context.getString(R.string.nc_tom_low_temp_default_desc_random2)
            }
            return WeatherPointBean("nc_tom_low_temp_weather", desc).apply {
                notificationTitle = title
            }
        }

        // Truncation and integer conversion match the today builder. A tomorrow minimum of 4.9
        // becomes 4, then 36 / 5 = 7, plus 32 gives 39°F.
        var dayTempValue = dailyForecasts[1].temperature?.minimum?.value?.toInt() ?: 0
        if (weatherBean.isTemperatureF) dayTempValue = (dayTempValue * 9 / 5) + 32
        val showTempValue = dayTempValue.toString() + if (weatherBean.isTemperatureF) "°F" else "°C"
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_tom_low_temp_title_style5_random1)
            desc = context.getString(R.string.nc_tom_low_temp_desc_style5_random1, showTempValue)
        } else {
            title = context.getString(R.string.nc_tom_low_temp_title_style5_random2)
            desc = context.getString(R.string.nc_tom_low_temp_desc_style5_random2, showTempValue)
        }


        return WeatherPointBean("nc_tom_low_temp_weather", desc).apply {
            notificationTitle = title
        }
    }

    /**
     * Reads no weather data. The gate alone decides between the default strings and the radar_maps
     * style-5 strings, and neither result carries a pointValue.
     */
    private suspend fun getRadarMaps(context: Context): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_radar_default_title_random1)
            desc = context.getString(R.string.nc_radar_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_radar_default_title_random2)
            desc = context.getString(R.string.nc_radar_default_desc_random2)
        }
        // The gate returns this default bean. The path below replaces both strings and builds a
        // new bean.
        val weatherPointBean = WeatherPointBean("nc_urgent_func_radar_maps", desc).apply {
            notificationTitle = title
        }
        if(checkIsOrganicAndCity()) return weatherPointBean

        // Reached only when the gate returns false. The cached parity is unchanged, so this picks
        // the same variant number as the default above.
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_radar_maps_title_style5_random1)
            desc = context.getString(R.string.nc_radar_maps_desc_style5_random1)
        } else {
            title = context.getString(R.string.nc_radar_maps_title_style5_random2)
            desc = context.getString(R.string.nc_radar_maps_desc_style5_random2)
        }

        return WeatherPointBean("nc_urgent_func_radar_maps", desc).apply {
            notificationTitle = title
        }
    }

    /**
     * Reads uvIndex from the first current-conditions entry. A null conditions list returns the
     * default copy, as does the gate. pointValue is the UV value as text.
     */
    private suspend fun getUVLightText(context: Context, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_uv_light_default_title_random1)
            desc = context.getString(R.string.nc_uv_light_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_uv_light_default_title_random2)
            desc = context.getString(R.string.nc_uv_light_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_uv_light", desc).apply {
            notificationTitle = title
        }
        if(checkIsOrganicAndCity()) return weatherPointBean

        val nowConditions = weather.currentConditions?.get(0) ?: return weatherPointBean
        val uvValue = nowConditions.uvIndex
        // The tiers are [0, 2], [3, 5], (5, 7], (7, 11) and 11 or more. A value between 2 and 3,
        // such as 2.5, or a negative value matches none of them. It reaches the else branch, which
        // returns an empty title and description with pointValue "2.5". For example, 6.0 picks the
        // _2_ strings.
        when {
            uvValue >= 0.0 && uvValue <= 2.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_uv_light_title_5_style5_random1)
                    desc = context.getString(R.string.nc_uv_light_desc_5_style5_random1)
                } else {
                    title = context.getString(R.string.nc_uv_light_title_5_style5_random2)
                    desc = context.getString(R.string.nc_uv_light_desc_5_style5_random2)
                }
            }
            uvValue >= 3.0 && uvValue <= 5.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_uv_light_title_1_style5_random1)
                    desc = context.getString(R.string.nc_uv_light_desc_1_style5_random1)
                } else {
                    title = context.getString(R.string.nc_uv_light_title_1_style5_random2)
                    desc = context.getString(R.string.nc_uv_light_desc_1_style5_random2)
                }
            }
            uvValue > 5.0 && uvValue <= 7.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_uv_light_title_2_style5_random1)
                    desc = context.getString(R.string.nc_uv_light_desc_2_style5_random1)
                } else {
                    title = context.getString(R.string.nc_uv_light_title_2_style5_random2)
                    desc = context.getString(R.string.nc_uv_light_desc_2_style5_random2)
                }
            }
            uvValue > 7.0 && uvValue < 11.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_uv_light_title_3_style5_random1)
                    desc = context.getString(R.string.nc_uv_light_desc_3_style5_random1)
                } else {
                    title = context.getString(R.string.nc_uv_light_title_3_style5_random2)
                    desc = context.getString(R.string.nc_uv_light_desc_3_style5_random2)
                }
            }
            uvValue >= 11.0 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_uv_light_title_4_style5_random1)
                    desc = context.getString(R.string.nc_uv_light_desc_4_style5_random1)
                } else {
                    title = context.getString(R.string.nc_uv_light_title_4_style5_random2)
                    desc = context.getString(R.string.nc_uv_light_desc_4_style5_random2)
                }
            }
            else -> {
                title = ""
                desc = ""
            }
        }

        return WeatherPointBean("nc_urgent_func_uv_light", desc, "$uvValue").apply {
            notificationTitle = title
        }
    }

    /**
     * Builds a wind-range message from the hourly forecasts. Empty default strings are patched:
     * the description falls back to a fixed default string. The title falls back to one of two
     * style-5 titles chosen by a fresh Random.nextInt(100), not the cached index, so that fallback
     * title can come from a different variant than the rest of the copy.
     */
    private suspend fun getWindForecast(context: Context, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_wind_forecast_default_title_random1)
            desc = context.getString(R.string.nc_wind_forecast_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_wind_forecast_default_title_random2)
            desc = context.getString(R.string.nc_wind_forecast_default_desc_random2)
        }
        if (StringUtils.isEmpty(desc)) desc = context.getString(R.string.nc_wind_forecast_desc_style5_default)
        val weatherPointBean = WeatherPointBean("nc_urgent_func_wind_forecast", desc).apply {
            notificationTitle = title
        }
        if (StringUtils.isEmpty(title)) {
            title = if (Random.nextInt(100) % 2 == 0)
                context.getString(R.string.nc_wind_forecast_title_style5_random1)
            else
                context.getString(R.string.nc_wind_forecast_title_style5_random2)

            // The bean already exists at this point, so the patched title is set on it directly.
            // The description fallback ran before construction and needs no such step.
            weatherPointBean.notificationTitle = title
        }

        if(checkIsOrganicAndCity()) return weatherPointBean

        // A null hourly list returns the default copy. An empty list continues and yields 0.0 for
        // both extremes through the ?: 0.0 fallbacks.
        val hourlyForecasts = weather.hourlyForecasts ?: return weatherPointBean

        // Speeds are read in imperial units whatever isTemperatureF says, and a missing speed
        // counts as 0.0, which can lower the minimum. For hourly speeds 3.0, 7.5 and one missing,
        // the values are 3.0, 7.5 and 0.0, so the minimum is 0.0 and the maximum is 7.5.
        val maxWindSpeed = hourlyForecasts.map { it.wind?.speed?.imperial?.value ?: 0.0 }.maxOfOrNull { it } ?: 0.0
        val minWindSpeed = hourlyForecasts.map { it.wind?.speed?.imperial?.value ?: 0.0 }.minOfOrNull { it } ?: 0.0

        // getWpName turns each extreme into a name, and the format string gets the minimum first
        // and the maximum second. Both branches compute the same names; only the string variant
        // differs. No pointValue is set.
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_wind_forecast_title_style5_random1)
            val minWindName = FlutterDataChannel.instance.getWpName(minWindSpeed)
            val maxWindName = FlutterDataChannel.instance.getWpName(maxWindSpeed)
            desc = context.getString(R.string.nc_wind_forecast_desc_style5_random1, minWindName, maxWindName)
        } else {
            title = context.getString(R.string.nc_wind_forecast_title_style5_random2)
            val minWindName = FlutterDataChannel.instance.getWpName(minWindSpeed)
            val maxWindName = FlutterDataChannel.instance.getWpName(maxWindSpeed)
            desc = context.getString(R.string.nc_wind_forecast_desc_style5_random2, minWindName, maxWindName)
        }

        return WeatherPointBean("nc_urgent_func_wind_forecast", desc).apply {
            notificationTitle = title
        }

    }

    /**
     * Follows the same steps as getWindForecast. Empty default strings are patched, with a
     * fallback title picked by a fresh random draw. Then comes the gate, and a null hourly list
     * returns the default copy.
     */
    private suspend fun getRainfallForecast(context: Context, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_rain_precipitation_default_title_random1)
            desc = context.getString(R.string.nc_rain_precipitation_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_rain_precipitation_default_title_random2)
            desc = context.getString(R.string.nc_rain_precipitation_default_desc_random2)
        }
        if (StringUtils.isEmpty(desc)) desc = context.getString(R.string.nc_rainfall_forecast_desc_style5_default)
        val weatherPointBean = WeatherPointBean("nc_urgent_func_rainfall_forecast", desc).apply {
            notificationTitle = title
        }
        // This runs before the gate, so a patched title is also part of the default bean returned
        // by the gate or by a null hourly list.
        if (TextUtils.isEmpty(title)) {
            title = if (Random.nextInt(100) % 2 == 0)
                context.getString(R.string.nc_rainfall_forecast_title_style5_random1)
            else
                context.getString(R.string.nc_rainfall_forecast_title_style5_random2)

            weatherPointBean.notificationTitle = title
        }

        if(checkIsOrganicAndCity()) return weatherPointBean

        val hourlyForecasts = weather.hourlyForecasts ?: return weatherPointBean

        // Takes the highest hourly rain probability, counting missing entries as 0. For example,
        // [20, missing, 65] gives 65 and the text "65%", while an empty list gives "0%". No
        // pointValue is set.
        val maxRainProbability = hourlyForecasts.map { it.rainProbability ?: 0 }.maxOfOrNull { it } ?: 0

        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_rainfall_forecast_title_style5_random1)
            desc = context.getString(R.string.nc_rainfall_forecast_desc_style5_random1, "$maxRainProbability%")
        } else {
            title = context.getString(R.string.nc_rainfall_forecast_title_style5_random2)
            desc = context.getString(R.string.nc_rainfall_forecast_desc_style5_random2, "$maxRainProbability%")
        }

        return WeatherPointBean("nc_urgent_func_rainfall_forecast", desc).apply {
            notificationTitle = title
        }

    }

    /**
     * getAqiIndex turns the AQI reading into a level, and the copy is picked by level; a missing
     * AQI is passed as 0. pointValue carries the level, not the raw AQI.
     */
    private suspend fun getAirQualityText(context: Context, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_air_quality_default_title_random1)
            desc = context.getString(R.string.nc_air_quality_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_air_quality_default_title_random2)
            desc = context.getString(R.string.nc_air_quality_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_air_quality", desc).apply {
            notificationTitle = title
        }
        if(checkIsOrganicAndCity()) return weatherPointBean

        val aqi = weather.airQuality?.aqi ?: 0
        val aqiLevel = FlutterDataChannel.instance.getAqiIndex(aqi)
        when (aqiLevel) {
            // Levels 1 and 2 share copy. With a non-empty localized city name, String.format fills
            // the _1_ strings with that name; otherwise the _2_ strings are used without it.
            1, 2 -> {
                val cityName = weather.geoPosition?.localizedName
                if (!cityName.isNullOrEmpty()) {
                    if (getRandomIndex() % 2 == 0) {
                        title = context.getString(R.string.nc_air_quality_title_1_style5_random1)
                        desc = String.format(context.getString(R.string.nc_air_quality_desc_1_style5_random1), cityName)
                    } else {
                        title = context.getString(R.string.nc_air_quality_title_1_style5_random2)
                        desc = String.format(context.getString(R.string.nc_air_quality_desc_1_style5_random2), cityName)
                    }
                } else {
                    if (getRandomIndex() % 2 == 0) {
                        title = context.getString(R.string.nc_air_quality_title_2_style5_random1)
                        desc = context.getString(R.string.nc_air_quality_desc_2_style5_random1)
                    } else {
                        title = context.getString(R.string.nc_air_quality_title_2_style5_random2)
                        desc = context.getString(R.string.nc_air_quality_desc_2_style5_random2)
                    }
                }
            }
            3 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_air_quality_title_3_style5_random1)
                    desc = context.getString(R.string.nc_air_quality_desc_3_style5_random1)
                } else {
                    title = context.getString(R.string.nc_air_quality_title_3_style5_random2)
                    desc = context.getString(R.string.nc_air_quality_desc_3_style5_random2)
                }
            }
            4 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_air_quality_title_4_style5_random1)
                    desc = context.getString(R.string.nc_air_quality_desc_4_style5_random1)
                } else {
                    title = context.getString(R.string.nc_air_quality_title_4_style5_random2)
                    desc = context.getString(R.string.nc_air_quality_desc_4_style5_random2)
                }
            }
            5 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_air_quality_title_5_style5_random1)
                    desc = context.getString(R.string.nc_air_quality_desc_5_style5_random1)
                } else {
                    title = context.getString(R.string.nc_air_quality_title_5_style5_random2)
                    desc = context.getString(R.string.nc_air_quality_desc_5_style5_random2)
                }
            }
            6 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_air_quality_title_6_style5_random1)
                    desc = context.getString(R.string.nc_air_quality_desc_6_style5_random1)
                } else {
                    title = context.getString(R.string.nc_air_quality_title_6_style5_random2)
                    desc = context.getString(R.string.nc_air_quality_desc_6_style5_random2)
                }
            }
            else -> {
                // Any level outside 1 to 6, whatever getAqiIndex returns, reuses the _2_ strings.
                // These are the same strings used for levels 1 and 2 when there is no city name.
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_air_quality_title_2_style5_random1)
                    desc = context.getString(R.string.nc_air_quality_desc_2_style5_random1)
                } else {
                    title = context.getString(R.string.nc_air_quality_title_2_style5_random2)
                    desc = context.getString(R.string.nc_air_quality_desc_2_style5_random2)
                }
            }
        }

        return WeatherPointBean("nc_urgent_func_air_quality", desc, "$aqiLevel").apply {
            notificationTitle = title
        }
    }

    /**
     * Picks humidity copy from the relativeHumidity of the first current-conditions entry. A null
     * list or null humidity returns the default copy. pointValue is the humidity as text.
     */
    private suspend fun getHumidityText(context: Context, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_humidity_default_title_random1)
            desc = context.getString(R.string.nc_humidity_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_humidity_default_title_random2)
            desc = context.getString(R.string.nc_humidity_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_humidity", desc).apply {
            notificationTitle = title
        }
        if(checkIsOrganicAndCity()) return weatherPointBean

        val humiValue = weather.currentConditions?.get(0)?.relativeHumidity ?: return weatherPointBean
        // The four ranges cover every Int without overlap: 29 or less, 30 to 59, 60 to 80, and 81
        // or more. So branch order does not matter and no else is needed. The string numbering
        // does not follow the ranges: 45 uses the _0_ strings, 70 the _2_, 20 the _1_ and 90 the
        // _3_.
        when (humiValue) {
            in 60..80 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_humidity_title_2_style5_random1)
                    desc = context.getString(R.string.nc_humidity_desc_2_style5_random1)
                } else {
                    title = context.getString(R.string.nc_humidity_title_2_style5_random2)
                    desc = context.getString(R.string.nc_humidity_desc_2_style5_random2)
                }
            }
            in 30..59 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_humidity_title_0_style5_random1)
                    desc = context.getString(R.string.nc_humidity_desc_0_style5_random1)
                } else {
                    title = context.getString(R.string.nc_humidity_title_0_style5_random2)
                    desc = context.getString(R.string.nc_humidity_desc_0_style5_random2)
                }
            }
            in Int.MIN_VALUE..29 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_humidity_title_1_style5_random1)
                    desc = context.getString(R.string.nc_humidity_desc_1_style5_random1)
                } else {
                    title = context.getString(R.string.nc_humidity_title_1_style5_random2)
                    desc = context.getString(R.string.nc_humidity_desc_1_style5_random2)
                }
            }
            in 81..Int.MAX_VALUE -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_humidity_title_3_style5_random1)
                    desc = context.getString(R.string.nc_humidity_desc_3_style5_random1)
                } else {
                    title = context.getString(R.string.nc_humidity_title_3_style5_random2)
                    desc = context.getString(R.string.nc_humidity_desc_3_style5_random2)
                }
            }
        }

        return WeatherPointBean("nc_urgent_func_humidity", desc, "$humiValue").apply {
            notificationTitle = title
        }
    }

    /**
     * Compares the average temperatures of today and tomorrow and chooses among seven string sets
     * by the size and direction of the gap. It needs at least two daily entries and a five-value
     * threshold array. The comparisons below use temp[0] and temp[1] as band edges.
     */
    private suspend fun getTempDiffReminderText(context: Context, temp: Array<Int>, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_temp_diff_reminder_default_title_random1)
            desc = context.getString(R.string.nc_temp_diff_reminder_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_temp_diff_reminder_default_title_random2)
            desc = context.getString(R.string.nc_temp_diff_reminder_default_desc_random2)
        }
        // Built first so the gate, a short daily list and a wrong-sized threshold array can all
        // return the same default bean.
        val weatherPointBean = WeatherPointBean("nc_urgent_func_temp_diff", desc).apply {
            notificationTitle = title
        }
        //权限不够就走离线文案
        if(checkIsOrganicAndCity()) return weatherPointBean

        //今明两天预报不全时走离线文案
        val dailyForecasts = weather.dailyForecasts?.dailyForecasts
        if (dailyForecasts == null || dailyForecasts.size < 2) {
            return weatherPointBean
        }

        //阈值数量不符时走离线文案
        if (temp.size != 5) {
            return weatherPointBean
        }

        //温度保存是摄氏度，请求单位是英制时，转换一下
        val todayHigh =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.maximum?.value
                ?: 0.0).toInt() * 9 / 5 + 32 else dailyForecasts[0].temperature?.maximum?.value?.toInt() ?: 0
        val todayLow =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.minimum?.value
                ?: 0.0).toInt() * 9 / 5 + 32 else dailyForecasts[0].temperature?.minimum?.value?.toInt() ?: 0
        // Each value is truncated to Int before the integer 9 / 5 conversion, and the average uses
        // integer division. In Celsius, a high of 20.6 and a low of 11.2 become 20 and 11,
        // averaging 31 / 2 = 15. In Fahrenheit the same readings become 68 and 51, averaging 119 /
        // 2 = 59.
        val todayAverageValue = (todayHigh + todayLow) / 2

        val tomHigh =
            if (weather.isTemperatureF) (dailyForecasts[1].temperature?.maximum?.value
                ?: 0.0).toInt() * 9 / 5 + 32 else dailyForecasts[1].temperature?.maximum?.value?.toInt() ?: 0
        val tomLow =
            if (weather.isTemperatureF) (dailyForecasts[1].temperature?.minimum?.value
                ?: 0.0).toInt() * 9 / 5 + 32 else dailyForecasts[1].temperature?.minimum?.value?.toInt() ?: 0
        // Tomorrow's average comes from index 1, computed the same way. With tomorrow at 15 and 7
        // Celsius the average is 11, a gap of 4 from today's 15.
        val tomAverageValue = (tomHigh + tomLow) / 2
        // This is the absolute gap between today's and tomorrow's averages. For example, 59 and 52
        // give 7, which with the Fahrenheit thresholds is compared against 9 and 27.
        val showTempValue = abs(todayAverageValue - tomAverageValue) //今明两天平均气温的温差

        // The unit text comes from FlutterDataChannel and is appended to tomorrow's average in the
        // formatted descriptions. The low-temperature builders use a fixed °C or °F instead.
        val unitValue = FlutterDataChannel.instance.getTemperatureUnit() //温度单位
        // First band, a gap up to temp[0]. A gap of 4 against the Celsius edge of 5 lands here
        // and, since today is warmer, uses the _1_ strings. Equal averages give a gap of 0 and the
        // _2_ strings; a warmer tomorrow uses the _3_ strings.
        if (showTempValue <= temp[0]) {
            if (todayAverageValue > tomAverageValue) {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_1_style5_random1)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_1_style5_random1), "$tomAverageValue$unitValue")
                } else {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_1_style5_random2)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_1_style5_random2), "$tomAverageValue$unitValue")
                }
            } else if (todayAverageValue == tomAverageValue) {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_2_style5_random1)
                    // The _2_ description is not formatted. The unit text is appended to the
                    // string as it is, and no average is shown.
                    desc = context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_2_style5_random1) + unitValue
                } else {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_2_style5_random2)
                    desc = context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_2_style5_random2) + unitValue
                }
            } else {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_3_style5_random1)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_3_style5_random1), "$tomAverageValue$unitValue")
                } else {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_3_style5_random2)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_3_style5_random2), "$tomAverageValue$unitValue")
                }
            }
        } else if (showTempValue > temp[0] && showTempValue < temp[1]) {
            // Second band, a gap strictly between temp[0] and temp[1], such as 8 in Celsius. It
            // uses _4_ when tomorrow is cooler and _5_ otherwise. With a non-negative temp[0],
            // equal averages give a gap of 0 and stay in the first band, so the else here means a
            // warmer tomorrow.
            if (todayAverageValue > tomAverageValue) {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_4_style5_random1)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_4_style5_random1), "$tomAverageValue$unitValue")
                } else {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_4_style5_random2)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_4_style5_random2), "$tomAverageValue$unitValue")
                }
            } else {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_5_style5_random1)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_5_style5_random1), "$tomAverageValue$unitValue")
                } else {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_5_style5_random2)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_5_style5_random2), "$tomAverageValue$unitValue")
                }
            }
        } else {
            // Third band, a gap of temp[1] or more, such as 15 or more in Celsius or 27 or more in
            // Fahrenheit. It uses _6_ when tomorrow is cooler and _7_ otherwise.
            if (todayAverageValue > tomAverageValue) {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_6_style5_random1)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_6_style5_random1), "$tomAverageValue$unitValue")
                } else {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_6_style5_random2)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_6_style5_random2), "$tomAverageValue$unitValue")
                }
            } else {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_7_style5_random1)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_7_style5_random1), "$tomAverageValue$unitValue")
                } else {
                    title = context.getString(R.string.nc_tomorrow_temp_diff_reminder_title_7_style5_random2)
                    desc = String.format(context.getString(R.string.nc_tomorrow_temp_diff_reminder_desc_7_style5_random2), "$tomAverageValue$unitValue")
                }
            }
        }

        // pointValue is the absolute gap, so it does not tell which day is warmer; only the chosen
        // strings carry the direction.
        return WeatherPointBean("nc_urgent_func_temp_diff", desc, "$showTempValue").apply {
            notificationTitle = title
        }
    }

    /**
     * Picks copy by today's day-night range from the first daily entry. It needs a non-empty daily
     * list and exactly two thresholds; otherwise it returns the default copy.
     */
    private suspend fun getTempDiffDayNightText(context: Context, temp: Array<Int>, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_temp_diff_day_night_default_title_random1)
            desc = context.getString(R.string.nc_temp_diff_day_night_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_temp_diff_day_night_default_title_random2)
            desc = context.getString(R.string.nc_temp_diff_day_night_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_temp_diff_day_night", desc).apply {
            notificationTitle = title
        }
        //权限不够
        if(checkIsOrganicAndCity()) return weatherPointBean

        //无任何预报内容时走离线文案
        val dailyForecasts = weather.dailyForecasts?.dailyForecasts
        if (dailyForecasts.isNullOrEmpty()) {
            return weatherPointBean
        }

        //阈值数量不符时走离线文案
        if (temp.size != 2) {
            return weatherPointBean
        }

        //温度保存是摄氏度，请求单位是英制时，转换一下
        val todayHigh =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.maximum?.value
                ?: 0.0).toInt() * 9 / 5 + 32 else dailyForecasts[0].temperature?.maximum?.value?.toInt() ?: 0
        val todayLow =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.minimum?.value
                ?: 0.0).toInt() * 9 / 5 + 32 else dailyForecasts[0].temperature?.minimum?.value?.toInt() ?: 0
        // Both ends are truncated and converted with integer maths before subtracting. Celsius
        // 24.8 and 13.1 give 24 - 13 = 11. In Fahrenheit they become 75 and 55, a range of 20.
        // Each falls between its unit's two edges, 5 and 15 or 9 and 27, so both pick the _2_
        // strings.
        val showTempValue = todayHigh - todayLow

        // The bands are up to temp[0] inclusive, strictly between the two edges, and temp[1]
        // upward inclusive. The else branch uses the random1 default strings without checking
        // parity.
        when {
            showTempValue <= temp[0] -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_teme_diff_day_night_title_1_style5_random1)
                    desc = context.getString(R.string.nc_teme_diff_day_night_desc_1_style5_random1)
                } else {
                    title = context.getString(R.string.nc_teme_diff_day_night_title_1_style5_random2)
                    desc = context.getString(R.string.nc_teme_diff_day_night_desc_1_style5_random2)
                }
            }
            showTempValue > temp[0] && showTempValue < temp[1] -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_teme_diff_day_night_title_2_style5_random1)
                    desc = context.getString(R.string.nc_teme_diff_day_night_desc_2_style5_random1)
                } else {
                    title = context.getString(R.string.nc_teme_diff_day_night_title_2_style5_random2)
                    desc = context.getString(R.string.nc_teme_diff_day_night_desc_2_style5_random2)
                }
            }
            showTempValue >= temp[1] -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_teme_diff_day_night_title_3_style5_random1)
                    desc = context.getString(R.string.nc_teme_diff_day_night_desc_3_style5_random1)
                } else {
                    title = context.getString(R.string.nc_teme_diff_day_night_title_3_style5_random2)
                    desc = context.getString(R.string.nc_teme_diff_day_night_desc_3_style5_random2)
                }
            }
            else -> {
                title = context.getString(R.string.nc_temp_diff_day_night_default_title_random1)
                desc = context.getString(R.string.nc_temp_diff_day_night_default_desc_random1)
            }
        }

        // pointValue is the integer range as text, for example "11".
        return WeatherPointBean("nc_urgent_func_temp_diff_day_night", desc, "$showTempValue").apply {
            notificationTitle = title
        }
    }

    /**
     * Suggests a car wash only when every check passes: a non-empty daily list, one threshold, the
     * icon-code rules for the coming days, an average at or above the threshold, current wind of
     * 20 or less, and an AQI level of 3 or less. Any failing check returns the default copy.
     * Success returns the style-5 copy with an empty pointValue.
     */
    private suspend fun getCarWashText(context: Context, temp: Array<Int>, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_wash_default_title_random1)
            desc = context.getString(R.string.nc_wash_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_wash_default_title_random2)
            desc = context.getString(R.string.nc_wash_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_car_wash", desc).apply {
            notificationTitle = title
        }
        //权限不够
        if(checkIsOrganicAndCity()) return weatherPointBean

        //无任何预报内容时走离线文案
        val dailyForecasts = weather.dailyForecasts?.dailyForecasts
        if (dailyForecasts.isNullOrEmpty()) {
            return weatherPointBean
        }

        //阈值数量不符时走离线文案
        if (temp.size != 1) {
            return weatherPointBean
        }

        //前三天天气图标都不能超过8
        if ((dailyForecasts[0].day?.icon ?: 0) > 8) return weatherPointBean
        // The later entries are checked only when present, so a one-day list is judged on the
        // first entry alone. A missing icon counts as 0 and passes the 8-or-less test.
        if (dailyForecasts.size > 1 && (dailyForecasts[1].day?.icon ?: 0) > 8) return weatherPointBean
        if (dailyForecasts.size > 2 && (dailyForecasts[2].day?.icon ?: 0) > 8) return weatherPointBean
        // The fourth entry, when present, follows a different rule: its icon must be one of the
        // four listed codes. A missing icon counts as 0, which is not in that list, so the default
        // copy is returned.
        if (dailyForecasts.size > 3 && (dailyForecasts[3].day?.icon ?: 0) !in listOf(1000, 1003, 1006, 1009)) return weatherPointBean

        //温度保存是摄氏度，请求单位是英制时，转换一下
        val todayHigh =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.maximum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.maximum?.value ?: 0.0
        val todayLow =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.minimum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.minimum?.value ?: 0.0
        // Unlike the temperature-difference builders, these values stay Double and are converted
        // without truncation: 1.5 Celsius becomes 1.5 * 9 / 5 + 32 = 34.7. The average is then
        // compared with the single threshold, 0 Celsius or 32 Fahrenheit, and anything below it
        // returns the default copy.
        val todayAverageValue = (todayHigh + todayLow) / 2
        if (todayAverageValue < temp[0]) return weatherPointBean
        // 风速20及以下
        val nowConditions = weather.currentConditions
        // Wind is read from the first current-conditions entry in the unit that matches the
        // temperature flag. A missing value in that unit returns the default copy, and the same
        // limit of 20 applies in either unit.
        val wind = if (weather.isTemperatureF) nowConditions?.get(0)?.wind?.speed?.imperial?.value ?: return weatherPointBean
        else nowConditions?.get(0)?.wind?.speed?.metric?.value ?: return weatherPointBean
        if (wind > 20.0) return weatherPointBean

        //aqi等级3及以下
        val aqi = weather.airQuality?.aqi ?: 0
        // A missing AQI is passed as 0 to getAqiIndex. A level above 3 returns the default copy.
        val aqiLevel = FlutterDataChannel.instance.getAqiIndex(aqi)
        if (aqiLevel > 3) return weatherPointBean

        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_car_wash_title_style5_random1)
            desc = context.getString(R.string.nc_car_wash_desc_style5_random1)
        } else {
            title = context.getString(R.string.nc_car_wash_title_style5_random2)
            desc = context.getString(R.string.nc_car_wash_desc_style5_random2)
        }
        return WeatherPointBean("nc_urgent_func_car_wash", desc, "").apply {
            notificationTitle = title
        }
    }

    /**
     * Recommends indoor exercise for the first matching reason, in this order: a range below
     * temp[0], a range above temp[1], any weather alert, an AQI level above 3, then wind above 20.
     * The thresholds, 5 and 30 Celsius or 41 and 86 Fahrenheit, are compared against the Double
     * range. In Fahrenheit that range is the Celsius range times 9/5, because the +32 cancels.
     */
    private suspend fun getIndoorSportText(context: Context, temp: Array<Int>, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_indoor_default_title_random1)
            desc = context.getString(R.string.nc_indoor_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_indoor_default_title_random2)
            desc = context.getString(R.string.nc_indoor_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_indoor_sport", desc).apply {
            notificationTitle = title
        }
        //权限不够
        if(checkIsOrganicAndCity()) return weatherPointBean

        //无任何预报内容时走离线文案
        val dailyForecasts = weather.dailyForecasts?.dailyForecasts
        if (dailyForecasts.isNullOrEmpty()) {
            return weatherPointBean
        }

        //阈值数量不符时走离线文案
        if (temp.size != 2) {
            return weatherPointBean
        }

        //温度保存是摄氏度，请求单位是英制时，转换一下
        val todayHigh =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.maximum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.maximum?.value ?: 0.0
        val todayLow =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.minimum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.minimum?.value ?: 0.0
        // Today's day-night range, high minus low, in Double.
        val showTempValue = todayHigh - todayLow //昼夜温差

        // For Celsius 22.0 and 14.0 the range is 8.0. That is neither below 5 nor above 30, so the
        // later branches decide. The same day in Fahrenheit is 71.6 and 57.2, a range of about
        // 14.4, which is below 41 and picks the _1_ strings.
        when {
            showTempValue < temp[0] -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_indoor_sport_title_1_style5_random1)
                    desc = context.getString(R.string.nc_indoor_sport_desc_1_style5_random1)
                } else {
                    title = context.getString(R.string.nc_indoor_sport_title_1_style5_random2)
                    desc = context.getString(R.string.nc_indoor_sport_desc_1_style5_random2)
                }
            }
            showTempValue > temp[1] -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_indoor_sport_title_2_style5_random1)
                    desc = context.getString(R.string.nc_indoor_sport_desc_2_style5_random1)
                } else {
                    title = context.getString(R.string.nc_indoor_sport_title_2_style5_random2)
                    desc = context.getString(R.string.nc_indoor_sport_desc_2_style5_random2)
                }
            }
            // Reached only when the range lies within the two edges inclusive. Any non-empty
            // alerts list picks the _3_ strings before air quality or wind is looked at.
            !weather.alerts.isNullOrEmpty() -> { //有告警
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_indoor_sport_title_3_style5_random1)
                    desc = context.getString(R.string.nc_indoor_sport_desc_3_style5_random1)
                } else {
                    title = context.getString(R.string.nc_indoor_sport_title_3_style5_random2)
                    desc = context.getString(R.string.nc_indoor_sport_desc_3_style5_random2)
                }
            }
            else -> {
                val aqi = weather.airQuality?.aqi ?: 0
                // A missing AQI is passed as 0. A level above 3 picks the _4_ strings and skips
                // the wind check.
                val aqiLevel = FlutterDataChannel.instance.getAqiIndex(aqi) //空气质量
                if (aqiLevel > 3) { //是否有空气质量问题
                    if (getRandomIndex() % 2 == 0) {
                        title = context.getString(R.string.nc_indoor_sport_title_4_style5_random1)
                        desc = context.getString(R.string.nc_indoor_sport_desc_4_style5_random1)
                    } else {
                        title = context.getString(R.string.nc_indoor_sport_title_4_style5_random2)
                        desc = context.getString(R.string.nc_indoor_sport_desc_4_style5_random2)
                    }
                } else {
                    val nowConditions = weather.currentConditions
                    // A missing wind value in the chosen unit returns the default copy, even
                    // though the range has already been checked. Wind above 20 then picks the _5_
                    // strings.
                    val wind = if (weather.isTemperatureF) nowConditions?.get(0)?.wind?.speed?.imperial?.value ?: return weatherPointBean //风速
                    else nowConditions?.get(0)?.wind?.speed?.metric?.value ?: return weatherPointBean

                    if (wind > 20.0) { //风速
                        if (getRandomIndex() % 2 == 0) {
                            title = context.getString(R.string.nc_indoor_sport_title_5_style5_random1)
                            desc = context.getString(R.string.nc_indoor_sport_desc_5_style5_random1)
                        } else {
                            title = context.getString(R.string.nc_indoor_sport_title_5_style5_random2)
                            desc = context.getString(R.string.nc_indoor_sport_desc_5_style5_random2)
                        }
                    } else {
                        // When no reason for indoor exercise applies, this returns a bean with an
                        // empty description, the range as pointValue and no title assigned, rather
                        // than the default copy.
                        return WeatherPointBean("nc_urgent_func_indoor_sport", "", "$showTempValue")
                    }
                }
            }
        }

        return WeatherPointBean("nc_urgent_func_indoor_sport", desc, "$showTempValue").apply {
            notificationTitle = title
        }
    }

    /**
     * Recommends outdoor exercise only in daytime and with a day icon of 8 or less, using today's
     * day-night range and the current wind. It needs a non-empty daily list and exactly three
     * thresholds. Failing either, the day check or the icon check, or lacking wind, returns the
     * default copy.
     */
    private suspend fun getOutdoorSportText(context: Context, temp: Array<Double>, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_outdoor_default_title_random1)
            desc = context.getString(R.string.nc_outdoor_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_outdoor_default_title_random2)
            desc = context.getString(R.string.nc_outdoor_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_outdoor_sport", desc).apply {
            notificationTitle = title
        }
        //权限不够
        if(checkIsOrganicAndCity()) return weatherPointBean

        //无任何预报内容时走离线文案
        val dailyForecasts = weather.dailyForecasts?.dailyForecasts
        if (dailyForecasts.isNullOrEmpty()) {
            return weatherPointBean
        }

        //非户外三档数量档案走离线文案
        if (temp.size != 3) {
            return weatherPointBean
        }

        // Missing sunrise or sunset times are passed to isDay as empty strings, so
        // FlutterDataChannel decides how such input is treated.
        val sunriseUtc = dailyForecasts[0].sun?.rise ?: ""
        val sunsetUtc = dailyForecasts[0].sun?.set ?: ""
        if (!FlutterDataChannel.instance.isDay(sunriseUtc, sunsetUtc)) return weatherPointBean
        // A missing day icon counts as 0 and passes the check below.
        val dayIcon = dailyForecasts[0].day?.icon ?: 0

        //天气图标超过8时走离线文案
        if (dayIcon > 8) return weatherPointBean

        //温度保存是摄氏度，请求单位是英制时，转换一下
        val todayHigh =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.maximum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.maximum?.value ?: 0.0
        val todayLow =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.minimum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.minimum?.value ?: 0.0
        // A Double range converted without truncation. In Fahrenheit it equals the Celsius range
        // times 9/5 because the +32 cancels, so a Celsius range of 6.0 becomes 10.8.
        val showTempValue = todayHigh - todayLow //昼夜温差

        val nowConditions = weather.currentConditions
        val wind = if (weather.isTemperatureF) nowConditions?.get(0)?.wind?.speed?.imperial?.value ?: return weatherPointBean else nowConditions?.get(0)?.wind?.speed?.metric?.value
            ?: return weatherPointBean

        // A range from temp[0] to temp[1] inclusive picks the _1_ strings, and a range from
        // temp[1] to temp[2] the _2_ strings; both need wind of 20 or less. A range of exactly
        // temp[1], 25 Celsius, matches the first branch. Celsius 18.0 and 12.0 give a range of
        // 6.0, inside [5, 25], so _1_ is chosen if the wind allows.
        if (showTempValue <= temp[1] && showTempValue >= temp[0] && wind <= 20.0) {
            if (getRandomIndex() % 2 == 0) {
                title = context.getString(R.string.nc_outdoor_sport_title_1_style5_random1)
                desc = context.getString(R.string.nc_outdoor_sport_desc_1_style5_random1)
            } else {
                title = context.getString(R.string.nc_outdoor_sport_title_1_style5_random2)
                desc = context.getString(R.string.nc_outdoor_sport_desc_1_style5_random2)
            }
        } else if (showTempValue <= temp[2] && showTempValue >= temp[1] && wind <= 20.0) {
            if (getRandomIndex() % 2 == 0) {
                title = context.getString(R.string.nc_outdoor_sport_title_2_style5_random1)
                desc = context.getString(R.string.nc_outdoor_sport_desc_2_style5_random1)
            } else {
                title = context.getString(R.string.nc_outdoor_sport_title_2_style5_random2)
                desc = context.getString(R.string.nc_outdoor_sport_desc_2_style5_random2)
            }
        } else {
            // A range outside both bands, or wind above 20, yields an empty title and description
            // but still carries the range as pointValue.
            title = ""
            desc = ""
        }

        return WeatherPointBean("nc_urgent_func_outdoor_sport", desc, "$showTempValue").apply {
            notificationTitle = title
        }
    }

    /**
     * Reports rain or snow for today first, then tomorrow, by passing each day's icon to
     * FlutterDataChannel.getWeatherSkyConType; only types 5 and 6 produce copy. The gate and an
     * empty daily list return the default copy. Past them, the default strings are dropped.
     */
    private suspend fun getRainSnowText(context: Context, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_rain_snow_default_title_random1)
            desc = context.getString(R.string.nc_rain_snow_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_rain_snow_default_title_random2)
            desc = context.getString(R.string.nc_rain_snow_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_rain_snow", desc).apply {
            notificationTitle = title
        }
        //权限不够
        if(checkIsOrganicAndCity()) return weatherPointBean

        //无任何预报内容时走离线文案
        val dailyForecasts = weather.dailyForecasts?.dailyForecasts
        if (dailyForecasts.isNullOrEmpty()) {
            return weatherPointBean
        }

        // A missing icon is passed as 0 to getWeatherSkyConType.
        val todayIcon = dailyForecasts[0].day?.icon ?: 0

        // The title is cleared and rainSnowType starts at -1, so a day with no matching type ends
        // with an empty title and description and pointValue "-1".
        title = ""
        var rainSnowDesc = ""
        var rainSnowType = -1
        when (FlutterDataChannel.instance.getWeatherSkyConType(todayIcon)) {
            5 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_rain_snow_title_1_style5_random1)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_1_style5_random1)
                } else {
                    title = context.getString(R.string.nc_rain_snow_title_1_style5_random2)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_1_style5_random2)
                }
                rainSnowType = 1
            }
            6 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_rain_snow_title_3_style5_random1)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_3_style5_random1)
                } else {
                    title = context.getString(R.string.nc_rain_snow_title_3_style5_random2)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_3_style5_random2)
                }
                rainSnowType = 2
            }
        }
        // A match today returns at once with type 1 or 2. A one-entry list also stops here; when
        // today did not match, that return has type -1 and empty texts, since there is no tomorrow
        // entry to read.
        if (rainSnowDesc.isNotEmpty() || dailyForecasts.size <= 1) return WeatherPointBean("nc_urgent_func_rain_snow", rainSnowDesc, "$rainSnowType").apply {
            notificationTitle = title
        }

        // Tomorrow's types map to 3 and 4. These values line up with getWeatherIconRes, which
        // shows the rain icon for "1" and "3", the type-5 results, and the snow icon for
        // everything else.
        val tomorrowIcon = dailyForecasts[1].day?.icon ?: 0
        when (FlutterDataChannel.instance.getWeatherSkyConType(tomorrowIcon)) {
            5 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_rain_snow_title_2_style5_random1)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_2_style5_random1)
                } else {
                    title = context.getString(R.string.nc_rain_snow_title_2_style5_random2)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_2_style5_random2)
                }
                rainSnowType = 3
            }
            6 -> {
                if (getRandomIndex() % 2 == 0) {
                    title = context.getString(R.string.nc_rain_snow_title_4_style5_random1)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_4_style5_random1)
                } else {
                    title = context.getString(R.string.nc_rain_snow_title_4_style5_random2)
                    rainSnowDesc = context.getString(R.string.nc_rain_snow_desc_4_style5_random2)
                }
                rainSnowType = 4
            }
        }

        // If tomorrow also matches neither type, this returns an empty title and description with
        // pointValue "-1".
        return WeatherPointBean("nc_urgent_func_rain_snow", rainSnowDesc, "$rainSnowType").apply {
            notificationTitle = title
        }
    }

    /**
     * Suggests fishing only in daytime and with a day icon of 8 or less, judged by today's average
     * temperature and the current wind. It needs a non-empty daily list and exactly four
     * thresholds, which define two inclusive bands. Failing any check, or lacking wind, returns
     * the default copy.
     */
    private suspend fun getFishingText(context: Context, temp: Array<Double>, weather: ForecastsBean): WeatherPointBean {
        var title = ""; var desc = ""
        if (getRandomIndex() % 2 == 0) {
            title = context.getString(R.string.nc_fishing_default_title_random1)
            desc = context.getString(R.string.nc_fishing_default_desc_random1)
        } else {
            title = context.getString(R.string.nc_fishing_default_title_random2)
            desc = context.getString(R.string.nc_fishing_default_desc_random2)
        }
        val weatherPointBean = WeatherPointBean("nc_urgent_func_fishing", desc).apply {
            notificationTitle = title
        }
        //权限不够
        if(checkIsOrganicAndCity()) return weatherPointBean

        //无任何预报内容时走离线文案
        val dailyForecasts = weather.dailyForecasts?.dailyForecasts
        if (dailyForecasts.isNullOrEmpty()) {
            return weatherPointBean
        }

        //非钓鱼四档数量档案走离线文案
        if (temp.size != 4) {
            return weatherPointBean
        }

        val sunriseUtc = dailyForecasts[0].sun?.rise ?: ""
        val sunsetUtc = dailyForecasts[0].sun?.set ?: ""
        if (!FlutterDataChannel.instance.isDay(sunriseUtc, sunsetUtc)) return weatherPointBean
        val dayIcon = dailyForecasts[0].day?.icon ?: 0

        //天气图标超过8时走离线文案
        if (dayIcon > 8) return weatherPointBean

        //温度保存是摄氏度，请求单位是英制时，转换一下
        val todayHigh =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.maximum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.maximum?.value ?: 0.0
        val todayLow =
            if (weather.isTemperatureF) (dailyForecasts[0].temperature?.minimum?.value
                ?: 0.0) * 9 / 5 + 32 else dailyForecasts[0].temperature?.minimum?.value ?: 0.0
        // The average stays Double. Celsius 20.0 and 12.0 average 16.0, which falls in the second
        // band [15.1, 25]. In Fahrenheit the same day is 68.0 and 53.6, averaging 60.8, which
        // falls in [59.1, 77].
        val todayAverageValue = (todayHigh + todayLow) / 2

        val nowConditions = weather.currentConditions
        val wind = if (weather.isTemperatureF) nowConditions?.get(0)?.wind?.speed?.imperial?.value ?: return weatherPointBean else nowConditions?.get(0)?.wind?.speed?.metric?.value
            ?: return weatherPointBean

        // Both bands include their ends, and both need wind of 20 or less. An average between
        // temp[1] and temp[2], such as 15.05 Celsius, matches neither band and yields empty texts.
        if (todayAverageValue <= temp[1] && todayAverageValue >= temp[0] && wind <= 20.0) {
            if (getRandomIndex() % 2 == 0) {
                title = context.getString(R.string.nc_fishing_title_1_style5_random1)
                desc = context.getString(R.string.nc_fishing_desc_1_style5_random1)
            } else {
                title = context.getString(R.string.nc_fishing_title_1_style5_random2)
                desc = context.getString(R.string.nc_fishing_desc_1_style5_random2)
            }
        } else if (todayAverageValue <= temp[3] && todayAverageValue >= temp[2] && wind <= 20.0) {
            if (getRandomIndex() % 2 == 0) {
                title = context.getString(R.string.nc_fishing_title_2_style5_random1)
                desc = context.getString(R.string.nc_fishing_desc_2_style5_random1)
            } else {
                title = context.getString(R.string.nc_fishing_title_2_style5_random2)
                desc = context.getString(R.string.nc_fishing_desc_2_style5_random2)
            }
        } else {
            title = ""
            desc = ""
        }

        // pointValue is the Double average as text, for example "16.0".
        return WeatherPointBean("nc_urgent_func_fishing", desc, "$todayAverageValue").apply {
            notificationTitle = title
        }
    }

    //既不是付费用户也未添加城市时返回true
    private suspend fun checkIsOrganicAndCity() : Boolean {
        // Both flags are fetched from FlutterDataChannel before they are combined, and the result
        // is true only when both are false. Every builder that calls this does so after building
        // its default bean, and returns that bean when the result is true.
        val isBuyUser = FlutterDataChannel.instance.getIsBuyUser()
        val isAddCity = FlutterDataChannel.instance.getIsAddCity()
        return !(isBuyUser || isAddCity)
    }

}
