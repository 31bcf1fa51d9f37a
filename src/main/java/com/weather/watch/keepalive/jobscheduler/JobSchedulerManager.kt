/*
 * Schedules a persisted periodic job that runs FlutterKeepAliveJobService through the platform
 * JobScheduler. init checks that it is running in the main process and that the enable flag is
 * set, then passes the configured interval to scheduleService. scheduleService builds the job,
 * cancels any job with the same ID and schedules the new one. stopScheduleService cancels by that
 * same ID, so both methods act on one job slot.
 */
package com.weather.watch.keepalive.jobscheduler

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.weather.watch.keepalive.FlutterKeepAliveConst.RequestCodes
import com.weather.watch.keepalive.FlutterKeepAliveParam
import java.util.concurrent.TimeUnit

object JobSchedulerManager {
    private const val TAG = "JobSchedulerManager"

    /**
     * The process check comes before the flag check, so a secondary process returns here even when
     * the flag is on and never cancels or reschedules the job.
     */
    fun init(param: FlutterKeepAliveParam) {
        // Only execute in main process
        if (param.packageName != param.processName) {
            Log.d(TAG, "Not main process, skip JobScheduler init")
            return
        }

        // Check configuration
        if (param.isEnableJobScheduler) {
            scheduleService(param.context, param.interval)
            Log.d(TAG, "JobScheduler enabled and scheduled")
        } else {
            Log.d(TAG, "JobScheduler not enabled in configuration")
        }
    }

    /**
     * Schedule the JobService
     */
    private fun scheduleService(context: Context, interval: Int) {
        try {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val componentName = ComponentName(context.packageName, FlutterKeepAliveJobService::class.java.name)

            val jobInfo = JobInfo.Builder(RequestCodes.JOB_SCHEDULER_ID, componentName).apply {
                setPersisted(true) // Persist across reboots
                setPeriodic(TimeUnit.SECONDS.toMillis(interval.toLong())) // Periodic execution
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE) // No network required
                setRequiresCharging(false) // No charging required
                setRequiresDeviceIdle(false) // No device idle required
            }.build()

            // Cancel any existing job with same ID
            jobScheduler.cancel(RequestCodes.JOB_SCHEDULER_ID)

            val result = jobScheduler.schedule(jobInfo)
            // schedule returns RESULT_SUCCESS or RESULT_FAILURE; a failure is logged and not
            // retried.
            if (result == JobScheduler.RESULT_SUCCESS) {
                Log.d(TAG, "JobScheduler scheduled successfully with ${interval}s interval")
            } else {
                Log.e(TAG, "Failed to schedule JobScheduler")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error scheduling JobScheduler", e)
        }
    }

    /**
     * Stop the scheduled JobService
     */
    private fun stopScheduleService(context: Context) {
        try {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancel(RequestCodes.JOB_SCHEDULER_ID)
            Log.d(TAG, "JobScheduler cancelled")
        } catch (e: Exception) {
            Log.e(TAG, "Error cancelling JobScheduler", e)
        }
    }
}
