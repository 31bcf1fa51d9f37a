/*
 * Enqueues a periodic WorkManager request for FlutterKeepAliveWorker under one unique name, which
 * is also used as its tag. init schedules only in the main process, only with a non-empty package
 * name and only when the enable flag is set. cancelWorkManager removes the work by the same name
 * and has no process check. Errors in either path are caught and logged, not thrown.
 */
package com.weather.watch.keepalive.workmanager

import android.content.Context
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.weather.watch.keepalive.FlutterKeepAliveConst.Intervals
import com.weather.watch.keepalive.FlutterKeepAliveParam
import java.util.concurrent.TimeUnit

object WorkManagerTask {
    private const val TAG = "WorkManagerTask"
    /**
     * Enqueue and cancel share this unique work name; if it changed, work enqueued under the old
     * name would keep running.
     */
    private const val WORK_NAME = "flutter_engine_keepalive"

    fun init(param: FlutterKeepAliveParam) {
        // Only execute in main process
        if (param.packageName != param.processName) {
            Log.d(TAG, "Not main process, skip WorkManager init")
            return
        }

        // Check if package name is valid
        if (param.packageName.isEmpty()) {
            Log.w(TAG, "Package name is empty, skip WorkManager init")
            return
        }

        // Check configuration
        if (param.isEnableWorkManager) {
            scheduleWorkManager(param.context)
            Log.d(TAG, "WorkManager enabled and scheduled")
        } else {
            Log.d(TAG, "WorkManager not enabled in configuration")
        }
    }

    private fun scheduleWorkManager(context: Context) {
        try {
            val workRequest = PeriodicWorkRequest.Builder(
                FlutterKeepAliveWorker::class.java,
                Intervals.WORK_MANAGER_INTERVAL.toLong(), TimeUnit.MINUTES // 15 minutes interval (minimum allowed by WorkManager)
            )
                .addTag(WORK_NAME)
                .build()

            // With KEEP, repeated init calls, such as one on every launch, leave the
            // already-enqueued work and its schedule unchanged. A new interval or worker therefore
            // takes effect only after cancelWorkManager has run.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    WORK_NAME,
                    ExistingPeriodicWorkPolicy.KEEP, // Keep existing work if already scheduled
                    workRequest
                )

            Log.d(TAG, "WorkManager scheduled successfully with 15min interval")
        } catch (e: Exception) {
            Log.e(TAG, "Error scheduling WorkManager", e)
        }
    }

    /**
     * Cancel WorkManager task
     */
    fun cancelWorkManager(context: Context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            Log.d(TAG, "WorkManager cancelled")
        } catch (e: Exception) {
            Log.e(TAG, "Error cancelling WorkManager", e)
        }
    }
}
