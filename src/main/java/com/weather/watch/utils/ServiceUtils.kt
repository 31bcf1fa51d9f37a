package com.weather.watch.utils

import android.app.ActivityManager
import android.content.Context
import android.util.Log

/**
 * Utility for checking service status
 */
object ServiceUtils {
    private const val TAG = "ServiceUtils"

    /**
     * Check if specified service is running
     * @param context Context object
     * @param serviceClass Service class
     * @return Whether the service is running
     */
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Integer.MAX_VALUE removes the cap on how many entries are returned.
            val runningServices = activityManager.getRunningServices(Integer.MAX_VALUE)
            val serviceClassName = serviceClass.name
            
            for (serviceInfo in runningServices) {
                // Matches on the fully qualified class name only, whatever package or process
                // hosts the service.
                if (serviceInfo.service.className == serviceClassName) {
                    return true
                }
            }
            
            return false
        } catch (e: Exception) {
            Log.e(TAG, "Error checking service status for ${serviceClass.simpleName}", e)
            // An error reads the same as "not running", so callers cannot tell them apart.
            return false
        }
    }

    /**
     * Get currently running service list
     * @param context Context object
     * @return Service class name list
     */
    fun getRunningServices(context: Context): List<String> {
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningServices = activityManager.getRunningServices(Integer.MAX_VALUE)
            
            return runningServices.map { it.service.className }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting running services", e)
            // As in isServiceRunning, a failure looks the same as no services running.
            return emptyList()
        }
    }
}
