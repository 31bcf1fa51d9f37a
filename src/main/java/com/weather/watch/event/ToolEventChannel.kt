package com.weather.watch.event

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.EventChannel

/**
 * Stream handler of "flutter_receiver_plugin_event", shared by every engine's plugin. Events reach
 * Dart's sink on the main thread; without a listener they are dropped.
 */
class ToolEventChannel private constructor() : EventChannel.StreamHandler {
    companion object {
        private const val TAG = "ToolEventChannel"

        @Volatile private var INSTANCE: ToolEventChannel? = null

        fun getInstance(): ToolEventChannel {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ToolEventChannel().also { INSTANCE = it }
            }
        }
    }

    @Volatile private var eventSink: EventChannel.EventSink? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    val hasListener: Boolean
        get() = eventSink != null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
        Log.d(TAG, "Dart listens")
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
        Log.d(TAG, "Dart cancelled")
    }

    /** Returns false when nobody listens and the event is dropped. */
    fun sendEvent(event: Map<String, Any?>): Boolean {
        val sink = eventSink ?: return false.also { Log.w(TAG, "No listener, event dropped: $event") }
        if (Looper.myLooper() == Looper.getMainLooper()) sink.success(event) else mainHandler.post { sink.success(event) }
        return true
    }
}
