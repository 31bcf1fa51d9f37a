/*
 * Maps a notification function key to the matching BaseNotification subclass. The shared
 * constructor arguments pass straight through, and each subclass gets only the bean it takes: the
 * news bean for news, the forecast for the weather, warning, temperature and scenes types, and
 * neither for location.
 */
package com.weather.watch.notification.view

import android.content.Context
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.bean.NewsBean

/**
 * 通知工厂类
 */
object NotificationFactory {
    /**
     * These codes are compared against mLayoutType. NewsNotification checks only BIG and HEADS_UP,
     * so CONTENT falls into its else branch.
     */
    const val VIEW_TYPE_CONTENT = 1
    const val VIEW_TYPE_HEADS_UP = 2
    const val VIEW_TYPE_BIG = 3

    /**
     * Keys are matched exactly. Any key not listed, including a misspelled one, produces a
     * ScenesNotification with the forecast.
     */
    fun createNotificationView(
        context: Context,
        source: String,
        notificationType: String,
        notificationFunc: String,
        notifyId: Int,
        layoutType: Int,
        isShowCloseBtn: Boolean,
        isBuyUser: Boolean,
        newsBean: NewsBean?,
        weather: ForecastsBean?
    ): BaseNotification = when(notificationFunc) {
        "nc_urgent_func_weather_a",
        "nc_urgent_func_weather_m",
        "nc_urgent_func_weather_n",
            -> WeatherNotification(context, source, notificationType, notificationFunc, notifyId, layoutType, isShowCloseBtn, isBuyUser, weather)

        "nc_urgent_func_warning_weather"
        -> WeatherWarningNotification(context, source, notificationType, notificationFunc, notifyId, layoutType, isShowCloseBtn, isBuyUser, weather)

        "nc_urgent_func_news"
        -> NewsNotification(context, source, notificationType, notificationFunc, notifyId, layoutType, isShowCloseBtn, isBuyUser, newsBean)

        "nc_urgent_func_location_service"
        -> LocationNotification(context, source, notificationType, notificationFunc, notifyId, layoutType, isShowCloseBtn, isBuyUser)

        "nc_today_high_temp_weather",
        "nc_tom_high_temp_weather",
            -> HTNotification(context, source, notificationType, notificationFunc, notifyId, layoutType, isShowCloseBtn, isBuyUser, weather)

        "nc_today_low_temp_weather",
        "nc_tom_low_temp_weather",
            -> LowTempWarningNotification(context, source, notificationType, notificationFunc, notifyId, layoutType, isShowCloseBtn, isBuyUser, weather)

        else -> ScenesNotification(context, source, notificationType, notificationFunc, notifyId, layoutType, isShowCloseBtn, isBuyUser, weather)
    }
}
