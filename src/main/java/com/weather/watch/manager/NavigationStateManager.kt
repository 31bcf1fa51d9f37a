/*
 * Keeps a process-wide list of listeners and, when requestNavigation is called, calls each
 * listener's onNavigationRequested in the order it was added. An exception thrown by one listener
 * is logged, and the remaining listeners are still called.
 */
package com.weather.watch.manager

import android.util.Log

/**
 * NavigationStateManager
 * Notifies registered listeners of navigation requests
 */
object NavigationStateManager {
    private const val TAG = "NavigationStateManager"

    interface NavigationStateListener {
        fun onNavigationRequested()
    }

    /**
     * This is a plain list, so a listener added twice is called twice, and removeListener drops
     * only its first occurrence.
     */
    private val listeners = mutableListOf<NavigationStateListener>()

    fun addListener(listener: NavigationStateListener) {
        listeners.add(listener)
        Log.d(TAG, "Navigation listener added, total: ${listeners.size}")
    }

    fun removeListener(listener: NavigationStateListener) {
        listeners.remove(listener)
        Log.d(TAG, "Navigation listener removed, total: ${listeners.size}")
    }

    /**
     * Notify all registered listeners of a navigation request
     */
    fun requestNavigation() {
        Log.d(TAG, "Navigation requested, notifying ${listeners.size} listeners")

        listeners.forEach { listener ->
            try {
                listener.onNavigationRequested()
            } catch (e: Exception) {
                Log.e(TAG, "Error notifying navigation listener", e)
            }
        }
    }
}
