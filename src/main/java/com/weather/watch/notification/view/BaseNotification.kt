/*
 * Builds the RemoteViews layout for a custom notification and the PendingIntents that its buttons
 * fire. A subclass supplies three layout ids and binds the data. getRemoteView picks one of those
 * layouts from the purchase flag, the OS level and mLayoutType, and records in mIsSmallLayout
 * whether a small layout was chosen, so that flag only means something after getRemoteView has
 * run. Function intents open MainActivity and cancel intents go to EmptyReceiver; both carry the
 * source, type, function and id extras. randomIndex lives in the companion object, so every
 * instance shares one value until clearRandom resets it.
 */
package com.weather.watch.notification.view

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import com.weather.resources.R
import com.weather.watch.MainActivity
import com.weather.watch.bean.NewsBean
import com.weather.watch.receiver.EmptyReceiver
import com.weather.watch.utils.DimenUtils
import com.weather.watch.utils.TargetSSupport
import java.io.Serializable
import kotlin.random.Random

abstract class BaseNotification(
    val mContext: Context,
    val mSource: String,
    val notificationType: String,
    val mNotificationFunc: String,
    val mNotifyId: Int,
    val mLayoutType: Int,
    val isShowCloseBtn: Boolean,
    val isBuyUser: Boolean
) {

    /**
     * Set as a side effect of getRemoteView; it is false until then, and false after a big layout
     * is chosen.
     */
    protected var mIsSmallLayout: Boolean = false

    companion object {
        private val isAndroid12Plus: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        private val isAndroid9Minus: Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.P

        private const val RANDOM_LAYOUT_COUNT: Int = 4
        private const val ORGANIC_PADDING_DP: Float = 17f

        /**
         * -1 means unset; any other value is 0 to 3, from generateRandomIndex.
         */
        var randomIndex: Int = -1
            private set

        fun clearRandom() {
            randomIndex = -1
        }

        private fun generateRandomIndex(): Int {
            return Random.nextInt(RANDOM_LAYOUT_COUNT)
        }
    }

    /**
     * @notice 多次调用时 randomIndex 不会改变
     */
    protected fun initRandom() {
        // Once set, later calls keep the same value across all instances until clearRandom runs.
        if (randomIndex == -1) {
            randomIndex = generateRandomIndex()
        }
    }

    /**
     * The parameter shadows the isBuyUser property. Non-buyers always get the organic small
     * layout. Buyers below Android 9 get the small layout. Buyers on Android 9 and above go
     * through getLayoutForAndroid12Plus, which chooses by mLayoutType. Example: a buyer on API 30
     * with VIEW_TYPE_BIG gets the big layout, and mIsSmallLayout becomes false.
     */
    open fun getRemoteView(isBuyUser: Boolean): RemoteViews {
        val layoutId: Int = if (!isBuyUser) {
            mIsSmallLayout = true
            getOrganicSmallStyleLayoutId()
        } else if (isAndroid12Plus) {
            getLayoutForAndroid12Plus()
        } else if (isAndroid9Minus) {
            mIsSmallLayout = true
            getSmallStyleLayoutId()
        } else {
            getLayoutForAndroid12Plus()
        }
        return RemoteViews(mContext.packageName, layoutId)
    }

    private fun getLayoutForAndroid12Plus(): Int {
        // Any type other than heads-up or big falls back to the organic small layout.
        return when (mLayoutType) {
            NotificationFactory.VIEW_TYPE_HEADS_UP -> {
                mIsSmallLayout = true
                getSmallStyleLayoutId()
            }

            NotificationFactory.VIEW_TYPE_BIG -> {
                mIsSmallLayout = false
                getBigStyleLayoutId()
            }

            else -> {
                mIsSmallLayout = true
                getOrganicSmallStyleLayoutId()
            }
        }

    }

    abstract suspend fun bindData(remoteViews: RemoteViews): String?


    abstract fun getSmallStyleLayoutId(): Int

    abstract fun getOrganicSmallStyleLayoutId(): Int

    abstract fun getBigStyleLayoutId(): Int


    open fun onNotificationCreate(
        notification: Notification,
        notificationId: Int,
        remoteViews: RemoteViews,
        isRandom: Boolean = true
    ) {
        // 默认空实现，子类可以重写
    }


    /**
     * Returns the flag so the caller can adjust the rest of the layout depending on whether the
     * button shows.
     */
    protected fun setCloseBtnShowStatus(remoteViews: RemoteViews, closeViewId: Int): Boolean {
        remoteViews.setViewVisibility(closeViewId, if (isShowCloseBtn) View.VISIBLE else View.GONE)
        return isShowCloseBtn
    }


    /**
     * 设置有机Pb
     */
    protected fun setOrganicConfirmPb(remoteViews: RemoteViews, confirmViewId: Int) {
        // Buyers get an indeterminate view with a transparent background. Everyone else gets 17dp
        // of top and bottom padding, converted to pixels, and the confirm-button drawable.
        if (isBuyUser) {
            remoteViews.setBoolean(confirmViewId, "setIndeterminate", true)
            remoteViews.setInt(confirmViewId, "setBackgroundResource", R.color.transparent)
        } else {
            val paddingPx = DimenUtils.dp2px(mContext, ORGANIC_PADDING_DP)
            remoteViews.setViewPadding(confirmViewId, 0, paddingPx, 0, paddingPx)
            remoteViews.setInt(
                confirmViewId,
                "setBackgroundResource",
                R.drawable.shape_notification_confirm_btn_bg
            )
        }

    }

    /**
     * Seeds the intent with this instance's identity extras; callers may overwrite them.
     */
    private fun createBaseIntent(targetClass: Class<*>): Intent {
        return Intent(mContext, targetClass).apply {
            putExtra("key_notification_function_type", mNotificationFunc)
            putExtra("key_notification_source", mSource)
            putExtra("key_notification_type", notificationType)
            putExtra("key_notify_id", mNotifyId)
        }
    }

    /**
     * 创建功能 Intent
     */
    fun getFunctionIntent(
        context: Context,
        ncFunc: String,
        source: String,
        notificationType: String,
        notifyId: Int,
        requestCode: Int,
        pointValue: String = "",
        oneNewsBean: NewsBean? = null
    ): PendingIntent {
        // The explicit parameters replace the four extras that createBaseIntent set under the same
        // keys. So the arguments, not the instance fields, are what reach MainActivity.
        val intent = createBaseIntent(MainActivity::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra("key_notification_function_type", ncFunc)
            putExtra("key_notification_source", source)
            putExtra("key_notification_type", notificationType)
            putExtra("key_notify_id", notifyId)
            putExtra("key_notification_point_value", pointValue)
            putExtra("key_notification_news_bean", oneNewsBean as Serializable?)
        }

        // requestCode separates PendingIntents that target the same activity. With
        // FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps its identity but receives
        // these new extras.
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            TargetSSupport.pendingIntentFlagImmutable(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    /**
     * 创建取消 Intent
     */
    fun getCancelIntent(
        context: Context,
        ncFunc: String,
        source: String,
        notificationType: String,
        notifyId: Int,
        pointValue: String = ""
    ): PendingIntent {
        val intent = createBaseIntent(EmptyReceiver::class.java).apply {
            putExtra("key_notification_function_type", ncFunc)
            putExtra("key_notification_source", source)
            putExtra("key_notification_type", notificationType)
            putExtra("key_notify_id", notifyId)
            putExtra("key_notification_point_value", pointValue)
        }

        // notifyId doubles as the request code, so cancel intents for the same id share one
        // PendingIntent and the latest extras win.
        return PendingIntent.getBroadcast(
            context,
            notifyId,
            intent,
            TargetSSupport.pendingIntentFlagImmutable(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

}
