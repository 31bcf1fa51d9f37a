package com.weather.watch.utils

import android.icu.text.SimpleDateFormat
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.weather.watch.channel.FlutterDataChannel
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Process-wide singleton that keeps two per-day counters, one for messages and one for restore
 * events. Both counters share a single stored date in dataChannel and are reset together when that
 * date changes.
 */
object FcmDailyStatsHelper {
    
    private const val TAG = "FcmDailyStats"
    /**
     * Resolved once, when the object is first accessed. Every stored date and count read or write
     * goes through it.
     */
    private val dataChannel = FlutterDataChannel.getInstance()
    /**
     * Every public call posts its work here, so the method returns at once and the callback runs
     * later on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Held by each record call across its read-increment-write, so two events never interleave.
     */
    private val recordMutex = Mutex()
    
    /**
     * Record a new FCM message received today
     * Call this every time you receive an FCM message
     */
    fun recordFcmMessage(callback: ((Int) -> Unit)? = null) {
        mainHandler.post {
            CoroutineScope(Dispatchers.Main).launch {
                // The lock is taken before try so that finally only unlocks a mutex this coroutine
                // actually holds.
                recordMutex.lock()
                try {
                    val currentDate = getDateStrYyyyMMdd()
                    val savedDate = dataChannel.getFcmDailyDate()
                    
                    // This is a plain string comparison, so any change in the formatted day
                    // triggers a reset, including a clock set backwards.
                    if (currentDate != savedDate) {
                        // New day, reset counter
                        resetDailyStats(currentDate)
                    }
                    
                    val currentCount = dataChannel.getFcmDailyCount()
                    // Example: the stored date differs and the count was 5. The reset writes 0,
                    // this read returns 0, and 1 is stored and passed to the callback.
                    val newCount = currentCount + 1
                    dataChannel.setFcmDailyCount(newCount)
                    
                    Log.d(TAG, "FCM message received. Today's count: $newCount (date: $currentDate)")
                    callback?.invoke(newCount)
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Error recording FCM message: ${e.message}", e)
                    // Here 0 marks a failure, since a successful increment from a non-negative
                    // stored count gives at least 1.
                    callback?.invoke(0)
                } finally {
                    recordMutex.unlock()
                }
            }
        }
    }
    
    /**
     * Record a new FCM restore service event today
     */
    fun recordRestoreService(callback: ((Int) -> Unit)? = null) {
        mainHandler.post {
            CoroutineScope(Dispatchers.Main).launch {
                // Shares the mutex with recordFcmMessage because both may reset and rewrite the
                // same date and counters.
                recordMutex.lock()
                try {
                    val currentDate = getDateStrYyyyMMdd()
                    val savedDate = dataChannel.getFcmDailyDate()
                    
                    if (currentDate != savedDate) {
                        // New day, reset counter
                        resetDailyStats(currentDate)
                    }
                    
                    val currentCount = dataChannel.getFcmDailyRestoreCount()
                    val newCount = currentCount + 1
                    dataChannel.setFcmDailyRestoreCount(newCount)
                    
                    Log.d(TAG, "FCM restored service. Today's restore count: $newCount (date: $currentDate)")
                    callback?.invoke(newCount)
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Error recording restore service: ${e.message}", e)
                    callback?.invoke(0)
                } finally {
                    recordMutex.unlock()
                }
            }
        }
    }
    
    /**
     * Get today's FCM message count
     */
    fun getTodayMessageCount(callback: (Int) -> Unit) {
        mainHandler.post {
            CoroutineScope(Dispatchers.Main).launch {
                // Takes no mutex, so it can read while a record call is partway through its reset
                // or increment.
                try {
                    val currentDate = getDateStrYyyyMMdd()
                    val savedDate = dataChannel.getFcmDailyDate()
                    
                    // A stale date yields 0 without writing anything. The stored values stay as
                    // they are until the next record call resets them.
                    val count = if (currentDate == savedDate) {
                        dataChannel.getFcmDailyCount()
                    } else {
                        0 // New day, no messages today
                    }
                    
                    callback(count)
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Error getting today's message count: ${e.message}", e)
                    // Here 0 is also a valid count, so the callback cannot tell a failure from a
                    // day with no messages.
                    callback(0)
                }
            }
        }
    }
    
    /**
     * Get today's FCM restore service count
     */
    fun getTodayRestoreCount(callback: (Int) -> Unit) {
        mainHandler.post {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val currentDate = getDateStrYyyyMMdd()
                    val savedDate = dataChannel.getFcmDailyDate()
                    
                    val count = if (currentDate == savedDate) {
                        dataChannel.getFcmDailyRestoreCount()
                    } else {
                        0 // New day, no restores today
                    }
                    
                    callback(count)
                    
                } catch (e: Exception) {
                    Log.e(TAG, "Error getting today's restore count: ${e.message}", e)
                    callback(0)
                }
            }
        }
    }
    
    /**
     * Writes the date before zeroing both counters. Recording a message also clears the restore
     * count, since both counters belong to the one stored date.
     */
    private suspend fun resetDailyStats(newDate: String) {
        dataChannel.setFcmDailyDate(newDate)
        dataChannel.setFcmDailyCount(0)
        dataChannel.setFcmDailyRestoreCount(0)
        Log.d(TAG, "Daily stats reset for new day: $newDate")
    }
    
    fun getDateStrYyyyMMdd(): String {
        // Builds a fresh formatter on each call using the device's default time zone and locale,
        // so the day boundary follows local time.
        return SimpleDateFormat("yyyyMMdd").format(Date())
    }
}
