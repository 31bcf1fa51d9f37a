/*
 * Keeps a foreground service running with an ongoing weather notification whose custom views are
 * filled from data read through FlutterDataChannel. onCreate requests a Flutter engine, sets up
 * notification channels, calls startForeground and schedules an engine check alarm.
 * startForeground calls getNotification, which returns a bare ongoing notification at once and
 * launches a job that builds the real content and posts it again under the same resident id.
 * createRemoteViews turns the fetched ForecastsBean into a small, big or not-authorized card, and
 * getPendingIntent gives each tappable area a MainActivity intent tagged with a function string.
 */
package com.weather.watch.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.weather.resources.R
import com.weather.watch.MainActivity
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.engine.FlutterEngineManager
import com.weather.watch.helper.FlutterAssetsHelper
import com.weather.watch.keepalive.alarmmanager.FlutterEngineAlarmReceiver
import com.weather.watch.notification.Constants
import com.weather.watch.notification.NotificationUtil
import com.weather.watch.utils.TargetSSupport
import kotlinx.coroutines.Job
import unnamed.CoroutineManager

/**
 * Service with no binding whose job is to keep the resident notification current; the notification
 * is rebuilt when the service is created and when a start command asks for a refresh.
 */
class PermanentService : Service() {
    companion object {
        private const val TAG = "PermanentService"
        const val NC_PERMANENT_SMALL = "nc_permanent_small"
        const val NC_PERMANENT_NOT_AUTH = "nc_permanent_not_auth"
        const val NC_PERMANENT_BIG = "nc_permanent_big"
        /**
         * Lives in the companion rather than on the service instance, so every caller of
         * getNotification shares this one handle to the most recent content-building job.
         */
        private var currentJob: Job? = null
        /**
         * Returns a notification built from a builder that holds only the small icon and the
         * ongoing flag when launch returns. Fuller content is written into the same builder inside
         * the launched job, and it reaches the shade only through that job's own notify call.
         */
        fun getNotification(context: Context): Notification {
            Log.d(TAG, "=== getNotification() called ===")
            Log.d(TAG, "Current time: ${System.currentTimeMillis()}")
            val mBuilder = NotificationCompat.Builder(
                context,
                "channel_id_permanent"
            ).setSmallIcon(R.mipmap.ic_nc_status_bar_small).setOngoing(true)
            // Coroutine cancellation is cooperative, so cancel only stops the old job at its next
            // suspension point. A job that has already completed is left alone and is simply
            // replaced below.
            if (currentJob != null && currentJob!!.isActive) {
                currentJob?.cancel()
            }
            // Any exception below is caught at the end of this block. In that case the
            // notification is left as it was.
            currentJob = CoroutineManager.launch {
                try {
                    // When there is no channel to Flutter, no weather read is attempted. The card
                    // then shows the same placeholder text as the no-data branch of
                    // createRemoteViews, always with the small layout and the small day-sun
                    // background.
                    val isChannelExists = FlutterDataChannel.instance.isChannelExists
                    Log.d(TAG, "=== Checking FlutterDataChannel status ===")
                    Log.d(TAG, "FlutterDataChannel.isChannelExists(): $isChannelExists")

                    if (!isChannelExists) {
                        Log.d(TAG, "FlutterDataChannel NOT EXISTS - showing placeholder data (--)")
                        val remoteViews = RemoteViews(context.packageName, R.layout.permanent_small)
                        remoteViews.setTextViewText(R.id.tv_nc_permanent_temp, "--")
                        remoteViews.setTextViewText(R.id.tv_nc_permanent_weather, "--")
                        remoteViews.setTextViewText(
                            R.id.tv_nc_permanent_city, context.getString(R.string.nc_permanent_no_data_desc)
                        )
                        remoteViews.setInt(
                            R.id.rl_nc_permanent_root,
                            "setBackgroundResource",
                            R.mipmap.bg_nc_permanent_day_sun_small
                        )
                        remoteViews.setViewVisibility(R.id.iv_nc_permanent_warning, View.GONE)
                        // The single placeholder view fills the legacy content, collapsed and
                        // expanded slots alike, so every Android version shows the same card.
                        mBuilder.setContent(remoteViews)
                        mBuilder.setCustomContentView(remoteViews)
                        mBuilder.setCustomBigContentView(remoteViews)
                        // Setting the click after the views are handed to the builder still takes
                        // effect, because the builder holds this same RemoteViews object and
                        // build() runs later. Request code 0 with the weather function matches the
                        // root intent set in createRemoteViews, so both resolve to one
                        // PendingIntent.
                        remoteViews.setOnClickPendingIntent(
                            R.id.rl_nc_permanent_root,
                            getPendingIntent(
                                context,
                                "nc_permanent_func_weather",
                                0
                            )
                        )
                        Log.d(TAG, "Placeholder notification content set")
                    } else {
                        Log.d(TAG, "FlutterDataChannel EXISTS - fetching real weather data")
                        // All five values are read once here and passed down, so createRemoteViews
                        // itself never calls FlutterDataChannel.
                        val flutterWeatherData =
                            FlutterDataChannel.instance.getFlutterWeatherData()
                        val temperatureUnit =
                            FlutterDataChannel.instance.getTemperatureUnit()
                        val locationAndCityAndIPAndBuyUser =
                            FlutterDataChannel.instance.getLocationAndCityAndIPAndBuyUser()
                        val lastOpenAppTime =
                            FlutterDataChannel.instance.getKeyOpenAppTime()
                        val newsCloudSwitch =
                            FlutterDataChannel.instance.getNewsCloudSwitch()
                        // A true value switches every slot to the not-authorized card, and the
                        // weather data just read is not used.
                        if (locationAndCityAndIPAndBuyUser) {
                            val notAuthCityRemoteViews = createRemoteViews(
                                context, NC_PERMANENT_NOT_AUTH, null
                            )
                            mBuilder.setContent(notAuthCityRemoteViews)
                            mBuilder.setCustomContentView(notAuthCityRemoteViews)
                            mBuilder.setCustomBigContentView(notAuthCityRemoteViews)
                        } else {
                            // Sunrise and sunset come from the first daily forecast, and the icon
                            // comes from the first current condition. Missing values become 0 and
                            // empty strings before they are passed to getBackgroundResource.
                            val sun = flutterWeatherData?.dailyForecasts?.dailyForecasts?.firstOrNull()?.sun
                            val current = flutterWeatherData?.currentConditions?.firstOrNull()
                            Log.d(
                                TAG,
                                "getNotification lastOpenAppTime = ${lastOpenAppTime} , newsCloudSwitch = $newsCloudSwitch , temperatureUnit = $temperatureUnit" + ",current =${current}"
                            )
                            // The layout depends on the Android version. S (API 31) and above get
                            // a small collapsed view plus a big expanded view. Below P (API 28)
                            // only the small view is set. P through R (API 28 to 30) show only the
                            // big view as the content.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // The first argument is true for the small card and false for the
                                // big one, so each size can get its own asset path.
                                val backgroundResourcePathSmall =
                                    (FlutterDataChannel.instance.getBackgroundResource(
                                        true,
                                        current?.weatherIcon ?: 0,
                                        sun?.rise ?: "",
                                        sun?.set ?: ""
                                    ))
                                val smallRemoteViews = createRemoteViews(
                                    context,
                                    NC_PERMANENT_SMALL,
                                    flutterWeatherData,
                                    temperatureUnit,
                                    backgroundResourcePathSmall,
                                    lastOpenAppTime,
                                    newsCloudSwitch
                                )
                                val backgroundResourcePathBig =
                                    (FlutterDataChannel.instance.getBackgroundResource(
                                        false,
                                        current?.weatherIcon ?: 0,
                                        sun?.rise ?: "",
                                        sun?.set ?: ""
                                    ))
                                val bigRemoteViews = createRemoteViews(
                                    context,
                                    NC_PERMANENT_BIG,
                                    flutterWeatherData,
                                    temperatureUnit,
                                    backgroundResourcePathBig,
                                    lastOpenAppTime,
                                    newsCloudSwitch
                                )
                                // setContent also receives the small view, so the legacy content
                                // slot matches the collapsed custom view.
                                mBuilder.setCustomContentView(smallRemoteViews)
                                mBuilder.setCustomBigContentView(bigRemoteViews)
                                mBuilder.setContent(smallRemoteViews)
                            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                val backgroundResourcePathSmall =
                                    (FlutterDataChannel.instance.getBackgroundResource(
                                        true,
                                        current?.weatherIcon ?: 0,
                                        sun?.rise ?: "",
                                        sun?.set ?: ""
                                    ))
                                val smallRemoteViews = createRemoteViews(
                                    context,
                                    NC_PERMANENT_SMALL,
                                    flutterWeatherData,
                                    temperatureUnit,
                                    backgroundResourcePathSmall,
                                    lastOpenAppTime,
                                    newsCloudSwitch
                                )
                                mBuilder.setContent(smallRemoteViews)
                            } else {
                                val backgroundResourcePathBig =
                                    (FlutterDataChannel.instance.getBackgroundResource(
                                        false,
                                        current?.weatherIcon ?: 0,
                                        sun?.rise ?: "",
                                        sun?.set ?: ""
                                    ))
                                val bigRemoteViews = createRemoteViews(
                                    context,
                                    NC_PERMANENT_BIG,
                                    flutterWeatherData,
                                    temperatureUnit,
                                    backgroundResourcePathBig,
                                    lastOpenAppTime,
                                    newsCloudSwitch
                                )
                                mBuilder.setContent(bigRemoteViews)
                            }
                        }
                    }
                    // Before O, ranking and heads-up behaviour come from the notification
                    // priority; from O on they come from the channel importance, so the priority
                    // is set only on old versions.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                    }
                    Log.d(TAG, "getNotification 准备更新通知")
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Cancelling and then notifying with the same id posts the card anew instead
                    // of updating the existing one in place.
                    notificationManager.cancel(Constants.NOTIFICATION_ID_RESIDENT)
                    notificationManager.notify(Constants.NOTIFICATION_ID_RESIDENT, mBuilder.build())
                } catch (e: Exception) {
                    Log.e(TAG, "Error updating notification", e)
                }
            }
            return mBuilder.build()
        }

        /**
         * Every tap target launches MainActivity with the same type and source extras; only the
         * function string differs. PendingIntent identity ignores extras, so each function needs
         * its own requestCode (this class uses 0 to 6). Reusing one code with FLAG_UPDATE_CURRENT
         * would overwrite the extras of the earlier intent.
         */
        fun getPendingIntent(context: Context, ncFunc: String, requestCode: Int): PendingIntent {
            val intent = Intent(context, MainActivity::class.java)
            // REORDER_TO_FRONT together with SINGLE_TOP brings an existing MainActivity forward
            // instead of stacking a new copy. When it is already on top, the extras arrive through
            // onNewIntent.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("key_notification_type", "notification_type_permanent")
            intent.putExtra("key_notification_source", "source_permanent")
            intent.putExtra("key_notification_function_type", ncFunc)
            return PendingIntent.getActivity(
                context, requestCode, intent,
                TargetSSupport.pendingIntentFlagMutable(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }

        /**
         * Builds one card from the type. NC_PERMANENT_NOT_AUTH returns early, and any type other
         * than NC_PERMANENT_SMALL uses the big layout. The defaults let the not-auth call pass
         * only the context, the type and null data.
         */
        fun createRemoteViews(
            context: Context,
            type: String,
            weatherData: ForecastsBean?,
            temperatureUnit: String = "",
            backgroundResourcePath: String = "",
            lastOpenAppTime: Long = 0,
            newsCloudSwitch: Boolean = false
        ): RemoteViews {
            Log.d(TAG, "createRemoteViews 常驻通知栏大小卡类型 = $type")
            // The not-authorized card ignores the weather data, the open time and the switches.
            // Its root opens MainActivity with the not_auth function under request code 5.
            if (type == NC_PERMANENT_NOT_AUTH) {
                val remoteViews = RemoteViews(
                    context.packageName, R.layout.not_auth_city
                )
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_subtitle, context.getString(R.string.nc_permanent_no_auth_subtitle)
                )
                remoteViews.setOnClickPendingIntent(
                    R.id.rl_nc_permanent_root,
                    getPendingIntent(
                        context, "nc_permanent_func_not_auth", 5
                    )
                )
                return remoteViews
            }
            val remoteViews = RemoteViews(
                context.packageName, if (type == NC_PERMANENT_SMALL) R.layout.permanent_small
                else R.layout.permanent_big
            )
            // A null or empty currentConditions list falls through to the placeholder branch.
            val weather = weatherData?.currentConditions?.firstOrNull()
            Log.d(TAG, "通知栏数据是否为空 = ${(weatherData?.alerts == null || weather == null)}")
            // Real data is shown only when alerts is non-null and a first current condition
            // exists. An empty alerts list still counts as data and just hides the warning icon.
            // Every other case, including null weatherData, takes the placeholder branch. The
            // temperature uses imperial when isTemperatureF is set and metric otherwise, and toInt
            // drops the fraction: 21.7 shows as 21 and -3.9 as -3.
            if (weatherData?.alerts != null && weather != null) {
                // When the chosen temperature value is null, the text is left empty.
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_temp,
                    if (weatherData.isTemperatureF) weather.temperature?.imperial?.value?.toInt()
                        ?.toString() else weather.temperature?.metric?.value?.toInt()?.toString()
                )
                // The unit label is the temperatureUnit string passed in; it does not depend on
                // which value was chosen above.
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_temp_unit, temperatureUnit
                )
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_weather, weather.weatherText ?: ""
                )
                // A null localized name sets the city text to null, which a TextView shows as
                // empty.
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_city, weatherData.geoPosition?.localizedName
                )
                // If no bitmap loads from the asset path, the background image view keeps whatever
                // the layout defines. Unlike the placeholder branch, this branch sets an image
                // view bitmap and leaves the root's background resource alone.
                val bitmap = FlutterAssetsHelper.loadBitmapFromAsset(
                    context, backgroundResourcePath
                )
                bitmap?.let { remoteViews.setImageViewBitmap(R.id.iv_nc_permanent_bg, it) }
                if (weatherData.alerts.size > 0) {
                    remoteViews.setViewVisibility(R.id.iv_nc_permanent_warning, View.VISIBLE)
                } else {
                    remoteViews.setViewVisibility(R.id.iv_nc_permanent_warning, View.GONE)
                }
            } else {
                // These placeholder values mirror those set in getNotification when no Flutter
                // channel exists, but here the day-sun background matches the card size.
                remoteViews.setTextViewText(R.id.tv_nc_permanent_temp, "--")
                remoteViews.setTextViewText(R.id.tv_nc_permanent_weather, "--")
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_city, context.getString(R.string.nc_permanent_no_data_desc)
                )
                remoteViews.setInt(
                    R.id.rl_nc_permanent_root,
                    "setBackgroundResource",
                    if (type == NC_PERMANENT_SMALL) R.mipmap.bg_nc_permanent_day_sun_small
                    else R.mipmap.bg_nc_permanent_day_sun_big
                )
                remoteViews.setViewVisibility(R.id.iv_nc_permanent_warning, View.GONE)
            }
            Log.d(TAG, "加载通知栏数据 更新时间= ${(System.currentTimeMillis() - lastOpenAppTime > 3 * 3600000)} ")
            // 3 * 3600000 ms is three hours. For example, a last open 4 hours ago gives a
            // difference of 14,400,000, which is greater than 10,800,000, so the red dot shows.
            // With the default lastOpenAppTime of 0 the difference is the current epoch time, so
            // callers that pass no time always see the dot.
            if (System.currentTimeMillis() - lastOpenAppTime > 3 * 3600000) {
                remoteViews.setViewVisibility(R.id.iv_nc_permanent_refresh_red_point, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.iv_nc_permanent_refresh_red_point, View.GONE)
            }
            // Request code 0 is shared with the placeholder root click in getNotification. Both
            // carry the weather function, so they resolve to one PendingIntent.
            remoteViews.setOnClickPendingIntent(
                R.id.rl_nc_permanent_root,
                getPendingIntent(
                    context, "nc_permanent_func_weather", 0
                )
            )

            // Only the big card gets the hourly, daily, air, news and warning tap targets, with
            // request codes 1, 2, 3, 4 and 6. The small card carries only the root's weather
            // intent.
            if (type == NC_PERMANENT_BIG) {
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_hourly, context.getText(R.string.nc_permanent_hourly)
                )
                remoteViews.setOnClickPendingIntent(
                    R.id.tv_nc_permanent_hourly,
                    getPendingIntent(
                        context, "nc_permanent_func_hourly", 1
                    )
                )
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_daily, context.getText(R.string.nc_permanent_daily)
                )
                remoteViews.setOnClickPendingIntent(
                    R.id.tv_nc_permanent_daily,
                    getPendingIntent(
                        context, "nc_permanent_func_daily", 2
                    )
                )
                remoteViews.setTextViewText(
                    R.id.tv_nc_permanent_air, context.getText(R.string.nc_permanent_air)
                )
                remoteViews.setOnClickPendingIntent(
                    R.id.tv_nc_permanent_air,
                    getPendingIntent(context, "nc_permanent_func_air", 3)
                )
                // When the switch is off, the news entry is hidden and no news intent is attached.
                if (newsCloudSwitch) {
                    remoteViews.setViewVisibility(R.id.tv_nc_permanent_news, View.VISIBLE)
                    remoteViews.setTextViewText(
                        R.id.tv_nc_permanent_news, context.getString(R.string.nc_permanent_news)
                    )
                    remoteViews.setOnClickPendingIntent(
                        R.id.tv_nc_permanent_news,
                        getPendingIntent(context, "nc_permanent_func_news", 4)
                    )
                } else {
                    remoteViews.setViewVisibility(R.id.tv_nc_permanent_news, View.GONE)
                }
                remoteViews.setOnClickPendingIntent(
                    R.id.iv_nc_permanent_warning,
                    getPendingIntent(context, "nc_permanent_func_warning", 6)
                )

            }
            Log.d(TAG, "getNotification remoteViews返回")
            return remoteViews
        }
    }

    /**
     * Notification handed to startForeground. It stays null until the first startForeground call,
     * and while it is null onStartCommand rebuilds it.
     */
    private var mNotification: Notification? = null

    /**
     * The Flutter engine is requested before the notification is built. Channels are set up before
     * anything is posted. The engine check alarm is scheduled last, after the service is already
     * in the foreground.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "=== PermanentService.onCreate() started ===")
        Log.d(TAG, "Service instance: ${this.hashCode()}")
        
        // Create Flutter engine early via manager
        Log.d(TAG, "Creating Flutter engine via FlutterEngineManager...")
        FlutterEngineManager.getOrCreateEngine(this)
        
        // On Android O and later a notification is shown only if its channel exists, so channel
        // setup runs before startForeground posts to channel_id_permanent.
        NotificationUtil.initNotificationChannels(this)
        startForeground()
        // Schedule the alarm that checks the engine
        FlutterEngineAlarmReceiver.scheduleEngineCheck(this)
        Log.d(TAG, "=== PermanentService.onCreate() completed ===")
    }

    /**
     * Builds the notification, clears any earlier one under the resident id, promotes the service
     * to the foreground with it, and then posts it again through NotificationManager.
     */
    private fun startForeground() {
        mNotification = getNotification(this)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(Constants.NOTIFICATION_ID_RESIDENT)
        // From API 34 the foreground service type must be passed, and startForeground can throw
        // when that type is not allowed. The error is only logged, and execution continues to the
        // notify call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                ServiceCompat.startForeground(
                    this, Constants.NOTIFICATION_ID_RESIDENT, mNotification!!,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                )
            } catch (e: Exception) {
                Log.e(TAG, "startForeground error", e)
            }
        } else {
            startForeground(Constants.NOTIFICATION_ID_RESIDENT, mNotification)
        }
        // This reposts the placeholder notification under id 100 before the coroutine started in
        // getNotification() can run on the main thread and repost with full content. The
        // cancellation of the older job means only the newest build posts.
        notificationManager?.notify(Constants.NOTIFICATION_ID_RESIDENT, mNotification)
    }

    /**
     * A missing extra, or the null intent that a sticky restart can deliver, defaults the type to
     * 1. The notification is rebuilt only on the first start or when the refresh type is
     * requested; any other start leaves the current one in place.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationType =
            intent?.getIntExtra(Constants.PERMANENT_SERVICE_KEY_TYPE, 1) ?: 1
        if (mNotification == null || notificationType == Constants.TYPE_VIEW_REFRESH) {
            startForeground()
        }
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate
        // runs again and rebuilds everything.
        return START_STICKY
    }

    /**
     * Returning null means no client can bind; the service is only ever started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Only the superclass teardown runs here. The engine check alarm and the companion's
     * currentJob are left as they are.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
