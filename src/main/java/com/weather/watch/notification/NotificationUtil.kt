/*
 * Posts urgent weather and news notifications built from custom RemoteViews, and creates the two
 * notification channels they use. showNotification cancels any earlier job and queued repeat
 * callbacks, then launches a coroutine through CoroutineManager. That coroutine picks a layout
 * type and a notification id from nFunc, reads switches and data from FlutterDataChannel, and
 * calls createAndShowNotification. That method builds content, big and heads-up views through
 * NotificationFactory, attaches a full-screen PendingIntent, and posts the result on the urgent
 * channel. On Android O and later, initNotificationChannels has to run before posting, because the
 * builder names the urgent channel id.
 */
package com.weather.watch.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.bean.NewsBean
import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.notification.view.BaseNotification
import com.weather.watch.notification.view.NotificationFactory
import com.weather.watch.utils.AppUtil
import com.weather.watch.utils.TargetSSupport
import kotlinx.coroutines.Job
import kotlin.random.Random
import unnamed.CoroutineManager

/**
 * A singleton, so currentJob, repeatRunnables and count are shared by every caller in the process.
 */
object NotificationUtil {
    private const val CHANNEL_ID_URGENT = "channel_id_urgent"
    private const val CHANNEL_NAME_URGENT = "Notice"
    private const val CHANNEL_ID_PERMANENT = "channel_id_permanent"
    private const val CHANNEL_NAME_PERMANENT = "Tools"

    const val TAG = "NotificationUtil"

    /**
     * Shared counter appended to the content title; it goes up by one each time
     * createAndShowNotification reaches the builder, whether or not the notification is posted.
     */
    var count = 1

    // 添加成员变量来跟踪当前的协程任务
    private var currentJob: Job? = null

    // 存储所有重复显示通知的任务
    private val repeatRunnables: MutableList<Runnable> = mutableListOf()

    // 用于延迟执行的Handler
    private val repeatHandler = Handler(Looper.getMainLooper())

    /**
     * Entry point for one urgent notification. Calling it again before the previous coroutine
     * finishes cancels that coroutine, so only the latest request is shown.
     */
    fun showNotification(
        context: Context,
        source: String,
        nFunc: String,
        isBuyUser: Boolean,
        repeatTimes: Int = 1
    ) {
        Log.d(
            TAG,
            "source:$source nFunc=$nFunc isBuyUser=$isBuyUser repeatTimes=$repeatTimes\n"
        )

        // 取消之前可能正在执行的协程任务
        currentJob?.let { job ->
            if (job.isActive) {
                // Only an active job is cancelled; a finished or already cancelled job is left
                // alone.
                job.cancel()
            }
        }

        // 取消之前的所有重复通知任务
        cancelRepeatNotifications()

        // The job is kept so that the next showNotification call or
        // cancelCurrentRepeatNotifications can cancel it.
        currentJob = CoroutineManager.launch {
            val type: String
            // Inclusive range P..R, covering API levels 28 to 30. For example, a paying user on
            // API 29 gets the big layout type, and the same user on API 31 gets the small one.
            val isApi28To30 = Build.VERSION.SDK_INT in Build.VERSION_CODES.P..Build.VERSION_CODES.R
            val isBigContent = isBuyUser && isApi28To30
            if (isBigContent) {
                type = "notification_type_urgent_big"
            } else {
                type = "notification_type_urgent_small"
            }

            // Each known nFunc maps to a fixed id, so a newer notification of the same kind
            // replaces the older one. Any unrecognised value shares NOTIFY_ID_OTHER_NOTIFY.
            val notificationId = when (nFunc) {
                "nc_urgent_func_weather_m" -> Constants.NOTIFY_ID_WEATHER_M
                "nc_urgent_func_weather_a" -> Constants.NOTIFY_ID_WEATHER_A
                "nc_urgent_func_weather_n" -> Constants.NOTIFY_ID_WEATHER_N
                "nc_urgent_func_news" -> {
                    // When the fold switch is on, news reuses one id and each news notification
                    // replaces the last.
                    if (FlutterDataChannel.getInstance().getNewsCloudSwitchFold()) {
                        Constants.NOTIFY_ID_NEWS
                    } else {
                        // nextInt(101) returns 0 to 100, so the id is NOTIFY_ID_NEWS plus 100 to
                        // 200. A draw of 37 gives NOTIFY_ID_NEWS + 137. Different ids let several
                        // news notifications stay visible at once, but two equal draws still
                        // replace each other.
                        Random.nextInt(101) + 100 + Constants.NOTIFY_ID_NEWS
                    }
                }

                "nc_urgent_func_temp_diff" -> Constants.NOTIFY_ID_TEMP_DIFF
                "nc_urgent_func_temp_diff_day_night" -> Constants.NOTIFY_ID_TEMP_DIFF_DAY_NIGHT
                "nc_urgent_func_air_quality" -> Constants.NOTIFY_ID_AIR_QUALITY
                "nc_urgent_func_uv_light" -> Constants.NOTIFY_ID_UV_LIGHT
                "nc_urgent_func_visibility" -> Constants.NOTIFY_ID_VISIBILITY
                "nc_urgent_func_humidity" -> Constants.NOTIFY_ID_HUMIDITY
                "nc_urgent_func_rain_snow" -> Constants.NOTIFY_ID_RAIN_SNOW
                "nc_urgent_func_outdoor_sport" -> Constants.NOTIFY_ID_OUTDOOR_SPORT
                "nc_urgent_func_indoor_sport" -> Constants.NOTIFY_ID_INDOOR_SPORT
                "nc_urgent_func_fishing" -> Constants.NOTIFY_ID_FISHING
                "nc_urgent_func_car_wash" -> Constants.NOTIFY_ID_CAR_WASH
                "nc_urgent_func_location_service" -> Constants.NOTIFY_ID_LOCATION_SERVICE
                "nc_urgent_func_warning_weather" -> Constants.NOTIFY_ID_WARNING_WEATHER
                "nc_today_high_temp_weather" -> Constants.NOTIFY_ID_TODAY_HIGH_TEMP_WEATHER
                "nc_tom_high_temp_weather" -> Constants.NOTIFY_ID_TOM_HIGH_TEMP_WEATHER
                "nc_today_low_temp_weather" -> Constants.NOTIFY_ID_TODAY_LOW_TEMP_WEATHER
                "nc_tom_low_temp_weather" -> Constants.NOTIFY_ID_TOM_LOW_TEMP_WEATHER
                else -> Constants.NOTIFY_ID_OTHER_NOTIFY
            }

            // These four values are read once, inside the coroutine, and passed down, so all three
            // views are built from the same snapshot.
            val popCloseSwitch = FlutterDataChannel.getInstance().getPopCloseSwitch()
            val newsBean = FlutterDataChannel.getInstance().getFlutterNewsData()
            val forecastsBean = FlutterDataChannel.getInstance().getFlutterWeatherData()
            val isFullScreenIntent = FlutterDataChannel.getInstance().isFullScreenIntent()

            Log.d(TAG, "显示通知 第1次")
            createAndShowNotification(
                context,
                source,
                type,
                nFunc,
                notificationId,
                popCloseSwitch,
                isBuyUser,
                newsBean,
                forecastsBean,
                isFullScreenIntent,
                true
            )
        }
    }

    /**
     * 取消所有重复通知的显示
     */
    private fun cancelRepeatNotifications() {
        // Removes every queued callback from the main-looper handler, then empties the list so the
        // same runnables are not removed twice.
        Log.d(TAG, "取消重复通知显示，共${repeatRunnables.size}个待执行任务")
        repeatRunnables.forEach { runnable ->
            repeatHandler.removeCallbacks(runnable)
        }
        repeatRunnables.clear()
    }

    /**
     * Public way to stop both the queued repeats and the running coroutine. Unlike
     * showNotification, it starts nothing new afterwards.
     */
    fun cancelCurrentRepeatNotifications() {
        Log.d(TAG, "外部调用取消重复通知显示")
        cancelRepeatNotifications()
        currentJob?.let { job ->
            if (job.isActive) {
                job.cancel()
                Log.d(TAG, "取消当前通知协程任务")
            }
        }
    }


    /**
     * Both channels are created with the settings in createChannel. Creating a channel with an id
     * that already exists does not reset what the user changed.
     */
    fun initNotificationChannels(context: Context) {
        createChannel(
            context = context,
            channelId = CHANNEL_ID_URGENT,
            channelName = CHANNEL_NAME_URGENT,
            importance = NotificationManager.IMPORTANCE_HIGH
        )
        createChannel(
            context = context,
            channelId = CHANNEL_ID_PERMANENT,
            channelName = CHANNEL_NAME_PERMANENT,
            importance = NotificationManager.IMPORTANCE_DEFAULT
        )
    }

    private fun createChannel(
        context: Context,
        channelId: String,
        channelName: String,
        importance: Int
    ) {
        // Notification channels exist only from Android O, so older versions skip this and rely on
        // the builder's priority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, channelName, importance)
        // Null sound, no lights and no vibration make both channels silent, whatever their
        // importance.
        channel.setSound(null, null)
        channel.enableLights(false)
        channel.setShowBadge(true)
        channel.enableVibration(false)
        channel.setVibrationPattern(LongArray(0))
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Builds the three custom views, chooses the full-screen target, and posts the notification.
     */
    private suspend fun createAndShowNotification(
        context: Context,
        source: String,
        type: String,
        nFunc: String,
        notificationId: Int,
        popCloseSwitch: Boolean,
        isBuyUser: Boolean,
        newsBean: NewsBean?,
        forecastsBean: ForecastsBean?,
        isFullScreenIntent: Boolean,
        isNeedRefreshRemoteView: Boolean = true
    ) {
        //需要实现刷新的控件
        var contentNotification: BaseNotification? = null
        var bigNotification: BaseNotification? = null
        var headUpNotification: BaseNotification? = null
        var defaultRemoteViews: RemoteViews? = null
        var bigRemoteViews: RemoteViews? = null
        var headUpRemoteViews: RemoteViews? = null
        if (isNeedRefreshRemoteView) {
            // Called once before the three views are created, so all three are built after the
            // same reset.
            BaseNotification.clearRandom()
            contentNotification = NotificationFactory.createNotificationView(
                context,
                source,
                type,
                nFunc,
                notificationId,
                NotificationFactory.VIEW_TYPE_CONTENT,
                popCloseSwitch,
                isBuyUser,
                newsBean,
                forecastsBean
            )
            bigNotification = NotificationFactory.createNotificationView(
                context,
                source,
                type,
                nFunc,
                notificationId,
                NotificationFactory.VIEW_TYPE_BIG,
                popCloseSwitch,
                isBuyUser,
                newsBean,
                forecastsBean
            )
            headUpNotification = NotificationFactory.createNotificationView(
                context,
                source,
                type,
                nFunc,
                notificationId,
                NotificationFactory.VIEW_TYPE_HEADS_UP,
                popCloseSwitch,
                isBuyUser,
                newsBean,
                forecastsBean
            )
            // Each view is first inflated for the user's tier and then filled with data. bindData
            // has to follow getRemoteView, since it writes into the RemoteViews that getRemoteView
            // just returned.
            defaultRemoteViews = contentNotification.getRemoteView(isBuyUser)
            contentNotification.bindData(defaultRemoteViews)
            bigRemoteViews = bigNotification.getRemoteView(isBuyUser)
            bigNotification.bindData(bigRemoteViews)
            headUpRemoteViews = headUpNotification.getRemoteView(isBuyUser)
            headUpNotification.bindData(headUpRemoteViews)
        }

        val remoteViewText = defaultRemoteViews!!
        val bigContentView = bigRemoteViews!!
        val headUpContentView = headUpRemoteViews!!


        // The builder targets the urgent channel, and its high priority governs behaviour below
        // Android O, where channels do not exist.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID_URGENT)
            .setSmallIcon(com.weather.resources.R.mipmap.ic_nc_status_bar_small)
            .setContentTitle("Urgent Title ${count++}")
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setGroupSummary(false)
            .setGroup("Group")
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // A safe cast, so a missing manager skips cancel and notify instead of throwing.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        // Only the morning and night weather kinds can open the full-screen weather screen. With
        // isFullScreenIntent true, nc_urgent_func_weather_a still takes the transparent-activity
        // branch.
        val isCompleteVisibleWeather =
            isFullScreenIntent && (nFunc == "nc_urgent_func_weather_m" || nFunc == "nc_urgent_func_weather_n")

        if (isCompleteVisibleWeather) {
            Log.d(TAG, "isFullScreenIntent: $isFullScreenIntent")

            //提前清理下通知
            notificationManager?.cancel(notificationId)

            //说明是全屏的天气通知，跳转全屏界面显示
            val fullScreenIntent =
                Intent(context, FullScreenWeatherActivity::class.java).apply {
                    flags =
                        (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("key_notification_type", "notification_type_urgent_big")
                    putExtra("key_notification_source", source)
                    putExtra("key_notification_function_type", nFunc)
                }
            // The request code is the notification id, and FLAG_UPDATE_CURRENT lets a
            // PendingIntent with the same id reuse the match and take these new extras.
            val appActivityPendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    context,
                    notificationId,
                    fullScreenIntent,
                    TargetSSupport.pendingIntentFlagMutable(PendingIntent.FLAG_UPDATE_CURRENT)
                )
            builder.setFullScreenIntent(appActivityPendingIntent, true)


        } else {
            val transparentIntent =
                Intent(context, TransparentNotificationActivity::class.java).apply {
                    flags =
                        (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    putExtra("key_notification_type", "notification_type_urgent_big")
                    putExtra("key_notification_source", source)
                    putExtra("key_notification_function_type", nFunc)
                }
            val transparentPendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    context,
                    notificationId,
                    transparentIntent,
                    TargetSSupport.pendingIntentFlagImmutable(PendingIntent.FLAG_UPDATE_CURRENT)
                )
            // Every other notification also gets a full-screen intent, but it targets
            // TransparentNotificationActivity with an immutable PendingIntent.
            builder.setFullScreenIntent(transparentPendingIntent, true)
        }


        //head up
        builder.setCustomHeadsUpContentView(headUpContentView)
        //大视图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || isBuyUser) {
            // The custom big view is set on Android S and later, or for paying users. A non-paying
            // user below S gets only the standard and heads-up views.
            builder.setCustomBigContentView(bigContentView)
        }
        //标准视图
        builder.setCustomContentView(remoteViewText)

        try {
            // Building and the three callbacks run before posting, so each view can react to the
            // finished Notification and its id.
            val finalNotification = builder.build()
            //创建回调
            contentNotification!!.onNotificationCreate(
                finalNotification,
                notificationId,
                remoteViewText
            )
            bigNotification!!.onNotificationCreate(
                finalNotification,
                notificationId,
                bigContentView
            )
            headUpNotification!!.onNotificationCreate(
                finalNotification,
                notificationId,
                headUpContentView
            )

            //检查是否为默认包名
            val isDefaultPackage = AppUtil.checkDefaultPackage(context)
            // The notification is posted only when AppUtil.checkDefaultPackage returns true;
            // otherwise it is built and its callbacks run, but nothing is shown.
            if (isDefaultPackage) {
                notificationManager?.notify(notificationId, finalNotification)
            }

        } catch (e: Exception) {
            // Any exception from building, the callbacks or notify is logged and swallowed, so a
            // failed notification does not cancel the calling coroutine.
            Log.d(TAG, "realShowNotification error: ${e.message}")
        }
    }
}
