package com.weather.watch.fcm

import com.weather.watch.engine.FlutterEngineManager

/**
 * Reports FCM events (id and today's count) to Dart over the engine's event channel.
 */
class fcm_event_reporter private constructor() {
    companion object {
        @Volatile private var INSTANCE: fcm_event_reporter? = null

        fun getInstance(): fcm_event_reporter {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: fcm_event_reporter().also { INSTANCE = it }
            }
        }
    }

    fun reportEvent(eventId: String, count: Int) {
        FlutterEngineManager.sendEvent(mapOf("type" to "fcmEvent", "eventId" to eventId, "count" to count))
    }
}
