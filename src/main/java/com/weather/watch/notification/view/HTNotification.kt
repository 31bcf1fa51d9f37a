/*
 * Builds the high-temperature alert notification. bindData reads the first two daily forecasts
 * from weather and turns their maximums into the user's unit. It compares them with the Celsius
 * thresholds, converted the same way, and picks a title and description by mNotificationFunc and
 * by the parity of a process-wide random number. It then fills the RemoteViews with those texts,
 * an icon, a background, a button label and click intents for the root, close and later views. The
 * layout getters call initRandom and switch on randomIndex, and getWeatherBgRes switches on the
 * same randomIndex, so a big layout and its background come from one value.
 */
package com.weather.watch.notification.view

import android.content.Context
import android.widget.RemoteViews
import com.weather.resources.R
import com.weather.watch.bean.ForecastsBean
import kotlin.random.Random

/**
 * weather may be null; then both highs stay 0.0 and the tomorrow label stays empty, so the
 * below-threshold branches run.
 */
class HTNotification(
    mContext: Context,
    mSource: String,
    notificationType: String,
    mNotificationFunc: String,
    mNotifyId: Int,
    mLayoutType: Int,
    isShowCloseBtn: Boolean,
    isBuyUser: Boolean,
    val weather: ForecastsBean?,
) : BaseNotification(
    mContext = mContext,
    mSource = mSource,
    notificationType = notificationType,
    mNotificationFunc = mNotificationFunc,
    mNotifyId = mNotifyId,
    mLayoutType = mLayoutType,
    isShowCloseBtn = isShowCloseBtn,
    isBuyUser = isBuyUser,

    ) {
    companion object {
        // 超高温定义阈值 显示内容随机
        const val DEFAULT_SUPER_HIGH_TEMP = 38.0

        // 今明两天的高温阈值
        const val DEFAULT_HIGH_TEMP = 35.0

        // 一次进程存活期间随机数不变
        private var randomContentIndex = -1
    }

    /**
     * Returns an empty string on every path, and all output goes into remoteViews. Only the first
     * two daily entries are read: index 0 as today and index 1 as tomorrow.
     */
    override suspend fun bindData(remoteViews: RemoteViews):String {
        // 获取今明两天的数据
        val dailyForecasts = weather?.dailyForecasts?.dailyForecasts
        // These defaults are kept when the list is null or empty, so a missing forecast falls
        // below both thresholds in either unit.
        var todayHighValue = 0.0
        var tomorrowHigh = ""
        var tomorrowHighValue = 0.0
        if (!dailyForecasts.isNullOrEmpty() && weather != null) {
            val beanToday = dailyForecasts[0]
            // Forecast maxima are treated as Celsius and converted when isTemperatureF is set; a
            // missing maximum counts as 0.0, which becomes 32.0 in Fahrenheit.
            val todayHigh: Double = if (weather.isTemperatureF) {
                (beanToday.temperature?.maximum?.value ?: 0.0) * 9 / 5 + 32
            } else {
                beanToday.temperature?.maximum?.value ?: 0.0
            }
            // With only one forecast day, tomorrow keeps 0.0 and an empty label.
            if (dailyForecasts.size > 1) {
                // The let stores the numeric value for the threshold checks and also hands it on
                // to build the label, e.g. 35.0 becomes 95.0 in Fahrenheit.
                tomorrowHigh = if (weather.isTemperatureF) {
                    (32 + (dailyForecasts[1].temperature?.maximum?.value?:0.0) * 9 / 5)
                        .let { tomorrowHighValue = it;tomorrowHighValue }
                        .toString()
                } else {
                    (dailyForecasts[1].temperature?.maximum?.value?:0.0)
                        .let { tomorrowHighValue = it;tomorrowHighValue }
                        .toString()
                }
                // Adds a leading space and the unit, e.g. " 95.0°F" or " 35.0°C". This string is
                // the format argument of the tomorrow descriptions.
                tomorrowHigh = " $tomorrowHigh" + if (weather.isTemperatureF) "°F" else "°C"
            }
            todayHighValue = todayHigh
        }
        // The thresholds are in Celsius, so they are converted the same way for Fahrenheit users,
        // e.g. 38.0 becomes 100.4.
        val superHighTemp = if (weather?.isTemperatureF == true) DEFAULT_SUPER_HIGH_TEMP * 9 / 5 + 32 else DEFAULT_SUPER_HIGH_TEMP
        // 35.0 becomes 95.0 in Fahrenheit; when weather is null the Celsius values are kept.
        val highTemp = if (weather?.isTemperatureF == true) DEFAULT_HIGH_TEMP * 9 / 5 + 32 else DEFAULT_HIGH_TEMP
        // Declared without a value, so every branch of the when below must assign both, or the
        // code won't compile.
        val title: String
        val description: String
        // 今日高温
        when (mNotificationFunc) {
            "nc_today_high_temp_weather" -> {
                // Thresholds and value are both in the user's unit.
                if (todayHighValue >= superHighTemp) {
                    // An even index picks the first variant and an odd index the second. The index
                    // is fixed for the process, so every notification shown in it gets the same
                    // variant.
                    if (getRandomContentIndex() % 2 == 0) {
                        title = mContext.getString(R.string.nc_today_super_high_temp_title_style5_random1)
                        description = mContext.getString(R.string.nc_today_super_high_temp_desc_style5_random1)
                    } else {
                        title = mContext.getString(R.string.nc_today_super_high_temp_title_style5_random2)
                        description = mContext.getString(R.string.nc_today_super_high_temp_desc_style5_random2)
                    }

                } else if (todayHighValue >= highTemp) {
                    // From 35 up to but not including 38 °C (95 to 100.4 °F), the ordinary
                    // high-temperature strings are used.
                    if (getRandomContentIndex() % 2 == 0) {
                        title = mContext.getString(R.string.nc_today_high_temp_title_style5_random1)
                        description = mContext.getString(R.string.nc_today_high_temp_desc_style5_random1)
                    } else {
                        title = mContext.getString(R.string.nc_today_high_temp_title_style5_random2)
                        description = mContext.getString(R.string.nc_today_high_temp_desc_style5_random2)
                    }

                } else {
                    // Below the high threshold, and also when there is no forecast, the same
                    // strings as the high branch are shown.
                    if (getRandomContentIndex() % 2 == 0) {
                        title = mContext.getString(R.string.nc_today_high_temp_title_style5_random1)
                        description = mContext.getString(R.string.nc_today_high_temp_desc_style5_random1)
                    } else {
                        title = mContext.getString(R.string.nc_today_high_temp_title_style5_random2)
                        description = mContext.getString(R.string.nc_today_high_temp_desc_style5_random2)
                    }

                }
            }
            "nc_tom_high_temp_weather" -> {
                // 明日高温
                if (tomorrowHighValue >= superHighTemp) {
                    // Same thresholds as today's, but the tomorrow descriptions take the
                    // unit-suffixed tomorrowHigh as a format argument, and that argument is empty
                    // when there is no second day.
                    if (getRandomContentIndex() % 2 == 0) {
                        title = mContext.getString(R.string.nc_tom_super_high_temp_title_style5_random1)
                        description =mContext.getString(R.string.nc_tom_super_high_temp_desc_style5_random1, tomorrowHigh)
                    } else {
                        title = mContext.getString(R.string.nc_tom_super_high_temp_title_style5_random2)
                        description =mContext.getString(R.string.nc_tom_super_high_temp_desc_style5_random2, tomorrowHigh)
                    }

                } else if (tomorrowHighValue >= highTemp) {
                    if (getRandomContentIndex() % 2 == 0) {
                        title = mContext.getString(R.string.nc_tom_high_temp_title_style5_random1)
                        description =mContext.getString(R.string.nc_tom_high_temp_desc_style5_random1, tomorrowHigh)
                    } else {
                        title = mContext.getString(R.string.nc_tom_high_temp_title_style5_random2)
                        description =mContext.getString(R.string.nc_tom_high_temp_desc_style5_random2, tomorrowHigh)
                    }

                } else {
                    if (getRandomContentIndex() % 2 == 0) {
                        title = mContext.getString(R.string.nc_tom_high_temp_title_style5_random1)
                        description =mContext.getString(R.string.nc_tom_high_temp_desc_style5_random1, tomorrowHigh)
                    } else {
                        title = mContext.getString(R.string.nc_tom_high_temp_title_style5_random2)
                        description =mContext.getString(R.string.nc_tom_high_temp_desc_style5_random2, tomorrowHigh)
                    }

                }

            }
            else -> {
                // Any other function name falls back to today's ordinary high-temperature texts
                // without checking any temperature.
                if (getRandomContentIndex() % 2 == 0) {
                    title = mContext.getString(R.string.nc_today_high_temp_title_style5_random1)
                    description = mContext.getString(R.string.nc_today_high_temp_desc_style5_random1)
                } else {
                    title = mContext.getString(R.string.nc_today_high_temp_title_style5_random2)
                    description = mContext.getString(R.string.nc_today_high_temp_desc_style5_random2)
                }

            }
        }
        setOrganicConfirmPb(remoteViews, R.id.pb_nc_confirm)
        // The cancel intent is attached only when setCloseBtnShowStatus returns true for the close
        // view.
        if (setCloseBtnShowStatus(remoteViews, R.id.iv_nc_normal_close)) {
            remoteViews.setOnClickPendingIntent(
                R.id.iv_nc_normal_close, getCancelIntent(
                    mContext,
                    mNotificationFunc, mSource, notificationType, mNotifyId
                )
            )
        }
        // Tapping anywhere on the root fires the function intent; 114 is passed to
        // getFunctionIntent unchanged.
        remoteViews.setOnClickPendingIntent(
            R.id.rl_nc_normal_root, getFunctionIntent(
                mContext, mNotificationFunc, mSource, notificationType,
                mNotifyId, 114
            )
        )

        remoteViews.setImageViewResource(
            R.id.iv_nc_normal_icon,
            R.mipmap.ic_nc_style5_temperature
        )
        val weatherBgRes = getWeatherBgRes()
        // A result of 0 leaves the layout's own background in place.
        if (weatherBgRes != 0) {
            remoteViews.setInt(
                R.id.rl_nc_normal_root, "setBackgroundResource",
                weatherBgRes
            )
        }
        remoteViews.setTextViewText(R.id.tv_nc_normal_desc, description)
        remoteViews.setTextViewText(R.id.tv_nc_normal_title, title)
        // getText keeps any styling in the string resource, which getString would drop.
        remoteViews.setTextViewText(
            R.id.tv_nc_normal_confirm,
            mContext.getText(getButtonText())
        )
        if (setCloseBtnShowStatus(remoteViews, R.id.iv_nc_normal_close)) {
            remoteViews.setOnClickPendingIntent(
                R.id.iv_nc_normal_close, getCancelIntent(
                    mContext,
                    mNotificationFunc, mSource, notificationType, mNotifyId
                )
            )
        }
        // The later view gets the same cancel intent as the close icon, so both are wired to one
        // dismiss action.
        if (setCloseBtnShowStatus(remoteViews, R.id.tv_nc_later)) {
            remoteViews.setOnClickPendingIntent(
                R.id.tv_nc_later, getCancelIntent(
                    mContext,
                    mNotificationFunc, mSource, notificationType, mNotifyId
                )
            )
        }
        return ""
    }


    /**
     * Uses the same process-wide parity as the title and description. An even index pairs the
     * first text variant with the check label (small) or the explore label (big).
     */
    private fun getButtonText(): Int {
        val random = getRandomContentIndex()
        return if (mIsSmallLayout) {
            if (random % 2 == 0) R.string.nc_high_temp_small_check else R.string.nc_high_temp_small_details
        } else {
            if (random % 2 == 0) R.string.nc_high_temp_big_explore else R.string.nc_high_temp_big_view
        }
    }

    /**
     * Small layouts always get one fixed background. Big ones switch on randomIndex, the same
     * index getBigStyleLayoutId uses, and any value other than 0 to 2 falls to the fourth
     * background.
     */
    private fun getWeatherBgRes(): Int {
        return when {
            // 小卡背景
            mIsSmallLayout -> R.mipmap.bg_nc_style5_small_diff
            else -> {
                when (randomIndex) {
                    0 -> R.mipmap.bg_nc_style5_big_random1_diff
                    1 -> R.mipmap.bg_nc_style5_big_random2_diff
                    2 -> R.mipmap.bg_nc_style5_big_random3_diff
                    else -> R.mipmap.bg_nc_style5_big_random4_diff
                }
            }
        }
    }

    /**
     * Draws a number from 0 to 99 on first use; -1 marks that none has been drawn yet. The number
     * lives in the companion, so all instances share it. Only its parity is read, and 50 of the
     * 100 values are even, so each variant has an even chance.
     */
    private fun getRandomContentIndex(): Int {
        if (randomContentIndex == -1) {
            randomContentIndex = Random.nextInt(100)
        }
        return randomContentIndex
    }

    override fun getBigStyleLayoutId(): Int {
        // initRandom runs before randomIndex is read, and any index outside 0 to 2 selects the
        // fourth layout.
        initRandom()
        return when (randomIndex) {
            0 -> R.layout.big_random1_scenes
            1 -> R.layout.big_random2_scenes
            2 -> R.layout.big_random3_scenes
            else -> R.layout.big_random4_scenes
        }
    }

    override fun getSmallStyleLayoutId(): Int {
        initRandom()
        return when (randomIndex) {
            0 -> R.layout.small_random1_scenes
            1 -> R.layout.small_random2_scenes
            2 -> R.layout.small_random3_scenes
            else -> R.layout.small_random4_scenes
        }
    }

    /**
     * This layout is fixed and ignores randomIndex, so initRandom is not called here.
     */
    override fun getOrganicSmallStyleLayoutId(): Int {
        return R.layout.small_scenes_android12
    }
}
