/*
 * Finishes itself right after creation, logging once, so a full-screen notification intent has a
 * target without leaving anything on screen.
 */
package com.weather.watch.notification

import android.app.Activity
import android.os.Bundle
import android.util.Log

/**
 * 透明Activity，用于处理全屏通知意图
 */
class TransparentNotificationActivity : Activity() {
    companion object {
        private const val TAG = "TransparentNotificationActivity"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "TransparentNotificationActivity created for Full Screen Intent")
        finish()
    }
}
