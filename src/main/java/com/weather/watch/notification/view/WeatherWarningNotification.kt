/*
 * Builds the content of a weather-warning notification on top of BaseNotification. The big and
 * small layout getters pick one of four scene layouts from a random index kept in the companion
 * object. Every instance in the process therefore reuses the same scene, and getWeatherBgRes picks
 * the matching big background. bindData derives the warning text from the forecast's alerts and
 * wires the close, later and root taps to intents from the base class. It then fills the icon,
 * background, title and confirm texts, choosing the title and confirm pair by the parity of a
 * second stored random number.
 */
package com.weather.watch.notification.view

import android.content.Context
import android.widget.RemoteViews

import com.weather.resources.R
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.utils.StringUtils

import kotlin.random.Random

class WeatherWarningNotification(
    mContext: Context, mSource: String, notificationType: String,
    mNotificationFunc: String, mNotifyId: Int, mLayoutType: Int,
    isShowCloseBtn: Boolean, isBuyUser: Boolean, val weather: ForecastsBean?
) : BaseNotification(
    mContext, mSource, notificationType, mNotificationFunc,
    mNotifyId, mLayoutType, isShowCloseBtn, isBuyUser
) {

    /**
     * Index 0 to 3 selects big_random1 to big_random4. The assignment keeps randomIndex set for
     * getWeatherBgRes, which must pair the same scene number with its background.
     */
    override fun getBigStyleLayoutId(): Int {
        randomIndex = getRandomIndex()
        return when (randomIndex) {
            0 -> {
                R.layout.big_random1_scenes
            }

            1 -> {
                R.layout.big_random2_scenes
            }

            2 -> {
                R.layout.big_random3_scenes
            }

            else -> {
                R.layout.big_random4_scenes
            }
        }
    }

    /**
     * Reads the same shared index as the big layout, so with index 2 both forms show scene 3.
     */
    override fun getSmallStyleLayoutId(): Int {
        randomIndex = getRandomIndex()
        return when (randomIndex) {
            0 -> {
                R.layout.small_random1_scenes
            }

            1 -> {
                R.layout.small_random2_scenes
            }

            2 -> {
                R.layout.small_random3_scenes
            }

            else -> {
                R.layout.small_random4_scenes
            }
        }
    }

    override fun getOrganicSmallStyleLayoutId(): Int {
        return R.layout.small_scenes_android12
    }

    override suspend fun bindData(remoteViews: RemoteViews): String {
        // The text is chosen in this order: no alerts gives the default text, and two or more
        // alerts give the multi text formatted with the count. Exactly one alert gives its first
        // area summary, else its localized description, else the default.
        var warningDesc: String? = null
        val alerts = weather?.alerts
        if (alerts.isNullOrEmpty()) {
            warningDesc = mContext.getString(R.string.nc_weather_warning_desc_default)
        } else {
            if (alerts.size > 1) {
                warningDesc =
                    mContext.getString(R.string.nc_weather_warning_desc_multi, alerts.size)
            } else {
                val alertsBean = alerts[0]
                val area = alertsBean.area
                if (!area.isNullOrEmpty() && !StringUtils.isEmpty(area[0]?.summary)) {
                    warningDesc = area[0]?.summary ?: ""
                } else {
                    val description = alertsBean.description
                    warningDesc = if (StringUtils.isEmpty(description?.localized)) {
                        mContext.getString(R.string.nc_weather_warning_desc_default)
                    } else {
                        alertsBean.description?.localized ?: ""
                    }
                }
            }
        }

        setOrganicConfirmPb(remoteViews, R.id.pb_nc_confirm)
        //Notification close button.
        if (setCloseBtnShowStatus(remoteViews, R.id.iv_nc_normal_close)) {
            // The cancel intent is attached only when setCloseBtnShowStatus returns true for that
            // view. The later button follows the same rule with the same intent.
            remoteViews.setOnClickPendingIntent(
                R.id.iv_nc_normal_close, getCancelIntent(
                    mContext, mNotificationFunc, mSource, notificationType, mNotifyId
                )
            )
        }
        if (setCloseBtnShowStatus(remoteViews, R.id.tv_nc_later)) {
            remoteViews.setOnClickPendingIntent(
                R.id.tv_nc_later, getCancelIntent(
                    mContext, mNotificationFunc, mSource, notificationType, mNotifyId
                )
            )
        }

        // Details of related functions.
        remoteViews.setOnClickPendingIntent(
            R.id.rl_nc_normal_root,
            getFunctionIntent(
                mContext, mNotificationFunc, mSource,
                notificationType, mNotifyId, 105
            )
        )

        remoteViews.setImageViewResource(
            R.id.iv_nc_normal_icon,
            R.mipmap.ic_nc_style5_warning
        )

        // setBackgroundResource is called by name through setInt, and only for a nonzero resource
        // id.
        getWeatherBgRes().takeIf { it != 0 }?.apply {
            remoteViews.setInt(R.id.rl_nc_normal_root, "setBackgroundResource", this)
        }

        remoteViews.setTextViewText(R.id.tv_nc_normal_desc, warningDesc)

        val titleId: Int
        val confirm: Int
        // Example: a content index of 42 is even, giving the random1 title with check on small
        // layouts or explore on big ones. A value of 43 gives the random2 title with the two more
        // texts.
        if (getRandomContentIndex() % 2 == 0) {
            titleId = R.string.nc_warning_title_1_style5_random1
            confirm = if (mIsSmallLayout) R.string.nc_warning_small_check
            else R.string.nc_warning_big_explore
        } else {
            titleId = R.string.nc_warning_title_1_style5_random2
            confirm = if (mIsSmallLayout) R.string.nc_warning_small_more
            else R.string.nc_warning_big_more
        }
        remoteViews.setTextViewText(R.id.tv_nc_normal_title, mContext.getString(titleId))
        remoteViews.setTextViewText(R.id.tv_nc_normal_confirm, mContext.getString(confirm))

        // All content goes into remoteViews, and the returned string is always empty.
        return ""
    }

    /**
     * Small layouts always use one background, and big ones follow randomIndex. If neither layout
     * getter has run yet, randomIndex is still -1 and falls through to the random4 background.
     */
    private fun getWeatherBgRes(): Int {
        return when {
            mIsSmallLayout -> R.mipmap.bg_nc_style5_small_diff
            randomIndex == 0 -> R.mipmap.bg_nc_style5_big_random1_diff
            randomIndex == 1 -> R.mipmap.bg_nc_style5_big_random2_diff
            randomIndex == 2 -> R.mipmap.bg_nc_style5_big_random3_diff
            else -> R.mipmap.bg_nc_style5_big_random4_diff
        }
    }

    // Picked once and shared by all instances.
    private fun getRandomIndex(): Int {
        if (randomIndex == -1) {
            randomIndex = Random.nextInt(4)
        }
        return randomIndex
    }

    // Picked once and shared by all instances.
    private fun getRandomContentIndex(): Int {
        if (randomContentIndex == -1) {
            randomContentIndex = Random.nextInt(100)
        }
        return randomContentIndex
    }

    /**
     * Both start at -1 as the not-yet-picked mark. As companion fields they last for the process,
     * so creating a new instance does not pick them again.
     */
    companion object {
        private var randomIndex = -1
        private var randomContentIndex = -1
    }

}
