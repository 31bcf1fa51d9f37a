/*
 * Handles the system-dialog "reason" extra: a Home or recent-apps press sends a "source_home"
 * event through ToolEventChannel. Each key is debounced on its own. Because this is an object, the
 * last-accepted timestamps persist across every call for the life of the process.
 */
package com.weather.watch.receiver

import android.content.Context
import android.content.Intent
import com.weather.watch.event.ToolEventChannel

/**
 * 监听系统广播：
 * 行为1：Home 键按下
 * 行为2：最近任务（多任务）键按下
 */
object HomeBroadcastReceiver {

    /**
     * This is the debounce window in milliseconds, and it applies to each key separately.
     */
    private const val DURATION_CLICK = 500
    private const val SYSTEM_DIALOG_REASON_KEY = "reason"
    private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    private const val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"

    /**
     * This stays separate from recentTime, so a Home press never suppresses a following
     * recent-apps press. It starts at 0, so the first press always passes.
     */
    private var homeTime: Long = 0
    private var recentTime: Long = 0

    fun onReceiver(context: Context?, intent: Intent?) {
        intent?.let {
            // Intents with no reason, or with any other reason, are ignored.
            it.getStringExtra(SYSTEM_DIALOG_REASON_KEY)?.let { reason ->
                when (reason) {
                    SYSTEM_DIALOG_REASON_HOME_KEY -> {
                        // 防止快速多次弹出
                        if (System.currentTimeMillis() - homeTime > DURATION_CLICK) {
                            showNotificationScene()
                            // The window is set only when a press is accepted. For example,
                            // presses at 1000 ms and 1300 ms give 300 ≤ 500, so the second is
                            // dropped, and the next window is still measured from 1000.
                            homeTime = System.currentTimeMillis()
                        }
                    }
                    SYSTEM_DIALOG_REASON_RECENT_APPS -> {
                        if (System.currentTimeMillis() - recentTime > DURATION_CLICK) {
                            showNotificationScene()
                            recentTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
    }

    private fun showNotificationScene() {
        // Send event via ToolEventChannel
        val eventData = HashMap<String, Any>()
        // Both keys send the same payload, so listeners cannot tell Home from recent apps.
        eventData["source"] = "source_home"
        ToolEventChannel.getInstance().sendEvent(eventData)
    }
}
