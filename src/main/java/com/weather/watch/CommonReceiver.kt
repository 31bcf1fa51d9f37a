package com.weather.watch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.weather.watch.receiver.HomeBroadcastReceiver
import com.weather.watch.receiver.ScreenBroadcastReceiver

/**
 * Screen on / off, unlock and system-dialog broadcasts, handed on to ScreenBroadcastReceiver and
 * HomeBroadcastReceiver.
 */
class CommonReceiver : BroadcastReceiver() {
    companion object {
        /** Registers a new receiver on [context] and returns it, so the caller can unregister it. */
        fun registerCommonReceiver(context: Context): BroadcastReceiver {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
                addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            }
            val receiver = CommonReceiver()
            ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
            return receiver
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            HomeBroadcastReceiver.onReceiver(context, intent)
        } else {
            ScreenBroadcastReceiver.onReceiver(context, intent)
        }
    }
}
