/*
 * Binds a fixed prompt for the location service: a description, a confirm label that is shorter on
 * the small layout, a cancel intent on the close icon when it is shown, and a function intent on
 * the root view. Layouts never vary, and the organic small layout reuses the plain small one.
 */
package com.weather.watch.notification.view

import android.content.Context
import android.widget.RemoteViews
import com.weather.resources.R

class LocationNotification(mContext: Context, mSource: String, notificationType: String, mNotificationFunc: String, mNotifyId: Int, mLayoutType: Int, isShowCloseBtn: Boolean, isBuyUser: Boolean) : BaseNotification(mContext, mSource, notificationType, mNotificationFunc, mNotifyId,mLayoutType,isShowCloseBtn,isBuyUser) {


    /**
     * Nothing depends on weather data, and the result is always an empty string.
     */
    override suspend fun bindData(remoteViews: RemoteViews):String {

        remoteViews.setTextViewText(
            R.id.tv_nc_location_service_desc,
            mContext.getString(R.string.nc_location_service_text)
        )
        // Small layouts get the short add label, big ones the longer click-to-add text.
        remoteViews.setTextViewText(
            R.id.tv_location_service_confirm,
            if (mIsSmallLayout) mContext.getString(R.string.add) else mContext.getString(R.string.click_to_add)
        )
        // The cancel intent is set only when setCloseBtnShowStatus reports the close icon as
        // shown.
        if (setCloseBtnShowStatus(remoteViews, R.id.iv_nc_location_service_close)) {
            remoteViews.setOnClickPendingIntent(
                R.id.iv_nc_location_service_close, getCancelIntent(
                    mContext,
                    mNotificationFunc, mSource, notificationType, mNotifyId
                )
            )
        }

        // A tap anywhere on the root fires the function intent; 103 is passed to getFunctionIntent
        // unchanged.
        remoteViews.setOnClickPendingIntent(
            R.id.rl_nc_location_service_root,
            getFunctionIntent(
                mContext, mNotificationFunc, mSource, notificationType, mNotifyId,
                103
            )
        )
        return ""
    }

    override fun getBigStyleLayoutId(): Int {
        return R.layout.big_location_service
    }

    override fun getSmallStyleLayoutId(): Int {
        return R.layout.small_location_service
    }

    /**
     * Returns the same layout as getSmallStyleLayoutId, so both small paths look identical.
     */
    override fun getOrganicSmallStyleLayoutId(): Int {
        return R.layout.small_location_service
    }
}
