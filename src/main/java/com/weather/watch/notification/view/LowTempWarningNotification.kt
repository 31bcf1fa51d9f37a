/*
 * Builds the low-temperature notification's RemoteViews from a forecast. The layout getters call
 * initRandom and map the base class's randomIndex onto one of four big or small scene layouts.
 * bindData then fills in the icon, title and text from the scenes text for the forecast, and the
 * background and confirm label. The label comes from a 0..99 content index kept in the companion
 * object. init clears that index, so this instance draws a fresh value the first time
 * getButtonText runs.
 */
package com.weather.watch.notification.view

import android.content.Context
import android.widget.RemoteViews
import com.weather.resources.R
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.bean.WeatherPointBean
import com.weather.watch.notification.NotificationWeatherUtil
import kotlin.random.Random

class LowTempWarningNotification(
    mContext: Context,
    mSource: String,
    notificationType: String,
    mNotificationFunc: String,
    mNotifyId: Int,
    mLayoutType: Int,
    isShowCloseBtn: Boolean,
    isBuyUser: Boolean,
    val weather: ForecastsBean?
) : BaseNotification(
    mContext, mSource, notificationType, mNotificationFunc, mNotifyId, mLayoutType, isShowCloseBtn, isBuyUser
) {
    /**
     * This runs on every construction, so a content index drawn by an earlier instance is dropped
     * before this one binds its button label.
     */
    init {
        randomContentIndex = -1
        NotificationWeatherUtil.initRandom(true)
    }

    /**
     * initRandom runs before randomIndex is read. Indexes 0, 1 and 2 pick the first three layouts,
     * and any other value, negatives included, falls to the fourth.
     */
    override fun getBigStyleLayoutId(): Int {
        initRandom()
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
     * This uses the same index-to-variant mapping as getBigStyleLayoutId, applied to the small
     * scene layouts.
     */
    override fun getSmallStyleLayoutId(): Int {
        initRandom()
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

    /**
     * The confirm progress bar, close button and root click intent are wired before the null
     * check. So even without a forecast the root still opens the function intent; both paths
     * return an empty string.
     */
    override suspend fun bindData(remoteViews: RemoteViews): String {
        setOrganicConfirmPb(remoteViews, R.id.pb_nc_confirm)
        setCloseBtnShowStatus(remoteViews, R.id.iv_nc_normal_close)
        remoteViews.setOnClickPendingIntent(
            R.id.rl_nc_normal_root,
            getFunctionIntent(mContext, mNotificationFunc, mSource, notificationType, mNotifyId, 114)
        )
        // With no forecast, the icon, texts and background stay as the inflated layout defines
        // them.
        if (weather == null) {
            return ""
        }
        val scenesBean: WeatherPointBean =
            NotificationWeatherUtil.getScenesNotificationText(mContext, mNotificationFunc, weather)
        val pointValue = scenesBean.pointValue
        val iconId = NotificationWeatherUtil.getWeatherIconRes(pointValue, mNotificationFunc, mIsSmallLayout)
        // A missing title or text is shown as an empty string instead of passing null to the view.
        val tvTitle = scenesBean.notificationTitle ?: ""
        val tvContent = scenesBean.notificationText ?: ""
        remoteViews.setImageViewResource(R.id.iv_nc_normal_icon, iconId)
        val bgRes = getWeatherBgRes()
        if (bgRes != 0) {
            remoteViews.setInt(R.id.rl_nc_normal_root, "setBackgroundResource", bgRes)
        }
        remoteViews.setTextViewText(R.id.tv_nc_normal_desc, tvContent)
        remoteViews.setTextViewText(R.id.tv_nc_normal_title, tvTitle)
        remoteViews.setTextViewText(R.id.tv_nc_normal_confirm, mContext.getText(getButtonText()))
        // The close intent carries the scenes bean's point value, whereas the root click above
        // passes the fixed 114.
        if (setCloseBtnShowStatus(remoteViews, R.id.iv_nc_normal_close)) {
            remoteViews.setOnClickPendingIntent(
                R.id.iv_nc_normal_close,
                getCancelIntent(mContext, mNotificationFunc, mSource, notificationType, mNotifyId, pointValue)
            )
        }
        return ""
    }

    private fun getButtonText(): Int {
        // The parity of the 0..99 draw picks the label. For example, 42 gives the first variant
        // (check on small, explore on big), and 17 gives the second (details or view).
        val isFirstVariant = getRandomContentIndex() % 2 == 0
        return if (mIsSmallLayout) {
            if (isFirstVariant)
                R.string.nc_high_temp_small_check
            else
                R.string.nc_high_temp_small_details
        } else {
            if (isFirstVariant)
                R.string.nc_high_temp_big_explore
            else
                R.string.nc_high_temp_big_view
        }
    }

    /**
     * The small layout always uses one background. The big layout picks one of four by
     * randomIndex, with the same 0/1/2/other split as the layout getters.
     */
    private fun getWeatherBgRes(): Int {
        return if (mIsSmallLayout) {
            R.mipmap.bg_nc_style5_small_diff
        } else {
            when (randomIndex) {
                0 -> {
                    R.mipmap.bg_nc_style5_big_random1_diff
                }

                1 -> {
                    R.mipmap.bg_nc_style5_big_random2_diff
                }

                2 -> {
                    R.mipmap.bg_nc_style5_big_random3_diff
                }

                else -> {
                    R.mipmap.bg_nc_style5_big_random4_diff
                }
            }
        }
    }

    /**
     * The value is drawn lazily once and reused until the next construction resets it to -1, so
     * repeated calls return the same label choice.
     */
    private fun getRandomContentIndex(): Int {
        if (randomContentIndex == -1) {
            randomContentIndex = Random.nextInt(100)
        }
        return randomContentIndex
    }

    companion object {
        // Shared by all instances, reset whenever a new notification is created
        private var randomContentIndex = -1
    }
}
