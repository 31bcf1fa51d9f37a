/*
 * Fills a scene notification from one forecast and picks its layout. The big and small layout
 * getters call initRandom() and then map randomIndex to one of four layouts; the Android 12 small
 * layout is fixed. bindData passes the same randomIndex to the background lookup, so the
 * background follows whatever index the getters last read. bindData sets the icon, background,
 * description, title and button text, then attaches the close, later and root click intents. It
 * returns the text bean's point value, or "" when there is no forecast.
 */
package com.weather.watch.notification.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews
import com.weather.resources.R
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.notification.NotificationWeatherUtil
import com.weather.watch.utils.StringUtils
import kotlin.random.Random

/**
 * @Description 场景通知
 */
internal class ScenesNotification(
    mContext: Context,
    mSource: String,
    notificationType: String,
    mNotificationFunc: String,
    mNotifyId: Int,
    mLayoutType: Int,
    isShowCloseBtn: Boolean,
    isBuyUser: Boolean,
    weather: ForecastsBean?,
) : BaseNotification(
    mContext,
    mSource,
    notificationType,
    mNotificationFunc,
    mNotifyId,
    mLayoutType,
    isShowCloseBtn,
    isBuyUser
) {
    /**
     * May be null; bindData then binds nothing and returns "".
     */
    val weather: ForecastsBean? = weather

    init {
        // Runs once for each instance at construction, before any layout getter or bindData call.
        NotificationWeatherUtil.initRandom(true)
    }

    override fun getBigStyleLayoutId(): Int {
            initRandom()
            // Indexes 0, 1 and 2 pick layouts 1 to 3; any other value falls through to layout 4,
            // e.g. 3 gives big_random4_scenes.
            when (randomIndex) {
                0 -> return R.layout.big_random1_scenes
                1 -> return R.layout.big_random2_scenes
                2 -> return R.layout.big_random3_scenes
                else -> return R.layout.big_random4_scenes
            }
        }

    override fun getSmallStyleLayoutId(): Int {
            initRandom()
            // Uses the same index-to-layout mapping as the big style, with the small layouts.
            when (randomIndex) {
                0 -> return R.layout.small_random1_scenes
                1 -> return R.layout.small_random2_scenes
                2 -> return R.layout.small_random3_scenes
                else -> return R.layout.small_random4_scenes
            }
        }

    override fun getOrganicSmallStyleLayoutId(): Int {
            return R.layout.small_scenes_android12
        }

    /**
     * 绑定通知数据
     *
     * @param remoteViews
     * @return pointValue
     */
    override suspend fun bindData(remoteViews: RemoteViews): String {
        if (weather == null) {
            return ""
        }

        // The bean supplies the title, the body text, the point value and the button text for this
        // function.
        val notificationTextBodyBean = NotificationWeatherUtil.getScenesNotificationText(mContext, mNotificationFunc, weather)
        val pointValue = notificationTextBodyBean.pointValue
        // 天气图标
        remoteViews.setImageViewResource(
            R.id.iv_nc_normal_icon,
            NotificationWeatherUtil.getWeatherIconRes(
                pointValue,
                mNotificationFunc,
                mIsSmallLayout
            )
        )
        // A result of 0 means no background resource, so the root keeps the background from its
        // layout.
        val randomBg = NotificationWeatherUtil.getWeatherBgRes(mIsSmallLayout, randomIndex)
        if (randomBg != 0) {
            remoteViews.setInt(R.id.rl_nc_normal_root, "setBackgroundResource", randomBg)
        }
        // Only the air-quality function with point value "1" or "2" gets styled text; every other
        // case sets the plain body text.
        if (mNotificationFunc == "nc_urgent_func_air_quality" &&(pointValue == "1" ||pointValue == "2")) {//空气质量
            val notificationText = notificationTextBodyBean.notificationText
            val ss = SpannableString(notificationText)
            val city = weather.geoPosition?.localizedName?:""
            if (!StringUtils.isEmpty(city)) {
                // Colours the first occurrence of the city name red; e.g. with text "Paris air is
                // poor" and city "Paris", the span runs from 0 to 5.
                val start = notificationText.indexOf(city)
                val end = start + city.length
                ss.setSpan(ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            remoteViews.setTextViewText(R.id.tv_nc_normal_desc, ss)
        } else {
            remoteViews.setTextViewText(
                R.id.tv_nc_normal_desc,
                notificationTextBodyBean.notificationText
            )
        }
        remoteViews.setTextViewText(
            R.id.tv_nc_normal_title,
            notificationTextBodyBean.notificationTitle
        )

        // getButtonText returns a string resource id; getText resolves it as a CharSequence, which
        // keeps any styling in the resource.
        val resId =
                notificationTextBodyBean.getButtonText(mNotificationFunc, mIsSmallLayout)
        remoteViews.setTextViewText(
            R.id.tv_nc_normal_confirm,
            mContext.getText(resId)
        )
        setOrganicConfirmPb(remoteViews, R.id.pb_nc_confirm)

        // The close icon's cancel intent carries pointValue, while the later button's intent does
        // not.
        if (setCloseBtnShowStatus(remoteViews, R.id.iv_nc_normal_close)) {
            remoteViews.setOnClickPendingIntent(
                R.id.iv_nc_normal_close,
                getCancelIntent(
                    mContext, mNotificationFunc, mSource,
                    notificationType, mNotifyId, pointValue
                )
            )
        }
        if (setCloseBtnShowStatus(remoteViews, R.id.tv_nc_later)) {
            remoteViews.setOnClickPendingIntent(
                R.id.tv_nc_later,
                getCancelIntent(mContext, mNotificationFunc, mSource,
                    notificationType, mNotifyId)
            )
        }
        // The root tap intent gets a random number in 0..999998 and the point value on each bind.
        remoteViews.setOnClickPendingIntent(
            R.id.rl_nc_normal_root,
            getFunctionIntent(
                mContext, mNotificationFunc, mSource,
                notificationType, mNotifyId, Random.nextInt(999999), pointValue
            )
        )
        return pointValue
    }

}
