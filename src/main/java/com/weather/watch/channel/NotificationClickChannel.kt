/*
 * Keeps one MethodChannel for the process and forwards notification taps and closes to Dart. Sends
 * made before init are silently skipped, and a later init replaces the channel.
 */
package com.weather.watch.channel

import io.flutter.plugin.common.MethodChannel

/**
 * Process-wide singleton over "flutter_notification_click_channel": tells Dart which notification
 * was tapped or closed. Nothing is sent before init.
 */
class NotificationClickChannel private constructor() {
    companion object {
        @Volatile private var INSTANCE: NotificationClickChannel? = null

        fun getInstance(): NotificationClickChannel {
            // Double-checked locking on the volatile field, so concurrent first calls still create
            // only one instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: NotificationClickChannel().also { INSTANCE = it }
            }
        }
    }

    private var channel: MethodChannel? = null

    fun init(channel: MethodChannel) {
        this.channel = channel
    }

    fun sendNotificationClick(data: Map<String, Any?>) {
        channel?.invokeMethod("notificationClick", data)
    }

    fun sendNotificationCancel(data: Map<String, Any?>) {
        channel?.invokeMethod("notificationCancel", data)
    }
}
