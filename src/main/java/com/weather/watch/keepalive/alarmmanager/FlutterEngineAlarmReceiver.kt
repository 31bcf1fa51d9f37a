/*
 * Keeps a repeating Flutter engine health check running through chained one-shot alarms.
 * scheduleEngineCheck sets an alarm about 60 s ahead that broadcasts back to this receiver.
 * onReceive runs the check and then reschedules in its finally block, so each firing books the
 * next one until cancelEngineCheck removes the matching PendingIntent. The check combines
 * FlutterEngineManager.isEngineHealthy with a timestamp that updateLastFlutterUpdateTime stores in
 * shared preferences. An unhealthy engine, a missing timestamp or one older than 90 s leads to
 * engine creation, a foreground service start and an update event; otherwise only the
 * updateWeather event is sent.
 */
package com.weather.watch.keepalive.alarmmanager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.AlarmManagerCompat

import com.weather.watch.engine.FlutterEngineManager
import com.weather.watch.keepalive.FlutterKeepAliveConst.Actions
import com.weather.watch.keepalive.FlutterKeepAliveConst.Intervals
import com.weather.watch.keepalive.FlutterKeepAliveConst.RequestCodes
import com.weather.watch.notification.NotificationHelper

/**
 * Flutter引擎重新唤醒的Alarm接收器
 * 定期检查Flutter引擎状态并重新唤醒
 */
class FlutterEngineAlarmReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "FlutterEngineAlarm"
        /**
         * The writer and the reader below share this file name and key, so renaming either one
         * makes every check see no update time.
         */
        private const val SP_NAME = "flutter_engine_health"
        private const val KEY_LAST_UPDATE_TIME = "last_update_time"             
        /**
         * Each call replaces any pending check, because the alarm uses the same request code and
         * an equal intent, and AlarmManager replaces an alarm whose PendingIntent matches.
         * ALARM_MANAGER_INTERVAL is in seconds, so 60 * 1000L puts the trigger 60000 ms ahead in
         * wall-clock time, which matches RTC_WAKEUP.
         */
        fun scheduleEngineCheck(context: Context) {
            try {
                val intent = Intent(context, FlutterEngineAlarmReceiver::class.java).apply {
                    action = Actions.ACTION_FLUTTER_ENGINE_CHECK
                    // 设置包名，确保只能被本应用接收
                    setPackage(context.packageName)
                }
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 
                    RequestCodes.ALARM_MANAGER_ID, 
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val triggerTime = System.currentTimeMillis() + Intervals.ALARM_MANAGER_INTERVAL * 1000L
                
                // This alarm may fire during Doze, but the system can defer and throttle such
                // alarms, so checks may come further apart than 60 s.
                AlarmManagerCompat.setAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
                
                Log.d(TAG, "Engine check scheduled in ${Intervals.ALARM_MANAGER_INTERVAL}s (using setAndAllowWhileIdle)")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to schedule engine check", e)
            }
        }
        
        /**
         * 取消Flutter引擎状态检查定时任务
         */
        fun cancelEngineCheck(context: Context) {
            try {
                val intent = Intent(context, FlutterEngineAlarmReceiver::class.java).apply {
                    action = Actions.ACTION_FLUTTER_ENGINE_CHECK
                    // 设置包名，确保只能取消本应用的定时器
                    setPackage(context.packageName)
                }
                // Cancellation works only because this intent, request code and flags rebuild a
                // PendingIntent equal to the scheduled one; any change to the action, target class
                // or package in one method must be made in the other as well.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, 
                    RequestCodes.ALARM_MANAGER_ID, 
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
                
                Log.d(TAG, "Engine check cancelled")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to cancel engine check", e)
            }
        }
        
        /**
         * 更新最后成功的Flutter更新时间
         */
        fun updateLastFlutterUpdateTime(context: Context) {
            try {
                val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                prefs.edit()
                    .putLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis())
                    .apply()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to update last update time", e)
            }
        }
        
        /**
         * 获取最后成功的Flutter更新时间
         */
        private fun getLastFlutterUpdateTime(context: Context): Long {
            // A missing key or a failed read yields 0, which the caller treats as never updated
            // rather than as a huge elapsed time.
            return try {
                val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                prefs.getLong(KEY_LAST_UPDATE_TIME, 0L)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get last update time", e)
                0L
            }
        }
    }
    
    override fun onReceive(context: Context?, intent: Intent?) {
        // This return happens before the try, so a broadcast without a context or with another
        // action does not reschedule the next check.
        if (context == null || intent?.action != Actions.ACTION_FLUTTER_ENGINE_CHECK) {
            return
        }
        
        Log.d(TAG, "=== AlarmManager triggered - checking Flutter engine health ===")
        Log.d(TAG, "Current time: ${System.currentTimeMillis()}")
        
        // The finally block reschedules even when the check throws, so the alarm chain continues
        // whatever the outcome.
        try {
            // 检查Flutter引擎状态和最后更新时间
            checkAndRestartEngine(context)
        } catch (e: Exception) {
            Log.e(TAG, "=== ERROR in engine check ===", e)
        } finally {
            // 重新调度下一次检查，无论检查结果如何
            scheduleEngineCheck(context)
            Log.d(TAG, "=== AlarmManager check cycle completed ===")
        }
    }
    
    /**
     * The branches are tested in order, so an unhealthy engine takes priority over any timestamp.
     * The zero test must come before the timeout test, because with lastUpdateTime 0 the
     * difference equals the current epoch millis and would also exceed 90000. For example, a
     * healthy engine last updated 120000 ms ago takes the timeout branch, while one updated 45000
     * ms ago only gets an update event.
     */
    private fun checkAndRestartEngine(context: Context) {
        val lastUpdateTime = getLastFlutterUpdateTime(context)
        val currentTime = System.currentTimeMillis()
        val timeSinceLastUpdate = currentTime - lastUpdateTime
        val isEngineHealthy = FlutterEngineManager.isEngineHealthy()
        
        when {
            // 情况1: Flutter引擎不存在或不健康
            !isEngineHealthy -> {
                Log.w(TAG, "Flutter engine is not healthy (engine or eventSink is null)")
                ensureEngineAndSendEvent(context, "engine_unhealthy")
            }
            
            // 情况2: 从未更新过（可能是首次启动）
            lastUpdateTime == 0L -> {
                Log.w(TAG, "No Flutter engine update time recorded")
                ensureEngineAndSendEvent(context, "no_update_time")
            }
            
            // 情况3: 超时未更新
            timeSinceLastUpdate > 90 * 1000L -> { // 90秒超时
                Log.w(TAG, "Flutter engine appears unhealthy (${timeSinceLastUpdate/1000}s since last update, threshold: 90s)")
                ensureEngineAndSendEvent(context, "timeout")
            }
            
            // 情况4: 正常状态，发送定期更新事件保持活跃
            else -> {
                Log.d(TAG, "Flutter engine appears healthy (${timeSinceLastUpdate/1000}s since last update)")
                sendUpdateEvent(context)
            }
        }
    }
    
    /**
     * Both the foreground service start and the update event depend on getOrCreateEngine returning
     * non-null. A null engine is only logged, and the next alarm still comes from the finally
     * block in onReceive.
     */
    private fun ensureEngineAndSendEvent(context: Context, reason: String) {
        try {
            Log.d(TAG, "Ensuring engine exists and sending event (reason: $reason)")
            Log.d(TAG, "Engine health check before creation: ${FlutterEngineManager.isEngineHealthy()}")
            
            // 首先尝试创建或恢复引擎
            Log.d(TAG, "Attempting to create/restore engine with callback handle recovery mechanism")
            
            // 尝试创建或获取引擎
            val engine = FlutterEngineManager.getOrCreateEngine(context)
            if (engine != null) {
                Log.d(TAG, "Engine ensured, sending update event")
                
                // 启动常驻前台服务
                NotificationHelper.startPermanentService(context, 1)
                
                // 然后发送更新事件
                sendUpdateEvent(context)
            } else {
                Log.e(TAG, "Failed to ensure engine availability - likely callback handle not set")
                Log.e(TAG, "This suggests:")
                Log.e(TAG, "1. User has never opened the Flutter app to register the callback")
                Log.e(TAG, "2. App process was killed and callback handle was lost")
                Log.e(TAG, "3. Flutter app initialization failed")
                Log.e(TAG, "AlarmManager cannot work without callback handle - user needs to open app")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to ensure engine and send event", e)
        }
    }
    
    /**
     * Failures in sendEvent are caught here, so a send error never skips the rescheduling in
     * onReceive; the source entry marks the update as coming from this alarm path.
     */
    private fun sendUpdateEvent(context: Context) {
        try {
            val eventMap = mapOf(
                "type" to "updateWeather",
                "timestamp" to System.currentTimeMillis(),
                "source" to "AlarmManager"  // 标记来源
            )
            
            FlutterEngineManager.sendEvent(eventMap)
            
            Log.d(TAG, "Update event sent to Flutter engine")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send update event to Flutter engine", e)
        }
    }
}
