package com.weather.watch.engine

import android.content.Context
import android.util.Log
import com.weather.watch.FlutterReceiverPlugin
import com.weather.watch.event.ToolEventChannel
import com.weather.watch.keepalive.alarmmanager.FlutterEngineAlarmReceiver
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.view.FlutterCallbackInformation

/**
 * Keeps the background engine that runs Dart's callback (registered by initBackgroundService) when
 * no activity is open, and sends it events.
 */
object FlutterEngineManager {
    private const val TAG = "FlutterEngineManager"

    private var callbackHandle: Long? = null
    private var engine: FlutterEngine? = null
    private var appContext: Context? = null

    fun setCallbackDispatcher(handle: Long) {
        callbackHandle = handle
        Log.d(TAG, "Callback handle set: $handle")
    }

    /**
     * Returns the running engine while Dart listens; otherwise starts a new one from the callback
     * handle (memory first, then the one saved in prefs). Null without a handle.
     */
    fun getOrCreateEngine(context: Context): FlutterEngine? {
        appContext = context.applicationContext
        engine?.let {
            if (isEngineHealthy()) return it
            it.destroy()
            engine = null
        }
        val handle = callbackHandle ?: context.getSharedPreferences("flutter_background_engine", Context.MODE_PRIVATE)
            .getLong("callback_handle", 0L).takeIf { it != 0L }
        if (handle == null) {
            Log.e(TAG, "No callback handle, engine not created")
            return null
        }
        val callbackInfo = FlutterCallbackInformation.lookupCallbackInformation(handle) ?: run {
            Log.e(TAG, "No Dart callback for handle $handle")
            return null
        }
        callbackHandle = handle
        val newEngine = FlutterEngine(context.applicationContext)
        FlutterReceiverPlugin.registerWith(newEngine, context.applicationContext)
        newEngine.dartExecutor.executeDartCallback(
            DartExecutor.DartCallback(context.assets, "flutter_assets", callbackInfo)
        )
        engine = newEngine
        Log.d(TAG, "Background engine started from handle $handle")
        return newEngine
    }

    /** Healthy while an engine exists and Dart listens on the event channel. */
    fun isEngineHealthy(): Boolean = engine != null && ToolEventChannel.getInstance().hasListener

    /** Sends [event] to Dart; a delivered event counts as the engine's last update. */
    fun sendEvent(event: Map<String, Any?>) {
        if (ToolEventChannel.getInstance().sendEvent(event)) {
            appContext?.let { FlutterEngineAlarmReceiver.updateLastFlutterUpdateTime(it) }
        }
    }
}
