/*
 * Carries one notification's function key, text and point value, plus a title that can be set
 * after construction, and maps a function key to a button-label string resource. getButtonText
 * receives the key as a parameter and does not read notificationFunc. Each recognised key has a
 * small and a big label choice. For most keys, the choice between two labels depends on a coin
 * flip made on every call, so repeated calls can return different resources. Keys that match no
 * branch get the generic see_details label.
 */
package com.weather.watch.bean

import com.weather.resources.R
import kotlin.random.Random

data class WeatherPointBean(
    val notificationFunc: String,
    val notificationText: String = "",
    val pointValue: String = ""
) {

    /**
     * Declared in the body rather than the constructor, so the generated equals, hashCode, copy
     * and toString ignore it; it starts empty and may be null.
     */
    var notificationTitle: String? = ""

    /**
     * Returns an Android string resource id; isSmall selects the small or big label set, and
     * nothing is cached, so identical arguments can yield different ids.
     */
    fun getButtonText(ncFunc: String, isSmall: Boolean): Int {
        // Randomly picks one of two button label variants
        val showMore = Random.nextInt(100) % 2 == 0

        // Used as a statement: each matching branch returns directly, while an unmatched key falls
        // through to the fallback at the end.
        when (ncFunc) {
            "nc_urgent_func_uv_light" -> {
                return if (isSmall) {
                    if (showMore) R.string.nc_uv_light_small_more else R.string.nc_uv_light_small_get
                } else {
                    if (showMore) R.string.nc_uv_light_big_tap else R.string.nc_uv_light_big_get
                }
            }

            "nc_urgent_func_car_wash" -> {
                // The small size has one fixed label here, so showMore only matters for the big
                // size.
                return if (isSmall) R.string.nc_car_wash_small_check else {
                    if (showMore) R.string.nc_car_wash_big_more else R.string.nc_car_wash_big_see
                }
            }

            "nc_urgent_func_outdoor_sport" -> {
                return if (isSmall) {
                    if (showMore) R.string.nc_outdoor_sport_small_go else R.string.nc_outdoor_sport_small_check
                } else {
                    if (showMore) R.string.nc_outdoor_sport_big_more else R.string.nc_outdoor_sport_big_see
                }
            }

            "nc_urgent_func_indoor_sport" -> {
                return if (isSmall) {
                    if (showMore) R.string.nc_indoor_sport_small_check else R.string.nc_indoor_sport_small_more
                } else {
                    if (showMore) R.string.nc_indoor_sport_big_more else R.string.nc_indoor_sport_big_see
                }
            }

            "nc_urgent_func_humidity" -> {
                return if (isSmall) {
                    if (showMore) R.string.nc_humidity_small_more else R.string.nc_humidity_small_check
                } else {
                    if (showMore) R.string.nc_humidity_big_more else R.string.nc_humidity_big_explore
                }
            }

            "nc_urgent_func_air_quality" -> {
                // Both sizes use fixed labels, so showMore is ignored for air quality.
                return if (isSmall) R.string.nc_air_quality_check else R.string.nc_air_quality_view
            }

            "nc_urgent_func_visibility" -> {
                // Only the small size varies; the big size always returns nc_visibility_big_see.
                return if (isSmall) {
                    if (showMore) R.string.nc_visibility_small_details else R.string.nc_visibility_small_more
                } else R.string.nc_visibility_big_see
            }

            "nc_urgent_func_wind_forecast" -> {
                return if (isSmall) R.string.nc_wind_forecast_small_check else {
                    if (showMore) R.string.nc_wind_forecast_big_more else R.string.nc_wind_forecast_big_view
                }
            }

            "nc_urgent_func_temp_diff_day_night" -> {
                // The small size is fixed, and only the big label depends on showMore.
                return if (isSmall) {
                    R.string.nc_teme_diff_day_night_small_check
                } else {
                    if (showMore) R.string.nc_teme_diff_day_night_big_more else R.string.nc_teme_diff_day_night_big_see
                }
            }

            "nc_urgent_func_temp_diff" -> {
                return if (isSmall) {
                    if (showMore) R.string.nc_tomorrow_temp_diff_reminder_small_check else R.string.nc_tomorrow_temp_diff_reminder_small_more
                } else {
                    if (showMore) R.string.nc_tomorrow_temp_diff_reminder_big_view else R.string.nc_tomorrow_temp_diff_reminder_big_more
                }
            }

            "nc_urgent_func_fishing" -> {
                // Only the small size varies; the big size always returns nc_fishing_big_more.
                return if (isSmall) {
                    if (showMore) R.string.nc_fishing_small_go else R.string.nc_fishing_small_more
                } else R.string.nc_fishing_big_more
            }

            "nc_urgent_func_rain_snow" -> {
                return if (isSmall) {
                    if (showMore) R.string.nc_rain_snow_small_check else R.string.nc_rain_snow_small_more
                } else {
                    if (showMore) R.string.nc_rain_snow_big_view else R.string.nc_rain_snow_big_more
                }
            }

            "nc_urgent_func_radar_maps" -> {
                return if (isSmall) {
                    if (showMore) R.string.nc_radar_maps_small_more else R.string.nc_radar_maps_small_check
                } else {
                    if (showMore) R.string.nc_radar_maps_big_explore else R.string.nc_radar_maps_big_view
                }
            }

            "nc_urgent_func_rainfall_forecast" -> {
                return if (isSmall) R.string.nc_rainfall_forecast_small_check else {
                    if (showMore) R.string.nc_rainfall_forecast_big_more else R.string.nc_rainfall_forecast_big_view
                }
            }
        }

        // Reached for any key not listed above, including an empty string.
        return R.string.see_details
    }

}
