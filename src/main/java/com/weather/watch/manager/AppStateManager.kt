/*
 * Tracks whether any of the app's activities is started by counting lifecycle callbacks.
 * onActivityStarted increments a shared counter and onActivityStopped decrements it. The
 * foreground flag is set when the count reaches 1 on a start and cleared when it reaches 0 on a
 * stop. The other callbacks only log. Only callbacks delivered after this object is registered as
 * the Application's lifecycle callbacks are counted.
 */
package com.weather.watch.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

object AppStateManager : Application.ActivityLifecycleCallbacks {

    private const val TAG = "AppStateManager"

    // Number of currently started activities
    @Volatile
    private var activityCount: Int = 0

    // Whether at least one activity is started
    @Volatile
    private var isAppInForeground: Boolean = false

    fun isAppInForeground(): Boolean {
        Log.d(TAG, "Current app state: isInForeground=$isAppInForeground, activityCount=$activityCount")
        return isAppInForeground
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d(TAG, "Activity created: ${activity.javaClass.simpleName}")
    }

    /**
     * When moving from activity A to B, B starts before A stops, so the count goes 1, 2, 1 and the
     * flag stays true the whole time.
     */
    override fun onActivityStarted(activity: Activity) {
        activityCount++
        Log.d(TAG, "Activity started: ${activity.javaClass.simpleName}, activityCount=$activityCount")

        // If this is the first activity to start, app entered foreground
        if (activityCount == 1) {
            isAppInForeground = true
            Log.d(TAG, "App entered foreground")
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d(TAG, "Activity resumed: ${activity.javaClass.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d(TAG, "Activity paused: ${activity.javaClass.simpleName}")
    }

    /**
     * When the last started activity stops, for example on pressing home, the count goes from 1 to
     * 0 and the flag is cleared.
     */
    override fun onActivityStopped(activity: Activity) {
        activityCount--
        Log.d(TAG, "Activity stopped: ${activity.javaClass.simpleName}, activityCount=$activityCount")

        // If no activities are started, app entered background
        if (activityCount == 0) {
            isAppInForeground = false
            Log.d(TAG, "App entered background")
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d(TAG, "Activity save instance state: ${activity.javaClass.simpleName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d(TAG, "Activity destroyed: ${activity.javaClass.simpleName}")
    }
}
