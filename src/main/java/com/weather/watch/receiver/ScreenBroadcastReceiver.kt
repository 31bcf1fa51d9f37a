package com.weather.watch.receiver

import android.content.Context
import android.content.Intent
import android.util.Log
import com.weather.watch.event.ToolEventChannel
import com.weather.watch.keepalive.alarmmanager.FlutterEngineAlarmReceiver

/**
 * ScreenBroadcastReceiver - Listens to screen on/off and unlock events
 * 
 * Screen-off and unlock events are forwarded through ToolEventChannel.
 * When the user unlocks the device, the AlarmManager-based engine check
 * is scheduled again, at most once per cooldown period.
 */
object ScreenBroadcastReceiver {

    private const val TAG = "ScreenBroadcastReceiver"
    
    // Preferences key for tracking last reschedule time
    private const val SP_NAME = "screen_receiver_prefs"
    private const val KEY_LAST_RESCHEDULE_TIME = "last_reschedule_time"
    
    // Minimum interval between rescheduling attempts on user unlock (in milliseconds)
    private const val RESCHEDULE_COOLDOWN = 60 * 1000L  // 1 minute

    /**
     * Null context or intent is ignored without logging.
     */
    fun onReceiver(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        when (intent.action) {
            // Unlock is the only action that also tries to reschedule the engine check.
            Intent.ACTION_USER_PRESENT -> {
                // User has unlocked the device
                Log.d(TAG, "User unlocked device")
                
                // Send event via ToolEventChannel
                val eventData = HashMap<String, Any>()
                eventData["source"] = "source_screen"
                ToolEventChannel.getInstance().sendEvent(eventData)
                
                // Check and reschedule AlarmManager-based engine check
                checkAndRescheduleAlarm(context)
            }
            // Screen-on is only logged; no event is sent.
            Intent.ACTION_SCREEN_ON -> {
                Log.d(TAG, "Screen turned on")
            }
            Intent.ACTION_SCREEN_OFF -> {
                Log.d(TAG, "Screen turned off")

                val eventData = HashMap<String, Any>()
                eventData["source"] = "source_lock_screen"
                ToolEventChannel.getInstance().sendEvent(eventData)

            }
        }
    }
    
    /**
     * Check if enough time has passed since the last reschedule attempt,
     * and if so, ensure the AlarmManager-based engine check is scheduled.
     */
    private fun checkAndRescheduleAlarm(context: Context) {
        try {
            val currentTime = System.currentTimeMillis()
            // With no stored time this is 0, so the first unlock after install always reschedules.
            val lastRescheduleTime = getLastRescheduleTime(context)
            // If the clock moved back below the stored time, this is negative and unlocks are
            // skipped until the clock passes it again.
            val timeSinceLastReschedule = currentTime - lastRescheduleTime
            
            // Check if we're in cooldown period
            if (timeSinceLastReschedule < RESCHEDULE_COOLDOWN) {
                Log.d(TAG, "AlarmManager reschedule in cooldown period, skipping " +
                        "(${timeSinceLastReschedule / 1000}s ago)")
                return
            }
            
            // The time is saved only if scheduleEngineCheck returns normally; an exception goes to
            // the catch, and the next unlock retries without a cooldown.
            Log.d(TAG, "User unlocked - ensuring AlarmManager is scheduled")
            
            // Schedule (or reschedule) the AlarmManager-based engine check
            FlutterEngineAlarmReceiver.scheduleEngineCheck(context)
            
            // Update last reschedule time
            saveLastRescheduleTime(context, currentTime)
            Log.i(TAG, "AlarmManager rescheduled successfully on user unlock")
            
        } catch (e: Exception) {
            Log.e(TAG, "Error rescheduling AlarmManager on user unlock", e)
        }
    }
    
    /**
     * Get the last reschedule timestamp from SharedPreferences.
     * 
     * @param context Application context
     * @return Last reschedule timestamp in milliseconds, or 0 if not set
     */
    private fun getLastRescheduleTime(context: Context): Long {
        return try {
            // A read failure returns 0, which disables the cooldown for that unlock.
            val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            prefs.getLong(KEY_LAST_RESCHEDULE_TIME, 0L)
        } catch (e: Exception) {
            Log.e(TAG, "Error getting last reschedule time", e)
            0L
        }
    }
    
    /**
     * Save the last reschedule timestamp to SharedPreferences.
     * 
     * @param context Application context
     * @param time Timestamp in milliseconds
     */
    private fun saveLastRescheduleTime(context: Context, time: Long) {
        try {
            val prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // apply() writes to disk asynchronously, but reads in this process see the new value
            // right away.
            prefs.edit()
                .putLong(KEY_LAST_RESCHEDULE_TIME, time)
                .apply()
        } catch (e: Exception) {
            Log.e(TAG, "Error saving last reschedule time", e)
        }
    }
}
