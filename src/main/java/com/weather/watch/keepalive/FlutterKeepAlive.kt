/*
 * Starts and stops the app's background keep-alive mechanisms. The public init wraps the context
 * in a FlutterKeepAliveParam set to KEEP_ALIVE_DEFAULT and passes it to the private init, which
 * sets up the JobScheduler and WorkManager sides and registers the WorkManager receiver. stop
 * cancels the WorkManager work and unregisters that receiver, but it does not touch the
 * JobScheduler side. Each path logs and swallows its exceptions.
 */
package com.weather.watch.keepalive

import android.content.Context
import android.util.Log

import com.weather.watch.keepalive.FlutterKeepAliveConst.KEEP_ALIVE_DEFAULT
import com.weather.watch.keepalive.jobscheduler.JobSchedulerManager
import com.weather.watch.keepalive.workmanager.WorkManagerReceiver
import com.weather.watch.keepalive.workmanager.WorkManagerTask

object FlutterKeepAlive {

    private const val TAG = "FlutterKeepAlive"

    fun init(context: Context) {
        init(
            FlutterKeepAliveParam(context)
                .setKeepAliveType(
                    KEEP_ALIVE_DEFAULT
                )
        )
    }
    private fun init(param: FlutterKeepAliveParam) {
	Log.d(TAG, "Initializing Flutter KeepAlive with type: ${param.keepAliveType}")
	
	// One try covers every step, so an exception from JobSchedulerManager.init skips the
	// WorkManager setup and the receiver registration.
	try {
	    // Main process check (log only)
	    if (param.packageName == param.processName) {
		Log.d(TAG, "Main process detected, initializing foreground utilities")
	    }
	    
	    JobSchedulerManager.init(param)
	    WorkManagerTask.init(param)
	    
	    // The receiver is registered only where processName equals packageName, so secondary
	    // processes skip it.
	    if (param.packageName == param.processName) {
		WorkManagerReceiver.registerReceiver(param.context)
	    }
	    
	    Log.d(TAG, "Flutter KeepAlive initialized successfully")
	} catch (e: Exception) {
	    Log.e(TAG, "Error initializing Flutter KeepAlive", e)
	}
    }

    /**
     * Cancel WorkManager tasks and unregister the WorkManager receiver
     */
    fun stop(context: Context) {
        try {
            Log.d(TAG, "Stopping Flutter KeepAlive")
            
            // Cancel WorkManager tasks
            WorkManagerTask.cancelWorkManager(context)
            
            // Unregister WorkManager receiver
            WorkManagerReceiver.unregisterReceiver(context)
            
            Log.d(TAG, "Flutter KeepAlive stopped")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping Flutter KeepAlive", e)
        }
    }


}
