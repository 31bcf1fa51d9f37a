/*
 * Lifecycle observer that counts ON_START and ON_STOP events in companion state shared by every
 * instance and logs how long the app stayed in the foreground. onStart records the first entry
 * time and increments pageCount. onStop decrements it, and once it is zero or below it resets the
 * count, clears the flag, logs the elapsed time and clears the timestamp. isForeground requires
 * both the flag and a positive count.
 */
package com.weather.watch.manager

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ForegroundOrBackground : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "ForegroundOrBackground"

        /**
         * Readable from outside, but only onStart and onStop change it.
         */
        var pageCount: Int = 0
            private set
        private var mIsForeground: Boolean = false
        private var firstInTime: Long = 0

        fun isForeground(): Boolean {
            Log.d(TAG, "isForeground check: mIsForeground=$mIsForeground, pageCount=$pageCount")
            return mIsForeground && pageCount > 0
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        Log.d(TAG, "Lifecycle.Event.ON_START - pageCount before: $pageCount")

        // The timestamp is taken only on the first start of a foreground period, so later starts
        // do not restart the measured time.
        if (firstInTime == 0L) {
            firstInTime = System.currentTimeMillis()
            Log.d(TAG, "First time in app: $firstInTime")
        }
        mIsForeground = true
        ++pageCount
        Log.d(TAG, "App entered foreground - pageCount: $pageCount")
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.d(TAG, "Lifecycle.Event.ON_STOP - pageCount before: $pageCount")

        --pageCount
        Log.d(TAG, "Page count decreased to: $pageCount")

        // Resetting to 0 means an extra stop leaves the count at 0 rather than negative, so the
        // next start brings it back to 1.
        if (pageCount <= 0) {
            mIsForeground = false
            pageCount = 0
            Log.d(TAG, "App completely in background")
            // This must run before firstInTime is cleared, because it measures from that
            // timestamp; for example, a start at 1000 ms and a stop at 61000 ms log 60000ms.
            recordAppUseTimeInApp()
            firstInTime = 0
        } else {
            Log.d(TAG, "App still has $pageCount pages active (likely locked screen)")
        }
    }

    private fun recordAppUseTimeInApp() {
        if (firstInTime > 0) {
            val timePassed = System.currentTimeMillis() - firstInTime
            Log.d(TAG, "App use time: ${timePassed}ms")
        }
    }
}
