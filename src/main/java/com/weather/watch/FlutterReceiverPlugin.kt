/*
 * Connects Dart code to Android services through four channels: a method channel whose calls read
 * device state (clock, screen, install times, auto-time setting), register a broadcast receiver,
 * store a background callback handle and show notifications; a data channel and a
 * notification-click channel, each handed to its singleton; and an event channel streamed by
 * ToolEventChannel. setupChannels must run before any call, either through onAttachedToEngine or
 * through registerWith. The context and the receiver field are shared by the handlers.
 * onDetachedFromEngine unregisters the receiver, detaches the handlers and clears the context.
 */
package com.weather.watch

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.channel.NotificationClickChannel
import com.weather.watch.engine.FlutterEngineManager
import com.weather.watch.event.ToolEventChannel
import com.weather.watch.manager.AppStateManager
import com.weather.watch.manager.ForegroundOrBackground
import com.weather.watch.notification.NotificationHelper
import com.weather.watch.notification.NotificationUtil
import com.weather.watch.utils.LocationUtils
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterReceiverPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    companion object {
        private const val TAG = "FlutterReceiverPlugin"

        /**
         * Register plugin on the given Flutter engine
         */
        fun registerWith(flutterEngine: FlutterEngine, context: Context) {
            // This instance is never added to the engine's plugin registry, so it gets no
            // onAttachedToEngine or onDetachedFromEngine calls; setupChannels alone wires it to
            // the messenger.
            val plugin = FlutterReceiverPlugin()
            val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger
            plugin.setupChannels(binaryMessenger, context)
        }

        // Helper to save callback handle
        private fun saveCallbackHandleToSharedPrefs(context: Context, handle: Long) {
            // Writes the handle under "callback_handle" in the private "flutter_background_engine"
            // preferences; apply() queues the write without blocking, and any exception is only
            // logged, so initBackgroundService still reports success.
            try {
                val prefs = context.getSharedPreferences(
                    "flutter_background_engine",
                    Context.MODE_PRIVATE
                )
                prefs.edit().putLong("callback_handle", handle).apply()
                Log.d(TAG, "Callback handle saved to SharedPreferences: $handle")
            } catch (e: Exception) {
                Log.e(TAG, "Error saving callback handle to SharedPreferences", e)
            }
        }
    }

    /**
     * Set only inside setupChannels; onDetachedFromEngine reads this field and channel, so it must
     * not run before setupChannels.
     */
    private lateinit var eventChannel: EventChannel
    private lateinit var channel: MethodChannel
    private lateinit var dataChannel: MethodChannel
    /**
     * Null until setupChannels runs and again after detach; each handler that needs it goes
     * through context?.let.
     */
    private var context: Context? = null
    /**
     * Holds the registration returned by CommonReceiver so that unregisterCommonReceiver or
     * onDetachedFromEngine can remove it; it is cleared to null after each removal attempt.
     */
    private var receiver: BroadcastReceiver? = null
    private var toolEventChannel: ToolEventChannel? = null
    private lateinit var notificationClickChannel: MethodChannel

    /**
     * Helper method to set up channels with context and messenger
     */
    private fun setupChannels(messenger: BinaryMessenger, context: Context) {
        this.context = context

        // Initialize data channel
        this.dataChannel = MethodChannel(messenger, "flutter_data_channel")
        // The data channel and the click channel are given to singletons, so code outside this
        // plugin sends Dart messages through them.
        FlutterDataChannel.getInstance().init(dataChannel)

        // Initialize notification click channel
        this.notificationClickChannel = MethodChannel(messenger, "flutter_notification_click_channel")
        NotificationClickChannel.getInstance().init(notificationClickChannel)

        // Initialize method channel
        this.channel = MethodChannel(messenger, "flutter_receiver_plugin")
        // From here on, every call on "flutter_receiver_plugin" is routed to onMethodCall on this
        // instance.
        this.channel.setMethodCallHandler(this)

        // Initialize event channel
        this.eventChannel = EventChannel(messenger, "flutter_receiver_plugin_event")
        toolEventChannel = ToolEventChannel.getInstance()
        // The stream handler is the shared ToolEventChannel singleton, not an object owned by this
        // plugin.
        eventChannel.setStreamHandler(toolEventChannel)

        // Store context
        this.context = context
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = flutterPluginBinding.binaryMessenger
        val context = flutterPluginBinding.applicationContext

        // Set up all channels
        setupChannels(messenger, context)
    }

    /**
     * Dispatches on the method name; any name not listed is answered with notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }

            "registerCommonReceiver" -> {
                context?.let {
                    // Registers with the application context, which is the same context both
                    // unregister paths use.
                    receiver = CommonReceiver.registerCommonReceiver(it.applicationContext)
                }
                result.success(null)
            }

            "unregisterCommonReceiver" -> {
                context?.let { ctx ->
                    receiver?.let { rec ->
                        try {
                            // Unregistering a receiver that is not registered throws
                            // IllegalArgumentException, so errors are only logged, and the field
                            // is cleared regardless.
                            ctx.applicationContext?.unregisterReceiver(rec)
                        } catch (e: Exception) {
                            Log.e(TAG, "Error unregistering receiver", e)
                        }
                        receiver = null
                    }
                }
                result.success(null)
            }

            "isUsingNetworkProvidedTime" -> {
                context?.let { ctx ->
                    result.success(isUsingNetworkProvidedTime(ctx.applicationContext))
                }
            }

            // Handle other methods
            "elapsedRealtime" -> {
                // Milliseconds since boot, counting deep sleep; changing the wall clock does not
                // affect it.
                result.success(SystemClock.elapsedRealtime())
            }

            "firstInstallTime" -> {
                context?.let { ctx ->
                    val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                    // Epoch milliseconds read from the package info of this app, requested with no
                    // extra flags.
                    result.success(packageInfo.firstInstallTime)
                }
            }

            "lastUpdateTime" -> {
                context?.let { ctx ->
                    val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                    result.success(packageInfo.lastUpdateTime)
                }
            }

            "isScreenOn" -> {
                context?.let { ctx ->
                    result.success(isScreenOn(ctx))
                }
            }

            "isAppInForeground" -> {
                // Answered by AppStateManager, while isAppReallyInForeground asks
                // ForegroundOrBackground.
                result.success(AppStateManager.isAppInForeground())
            }

            "isAppReallyInForeground" -> {
                result.success(ForegroundOrBackground.isForeground())
            }

            "getLocationProvider" -> {
                context?.let { ctx ->
                    result.success(LocationUtils.getLocationType(ctx))
                }
            }

            "initBackgroundService" -> {
                val callbackHandle: Long? = call.argument<Long>("callbackHandle")
                Log.d(TAG, "=== initBackgroundService called ===")
                Log.d(TAG, "Received callback handle: $callbackHandle")

                if (callbackHandle != null) {
                    Log.d(TAG, "Setting callback handle to FlutterEngineManager...")
                    // The handle is kept in memory by FlutterEngineManager and also persisted to
                    // preferences.
                    FlutterEngineManager.setCallbackDispatcher(callbackHandle)
                    context?.let { ctx ->
                        Log.d(TAG, "Saving callback handle to SharedPreferences...")
                        saveCallbackHandleToSharedPrefs(ctx, callbackHandle)
                    }
                    Log.d(TAG, "initBackgroundService completed successfully")
                    result.success(true)
                } else {
                    Log.e(TAG, "=== ERROR: Callback handle is null ===")
                    result.error("INVALID_HANDLE", "Callback handle is null", null)
                }
            }

            "showNotification" -> {
                val args = call.arguments
                if (args is Map<*, *>) {
                    // Keys are turned into Strings so that the lookups below work whatever key
                    // type the codec delivered.
                    val typedArgs = args.entries.associate { it.key.toString() to it.value }

                    // A missing key gives the four-character string "null" here, not a Kotlin
                    // null.
                    val source = typedArgs["source"].toString()
                    val nFunc = typedArgs["nFunc"].toString()
                    val isBuyUser = typedArgs["isBuyUser"] as Boolean
                    // Any Number is accepted and truncated, so 3.0 becomes 3; a missing or
                    // non-numeric value falls back to 1.
                    val repeatTimes = (typedArgs["repeatTimes"] as? Number)?.toInt() ?: 1

                    context?.let {
                        NotificationUtil.showNotification(it, source, nFunc, isBuyUser, repeatTimes)
                    }
                }
                // Replies with success even when the arguments are not a map and nothing was
                // shown.
                result.success(null)
            }

            "initNotification" -> {
                context?.let { ctx ->
                    NotificationHelper.createNotificationChannels(ctx)
                }
                result.success(null)
            }

            "showPermanentNotification" -> {
                val args = call.arguments
                if (args is Map<*, *>) {
                    val typedArgs = args.entries.associate { it.key.toString() to it.value }
                    // The "type" entry is cast straight to Int.
                    val type = typedArgs["type"] as Int

                    // Start the permanent notification service
                    context?.let {
                        NotificationHelper.startPermanentService(it, type)
                    }
                }
                result.success(null)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Check if device screen is on and unlocked
     */
    private fun isScreenOn(context: Context): Boolean {
        // True only when the device is interactive and the keyguard is not locked; a lit lock
        // screen gives true && !true = false.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isScreenOn = powerManager.isInteractive
        val keyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val isKeyguardLocked = keyguardManager.isKeyguardLocked
        return isScreenOn && !isKeyguardLocked
    }

    /**
     * Check if auto time is enabled or disabled
     */
    private fun isUsingNetworkProvidedTime(context: Context): Boolean {
        // Falls back to 0 when the setting is absent, so only an explicit 1 counts as
        // network-provided time.
        return Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.AUTO_TIME, 0
        ) == 1
    }

    /**
     * After the receiver is removed, both handlers are set to null so that Dart messages no longer
     * reach this instance.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        if (receiver != null) {
            try {
                binding.applicationContext.unregisterReceiver(receiver)
            } catch (e: Exception) {
                Log.e(TAG, "Error unregistering receiver in onDetachedFromEngine", e)
            }
            receiver = null
        }
        channel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        toolEventChannel = null
        context = null
    }
}
