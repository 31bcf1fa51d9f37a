/*
 * Describes a keep-alive request. Package, current process name and job interval are fixed at
 * construction, while the type bit mask is set through a chainable setter and read back through
 * per-mechanism flag checks.
 */
package com.weather.watch.keepalive

import android.app.Application
import android.content.Context
import android.os.Build

/**
 * What FlutterKeepAlive starts, for which process: keepAliveType holds the FlutterKeepAliveConst
 * bit flags.
 */
class FlutterKeepAliveParam(val context: Context) {
    val packageName: String = context.packageName
    /**
     * Application.getProcessName exists only from API 28; older devices fall back to the package
     * name.
     */
    val processName: String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else packageName
    val interval: Int = FlutterKeepAliveConst.Intervals.JOB_SCHEDULER_INTERVAL

    var keepAliveType: Int = FlutterKeepAliveConst.KEEP_ALIVE_NONE
        private set

    val isEnableJobScheduler: Boolean
        get() = keepAliveType and FlutterKeepAliveConst.KEEP_ALIVE_JOB_SCHEDULER != 0

    val isEnableWorkManager: Boolean
        get() = keepAliveType and FlutterKeepAliveConst.KEEP_ALIVE_WORK_MANAGER != 0

    fun setKeepAliveType(type: Int): FlutterKeepAliveParam {
        keepAliveType = type
        return this
    }
}
