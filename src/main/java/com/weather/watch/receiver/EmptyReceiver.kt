/*
 * Cancels a notification and reports the cancellation when it receives an intent that carries
 * notification extras. If the intent has a positive id, repeat notifications are stopped first and
 * then that single notification is dismissed. If the intent also names a notification type, its
 * extras are gathered into a map and sent through NotificationClickChannel.
 */
package com.weather.watch.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.weather.watch.channel.NotificationClickChannel
import com.weather.watch.notification.NotificationUtil

class EmptyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        val notifyFuncType = intent.getStringExtra("key_notification_function_type")
        val notifySource = intent.getStringExtra("key_notification_source")
        val notifyType = intent.getStringExtra("key_notification_type")
        // A missing id reads as 0, so the cancel block below is skipped.
        val notificationId = intent.getIntExtra("key_notify_id", 0)
        val pointValue = intent.getStringExtra("key_notification_point_value")

        println("通知idEmptyReceiver:$notificationId")
        if (notificationId > 0) {
            println("取消通知EmptyReceiver:$notificationId")
            // The repeat notifications are stopped before the id is cancelled, in this order, each
            // time an id is present.
            NotificationUtil.cancelCurrentRepeatNotifications()
            NotificationManagerCompat.from(context).cancel(notificationId)
        }

        // Only report if type was found (avoids reporting empty intents)
        if (notifyType != null) {
            // Source, function type and point value can be null here; only the point value is
            // replaced, with an empty string.
            val notificationInfo = mapOf<String, Any?>(
                "notification_type" to notifyType,
                "source" to notifySource,
                "function_type" to notifyFuncType,
                "notify_id" to notificationId,

                "point_value" to (pointValue ?: "")
            )
            // Report the cancellation through NotificationClickChannel
            NotificationClickChannel.getInstance()
                .sendNotificationCancel(notificationInfo)
        }

    }
}
