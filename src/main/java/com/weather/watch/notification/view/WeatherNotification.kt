/*
 * Fills a daily weather notification for the morning, noon or night function codes; any other code
 * uses the morning layouts. bindData reads the temperature unit, attaches the close and later
 * cancel intents, and labels the date as today or tomorrow by the current hour. It then writes the
 * first daily forecast's min and max, the current temperature, description, icon, city and wind
 * label. The rain probability is written only on the big layout. The root tap intent is attached
 * last. bindData returns "" on every path, whether or not a forecast is present.
 */
package com.weather.watch.notification.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RemoteViews
import com.weather.resources.R
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.utils.WeatherUtils
import java.util.Calendar

internal class WeatherNotification(
    mContext: Context,
    mSource: String,
    notificationType: String,
    mNotificationFunc: String,
    mNotifyId: Int,
    mLayoutType: Int,
    isShowCloseBtn: Boolean,
    isBuyUser: Boolean,
    weather: ForecastsBean?
) : BaseNotification(
    mContext, mSource, notificationType,
    mNotificationFunc, mNotifyId, mLayoutType, isShowCloseBtn, isBuyUser
) {
    /**
     * May be null; bindData then sets no views.
     */
    val weather: ForecastsBean? = weather
    override fun getBigStyleLayoutId(): Int {
            // Any function code other than the three listed gets the morning layout.
            when (mNotificationFunc) {
                "nc_urgent_func_weather_m" -> return R.layout.big_morning_weather
                "nc_urgent_func_weather_n" -> return R.layout.big_night_weather
                "nc_urgent_func_weather_a" -> return R.layout.big_noon_weather
            }
            return R.layout.big_morning_weather
        }
    override fun getSmallStyleLayoutId(): Int {
            when (mNotificationFunc) {
                "nc_urgent_func_weather_m" -> return R.layout.small_morning_weather
                "nc_urgent_func_weather_n" -> return R.layout.small_night_weather
                "nc_urgent_func_weather_a" -> return R.layout.small_noon_weather
            }
            return R.layout.small_morning_weather
        }
    override fun getOrganicSmallStyleLayoutId(): Int {
            when (mNotificationFunc) {
                "nc_urgent_func_weather_m" -> return R.layout.morning_weather_android12
                "nc_urgent_func_weather_n" -> return R.layout.night_weather_android12
                "nc_urgent_func_weather_a" -> return R.layout.small_noon_weather_android12
            }
            return R.layout.morning_weather_android12
        }

    @SuppressLint("SetTextI18n")
    override suspend fun bindData(remoteViews: RemoteViews): String {
        // Read before the null check and written as the symbol text beside each temperature.
        val unit = FlutterDataChannel.instance.getTemperatureUnit()

        // All view binding and intent setup below happens only when a forecast is present.
        weather?.let {
            setOrganicConfirmPb(remoteViews, R.id.pb_nc_confirm)
            // The close icon and the later button get the same cancel intent, without a point
            // value.
            if (setCloseBtnShowStatus(remoteViews, R.id.iv_nc_normal_close)) {
                remoteViews.setOnClickPendingIntent(
                    R.id.iv_nc_normal_close,
                    getCancelIntent(
                        mContext,
                        mNotificationFunc,
                        mSource,
                        notificationType,
                        mNotifyId
                    )
                )
            }
            if (setCloseBtnShowStatus(remoteViews, R.id.tv_nc_later)) {
                remoteViews.setOnClickPendingIntent(
                    R.id.tv_nc_later,
                    getCancelIntent(
                        mContext,
                        mNotificationFunc,
                        mSource,
                        notificationType,
                        mNotifyId
                    )
                )
            }

            val calendar = Calendar.getInstance()
            val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
            // From 18:00 the label reads "tomorrow", before that "today"; e.g. 17:59 gives today
            // and 18:00 gives tomorrow. The data below still comes from daily entry 0 in both
            // cases.
            val date = if (hourOfDay >= 18) {
                //18点显示明天天气信息
                mContext.getString(R.string.tomorrow)
            } else {
                mContext.getString(R.string.today)
            }
            remoteViews.setTextViewText(R.id.tv_nc_weather_date, date)

            it.dailyForecasts?.let { daily ->
                val today = daily.dailyForecasts?.get(0)
                today?.temperature?.let { temperature ->
                    val min = temperature.minimum?.value
                    // In Fahrenheit mode the value is cut to Int and converted with integer
                    // arithmetic, e.g. 21.7 → 21 → 21*9/5 = 37 → 69; a missing minimum becomes 0
                    // and shows "32". In Celsius mode a missing value stays null and is shown as
                    // "".
                    val minTemperature = if (it.isTemperatureF) {
                        //华氏度
                        ((min?.toInt() ?:0 )* 9/5 + 32).toString()
                    } else {//摄氏度
                        min?.toInt()?.toString()
                    }

                    val max = temperature.maximum?.value
                    val maxTemperature = if (it.isTemperatureF) {
                        //华氏度
                        ((max?.toInt()?:0) * 9/5 + 32).toString()
                    } else {
                        max?.toInt()?.toString()
                    }
                    // The numbers are placed into formatted string resources; the unit goes into
                    // separate symbol views.
                    remoteViews.setTextViewText(R.id.tv_nc_weather_temperature_range_max,mContext.getString(R.string.weather_temperature_range_max
                        , maxTemperature?:""))
                    remoteViews.setTextViewText(R.id.tv_nc_weather_temperature_range_min,
                        mContext.getString(
                            R.string.weather_temperature_range_min
                            , minTemperature?:""))
                    remoteViews.setTextViewText(R.id.tv_nc_weather_temperature_range_max_symbol,
                        unit)
                    remoteViews.setTextViewText(R.id.tv_nc_weather_temperature_range_min_symbol,
                        unit)
                }
            }

            // Only the first current-condition entry is used; an empty list leaves the
            // current-weather views unset.
            it.currentConditions?.let { currentConditions ->
                if (currentConditions.isNotEmpty())
                    currentConditions[0].run {
                        // Unlike the daily range, the flag picks the imperial or metric reading as
                        // given, with no conversion; the value is cut to Int, e.g. 21.9 → "21".
                        val temperatureValue = if (it.isTemperatureF) {
                            temperature?.imperial?.value?.toInt()
                        } else {
                            temperature?.metric?.value?.toInt()
                        }
                        val temperatureText = temperatureValue?.toString() ?: ""
                        remoteViews.setTextViewText(R.id.tv_nc_weather_temperature, temperatureText)
                        remoteViews.setTextViewText(R.id.tv_nc_weather_temperature_symbol, unit)
                        remoteViews.setTextViewText(R.id.tv_nc_weather_desc, weatherText ?: "")
                        remoteViews.setImageViewResource(
                            R.id.iv_nc_weather_icon,
                            WeatherUtils.getStyle5SkyConIconResId(weatherIcon)
                        )
                        // A missing city name is passed on as null.
                        val city = it.geoPosition?.localizedName
                        remoteViews.setTextViewText(R.id.tv_nc_weather_city, city)

                        // Uses the same Fahrenheit flag to choose imperial or metric wind speed; a
                        // missing speed becomes 0.0 before it is turned into a label.
                        val windSpeed = if (it.isTemperatureF) {
                            wind?.speed?.imperial?.value ?: 0.0
                        } else {
                            wind?.speed?.metric?.value ?: 0.0
                        }
                        val wpName = FlutterDataChannel.instance.getWpName(windSpeed)
                        remoteViews.setTextViewText(R.id.tv_nc_weather_wind, wpName)

                        // The rain view is written only on the big layout and is read from daily
                        // entry 0, like the temperature range.
                        if (!mIsSmallLayout) {
                            val rainProbability =
                                it.dailyForecasts?.dailyForecasts?.get(0)?.day?.rainProbability
                            remoteViews.setTextViewText(
                                R.id.tv_nc_weather_rain,
                                rainProbability?.toString() ?: ""
                            )
                        }
                    }
            }
            // The root tap intent uses the fixed number 106 here, where the scene notification
            // uses a random one.
            remoteViews.setOnClickPendingIntent(
                R.id.rl_nc_weather_root,
                getFunctionIntent(
                    mContext, mNotificationFunc, mSource,
                    notificationType, mNotifyId, 106
                )
            )
        }
        // Callers always get "", whether or not a forecast was bound.
        return ""
    }
}
