/*
 * Receives FCM messages and uses each non-empty data payload as a trigger to check the resident
 * service. On every such message, the service records a daily FCM count and reports it as event
 * "6". It then checks that PermanentService is running and that the resident notification is
 * showing. If either is absent, it records a restore count, reports event "7" and restarts the
 * service. The payload fields are only read and logged.
 */
package com.weather.watch.service

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.weather.watch.fcm.fcm_event_reporter
import com.weather.watch.notification.Constants
import com.weather.watch.notification.NotificationHelper
import com.weather.watch.utils.AppUtil
import com.weather.watch.utils.FcmDailyStatsHelper

/**
 * Handles FCM Data Messages; no notifications are displayed here.
 * Every data message also checks the permanent service and restores it if needed.
 */
class WeatherFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "WeatherFCMService"
    }

    /**
     * The token is logged and kept nowhere else.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "onNewToken: $token")
        // 目前不保存 token。
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "onMessageReceived: from=${message.from}")

        // 处理数据消息 (Data Messages)
        if (message.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + message.data)
            
            // 仅处理数据部分，不处理任何 "Notification" 显示
            handleDataMessage(message.data)
        }
    }

    /**
     * 处理 FCM 数据消息
     */
    private fun handleDataMessage(data: Map<String, String>) {
        // Any exception, including one raised during the service check, is logged here and not
        // rethrown.
        try {
            // 检查 Service 状态，如果 Service 被杀，则重启。
            checkAndRestorePermanentService()

            val funcType = data["func_type"]
            val source = data["source"]
            val showTypeStr = data["show_type"] ?: "0"
            // A missing or non-numeric show_type becomes 0; for example, "abc" gives 0.
            val showType = showTypeStr.toIntOrNull() ?: 0

            // Notifications are not displayed; the event is only logged.
            if (!funcType.isNullOrEmpty()) {
                Log.d(TAG, "Processing FCM Data Message: func=$funcType")
            } else {
                Log.w(TAG, "FCM data payload missing 'func_type'")
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error handling FCM data message: ${e.message}")
        }
    }

    /**
     * 检查并恢复常驻服务 (Permanent Service)
     * 当收到 FCM 消息时，无论是什么状态，都检查一下服务是否活着。
     */
    private fun checkAndRestorePermanentService() {
        // The match is by the fully qualified class name.
        val isServiceRunning = AppUtil.isServiceWork(this, PermanentService::class.java.name)
        val isNotificationShowing = isPermanentNotificationShowing()
        Log.d(TAG, "checkAndRestorePermanentService: service=$isServiceRunning, notification=$isNotificationShowing")
        
        // This is counted for every data message, before it is known whether a restore is needed.
        FcmDailyStatsHelper.recordFcmMessage { count ->
            Log.i(TAG, "Today's FCM message count: $count")
            // 上报 FCM 消息事件 (ID: 6)
            fcm_event_reporter.getInstance().reportEvent(
                "6",
                count
            )
        }

        // Either condition alone triggers a restore; for example, a running service whose
        // notification was dismissed is still restarted.
        if (!isServiceRunning || !isNotificationShowing) {
            
            FcmDailyStatsHelper.recordRestoreService { count ->
                 Log.w(TAG, "PermanentService or Notification missing. Restarting... (Today's restore count: $count)")
                 // 上报恢复服务事件 (ID: 7)
                 fcm_event_reporter.getInstance().reportEvent(
                     "7",
                     count
                 )
            }
            
            // 恢复 PermanentService (Notification)
            NotificationHelper.startPermanentService(this, 1)
        }
    }

    private fun isPermanentNotificationShowing(): Boolean {
        // If the manager is unavailable, the result is false, which leads to a restart.
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false
        val notifications = nm.activeNotifications
        if (notifications != null) {
            for (sbn in notifications) {
                // Only the id is compared, not the tag or the channel.
                if (sbn.id == Constants.NOTIFICATION_ID_RESIDENT) { // id of the permanent notification
                    return true
                }
            }
        }
        return false
    }

}
