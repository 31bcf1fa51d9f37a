/*
 * Runs the scheduled keep-alive job: it makes sure a background engine exists, then sends an
 * updateWeather event tagged with JobScheduler as its source.
 */
package com.weather.watch.keepalive.jobscheduler

import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import com.weather.watch.engine.FlutterEngineManager

/**
 * Periodic job 2000: wakes the background engine and asks Dart to update the weather.
 */
class FlutterKeepAliveJobService : JobService() {
    companion object {
        private const val TAG = "FlutterKeepAliveJob"
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(TAG, "Keep-alive job started")
        FlutterEngineManager.getOrCreateEngine(this)
        FlutterEngineManager.sendEvent(
            mapOf("type" to "updateWeather", "timestamp" to System.currentTimeMillis(), "source" to "JobScheduler")
        )
        // False tells the system the work finished synchronously, so no jobFinished call is
        // needed.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
