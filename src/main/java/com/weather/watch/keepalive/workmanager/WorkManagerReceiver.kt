/*
 * Turns the internal keep-alive broadcast into a background-engine wake-up plus an updateWeather
 * event tagged WorkManager. The companion keeps the single runtime registration so it can be
 * unregistered later.
 */
package com.weather.watch.keepalive.workmanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.weather.watch.engine.FlutterEngineManager
import com.weather.watch.keepalive.FlutterKeepAliveConst.Actions

/**
 * Receives FlutterKeepAliveWorker's keep-alive broadcast: wakes the background engine and asks Dart
 * to update the weather. Registered at runtime in the main process.
 */
class WorkManagerReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "WorkManagerReceiver"
        /**
         * The one registered instance; null means nothing is registered.
         */
        private var receiver: WorkManagerReceiver? = null

        fun registerReceiver(context: Context) {
            // Repeat calls return early, so the receiver is never registered twice.
            if (receiver != null) return
            receiver = WorkManagerReceiver().also {
                // Registered on the application context and not exported, so broadcasts from other
                // apps do not reach it.
                ContextCompat.registerReceiver(
                    context.applicationContext, it, IntentFilter(Actions.ACTION_KEEPALIVE_INTERNAL),
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            }
            Log.d(TAG, "Keep-alive receiver registered")
        }

        fun unregisterReceiver(context: Context) {
            // When nothing is registered, this only clears the field and logs.
            receiver?.let { context.applicationContext.unregisterReceiver(it) }
            receiver = null
            Log.d(TAG, "Keep-alive receiver unregistered")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Actions.ACTION_KEEPALIVE_INTERNAL) return
        Log.d(TAG, "Keep-alive signal received")
        // The event is sent even when no engine could be created; ToolEventChannel drops it if
        // Dart has no listener.
        FlutterEngineManager.getOrCreateEngine(context)
        FlutterEngineManager.sendEvent(
            mapOf("type" to "updateWeather", "timestamp" to System.currentTimeMillis(), "source" to "WorkManager")
        )
    }
}
