/*
 * Starts or restores the resident notification and its foreground service. startPermanentService
 * cancels any earlier request, then in a CoroutineManager coroutine skips unidentified users still
 * inside their protection window. Below API 26 it starts PermanentService plainly. On 26 and above
 * it debounces calls within 500 ms through the shared startTime, then starts the foreground
 * service, or posts the notification directly when the start throws or the service runs without
 * notification 100 showing.
 */
package com.weather.watch.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.service.PermanentService
import com.weather.watch.utils.AppUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import unnamed.CoroutineManager

/**
 * 通知辅助类
 */
object NotificationHelper {

    private const val TAG = "NotificationHelper"

    /**
     * Supplies the identified-user flag, first-entry time and protection minutes read in
     * startPermanentService.
     */
    private val dataChannel = FlutterDataChannel.getInstance()
    private var mJob: Job? = null
    private var currentJob: Job? = null
    // 通知渠道ID
    const val CHANNEL_ID_PERMANENT = "channel_id_permanent"
    const val CHANNEL_ID_URGENT = "channel_id_urgent"

    // 渠道名称
    private const val CHANNEL_NAME_PERMANENT = "Tools"
    private const val CHANNEL_NAME_URGENT = "Notice"

    /**
     * Time in ms of the last foreground-start attempt. 0 means none yet, so the first call is
     * never debounced. It is set before starting, so a failed attempt still blocks retries for 500
     * ms.
     */
    private var startTime: Long = 0

    /**
     * 创建通知渠道
     */
    fun createNotificationChannels(context: Context) {
        NotificationUtil.initNotificationChannels(context)
    }

    /**
     * 启动保活Service
     */
    fun startPermanentService(context: Context, type: Int) {
        // Only the newest request should proceed; cancellation takes effect at suspension points,
        // so a body already past them may still finish.
        if (currentJob != null && currentJob?.isActive == true) {
            currentJob?.cancel()
        }

        currentJob = CoroutineManager.launch {
            val isIdentifiedUser = dataChannel.getIsIdentifiedUser()

            if (!isIdentifiedUser) {
                val firstEnterTime = dataChannel.getFirstEnterTime()
                val protectTime = dataChannel.getPermanentTime()
                // protectTime is treated as minutes. Example: protectTime 30 gives 1,800,000 ms; a
                // first entry 600,000 ms ago is less than that, so the coroutine returns without
                // starting anything.
                val isProtectTime = (System.currentTimeMillis() - firstEnterTime) < protectTime * 60000L

                if (isProtectTime) {
                    Log.d(TAG, "未识别用户，保护时间为${protectTime}分钟，${protectTime}分钟之内不展示常驻通知栏")
                    return@launch
                }
            }

            val serviceIntent = Intent(context, PermanentService::class.java)
            serviceIntent.putExtra(Constants.PERMANENT_SERVICE_KEY_TYPE, type)

            // startForegroundService exists only from API 26, so older devices use startService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(serviceIntent)
            } else {
                // 500ms 内重复调用直接忽略
                if (startTime != 0L && (System.currentTimeMillis() - startTime) < 500L) {
                    Log.d(TAG, "is in interval time")
                    return@launch
                } else {
                    val isServiceWork = AppUtil.isServiceWork(context, PermanentService::class.java.name)
                    val isNotificationShowing = isPermanentNotificationShowing(context)

                    Log.d(TAG, "isServiceWork:$isServiceWork type=$type  isNotificationShowing:$isNotificationShowing")

                    // A refresh always restarts the service to rebuild its notification, whether
                    // it is running or not. Other types start it only when it is not running.
                    if (type == Constants.TYPE_VIEW_REFRESH) {
                        startTime = System.currentTimeMillis()
                        try {
                            context.startForegroundService(serviceIntent)
                            Log.d(TAG, "startPermanentService refresh")
                        } catch (e: Exception) {
                            // If the start throws, for example under background-start limits,
                            // posting the notification directly still shows it without the
                            // service.
                            showPermanentService(context)
                            Log.d(TAG, "startPermanentService refresh failed: ${e.message}")
                        }
                    } else {
                        // When the service is running but ID 100 is missing from the tray, the
                        // notification is re-posted without restarting the service.
                        if (!isServiceWork) {
                            startTime = System.currentTimeMillis()
                            try {
                                context.startForegroundService(serviceIntent)
                                Log.d(TAG, "startPermanentService restore")
                            } catch (e: Exception) {
                                showPermanentService(context)
                                Log.d(TAG, "startPermanentService restore failed: ${e.message}")
                            }
                        } else if (!isNotificationShowing) {
                            // 补偿处理
                            showPermanentService(context)
                            Log.d(TAG, "restore notification only")
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示常驻通知
     */
    private fun showPermanentService(context: Context) {
        val permanentNotification = PermanentService.getNotification(context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        // This runs in a new scope, not inside currentJob, so cancelling currentJob does not stop
        // the post. The notification itself is built beforehand on the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            notificationManager?.notify(Constants.NOTIFICATION_ID_RESIDENT, permanentNotification)
        }
    }

    /**
     * 判断常驻通知是否显示
     */
    private fun isPermanentNotificationShowing(context: Context): Boolean {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // A null manager or a null activeNotifications counts as not showing, which leads the
        // non-refresh path to re-post the notification.
        return notificationManager?.activeNotifications?.any { it.id == Constants.NOTIFICATION_ID_RESIDENT } ?: false
    }
}
