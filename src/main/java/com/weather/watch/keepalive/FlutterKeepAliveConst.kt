/*
 * Holds the constants the keep-alive code shares: mechanism flags, broadcast actions, request
 * codes and intervals.
 */
package com.weather.watch.keepalive

/**
 * The mechanism flags are distinct bits, so they combine with or; KEEP_ALIVE_DEFAULT is 1 or 2 or
 * 4 = 7, which enables all three. The interval units differ: JOB_SCHEDULER_INTERVAL is 900
 * seconds, WORK_MANAGER_INTERVAL counts minutes, and ALARM_MANAGER_INTERVAL counts seconds, which
 * the alarm receiver multiplies by 1000.
 */
object FlutterKeepAliveConst {

    /** 不开启 */
    const val KEEP_ALIVE_NONE = 0
    /** 使用JobScheduler方式 */
    const val KEEP_ALIVE_JOB_SCHEDULER = 1
    /** 使用WorkManager方式 */
    const val KEEP_ALIVE_WORK_MANAGER = 2

    /** 使用AlarmManager方式 */
    const val KEEP_ALIVE_ALARM_MANAGER = 4

    /** 默认方式 */
    const val KEEP_ALIVE_DEFAULT = KEEP_ALIVE_JOB_SCHEDULER or KEEP_ALIVE_WORK_MANAGER or KEEP_ALIVE_ALARM_MANAGER
    
    /** Action常量 */
    object Actions {
        /** Flutter引擎检查Action（用于AlarmManager） */
        const val ACTION_FLUTTER_ENGINE_CHECK = "com.weather.flutter.engine.check"
        /** 保活内部使用 */
        const val ACTION_KEEPALIVE_INTERNAL = "com.weather.flutter.keepalive.internal"
    }
    
    /** 请求码常量 */
    object RequestCodes {
        /** JobScheduler请求码 */
        const val JOB_SCHEDULER_ID = 2000
        /** AlarmManager请求码 */
        const val ALARM_MANAGER_ID = 2001
        /** WorkManager请求码 */
        const val WORK_MANAGER_ID = 2002
    }
    
    /** 时间间隔常量 */
    object Intervals {
        /** JobScheduler间隔时间 (15分钟) */
        const val JOB_SCHEDULER_INTERVAL = 15 * 60
        /** WorkManager间隔时间 (15分钟) */
        const val WORK_MANAGER_INTERVAL = 15
        /** AlarmManager间隔时间 (1分钟) */
        const val ALARM_MANAGER_INTERVAL = 60
    }

}
