/*
 * Shows a full-screen weather card opened from a notification intent, fills it with forecast data
 * from FlutterDataChannel, and sends taps back into MainActivity. onCreate stores three string
 * extras in fields, makes the window full screen, inflates the layout, starts a main-thread
 * coroutine that binds the data, and sets the click listeners without waiting for that data. The
 * function-type extra decides which daily forecast is read, day or night styling, the title, and
 * the notify id passed on to MainActivity. If the data is null or binding throws, placeholder text
 * is shown instead, and the alert row is filled on every path. Each tap that opens MainActivity
 * also finishes this activity.
 */
package com.weather.watch.notification

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weather.resources.R
import com.weather.watch.MainActivity
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.utils.WeatherUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 全屏天气展示界面
 */
class FullScreenWeatherActivity : Activity() {

    companion object {
        private const val TAG = "FullScreenWeatherActivity"
    }

    /**
     * Set once in onCreate from the launch intent and null when the extra is absent. Null and
     * unknown values fall through to the "today" and day-mode branches everywhere this field is
     * read.
     */
    private var notificationFunc: String? = null
    /**
     * This and notificationType are never read here except to forward them unchanged to
     * MainActivity.
     */
    private var source: String? = null
    private var notificationType: String? = null

    private val autoDismissRunnable = Runnable {
        finish()
    }

    /**
     * setContentView must run before setupWeatherDisplay and setupClickListeners, because both
     * look up views by id. Their safe calls would silently skip every view if the layout were not
     * inflated yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "FullScreenWeatherActivity created")
        
        // 设置全屏
        setupFullScreen()
        
        // 获取通知参数
        notificationFunc = intent.getStringExtra("key_notification_function_type")
        // Each getStringExtra returns null for a missing key, so all three fields can be null.
        source = intent.getStringExtra("key_notification_source")
        notificationType = intent.getStringExtra("key_notification_type")

        Log.d(TAG, "notificationFunc: $notificationFunc, source: $source, notificationType: $notificationType")

        // 设置天气卡片内容
        setContentView(R.layout.fullscreen_weather)
        
        // 设置天气数据
        setupWeatherDisplay()
        
        // 设置点击事件
        setupClickListeners()
    }

    /**
     * Widens the window to match its parent in both dimensions before adding FLAG_FULLSCREEN. The
     * bar handling below depends on the API level.
     */
    private fun setupFullScreen() {
        // 设置窗口尺寸
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.attributes = layoutParams

        // 设置全屏标志
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // 设置状态栏和导航栏的显示方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 (R), the content is laid out behind the system bars instead of being
            // inset by them.
            window.setDecorFitsSystemWindows(false)
        } else {
            // Before API 30, the status and navigation bars are hidden with the legacy visibility
            // flags. IMMERSIVE_STICKY makes them come back only briefly after a swipe.
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * Launching on Dispatchers.Main lets bindWeatherData call the suspending channel methods while
     * every view update stays on the UI thread.
     */
    private fun setupWeatherDisplay() {
        Log.d(TAG, "Setting up weather display for function: $notificationFunc")

        // 使用协程异步获取天气数据
        CoroutineScope(Dispatchers.Main).launch {
            bindWeatherData()
        }
    }

    /**
     * Any exception from the two channel calls or from binding goes to the catch, which shows
     * placeholders. Views bound before the throw keep whatever they were already given.
     */
    private suspend fun bindWeatherData() {
        try {
            val weatherBean: ForecastsBean? = FlutterDataChannel.instance.getFlutterWeatherData()
            val temperatureUnit: String? = FlutterDataChannel.instance.getTemperatureUnit()

            if (weatherBean != null) {
                Log.d(TAG, "Weather bean received: $weatherBean")

            // currentCondition, and todayForecast below, are only written to the log. The card
            // itself is built from dailyForecast.
            val currentCondition = weatherBean.currentConditions?.firstOrNull()
            val geoPosition = weatherBean.geoPosition
            val dailyForecasts = weatherBean.dailyForecasts
            
            // 获取对应的日预报数据
            val dailyForecast = when {
                // The "_n" function reads index 1 (tomorrow) and "_m" reads index 0. If the list
                // holds a single day, getOrNull gives null for "_n", so the fields below fall back
                // to 0 or the unknown string.
                notificationFunc == "nc_urgent_func_weather_n" -> {
                    // 明天天气
                    dailyForecasts?.dailyForecasts?.getOrNull(1)
                }
                notificationFunc == "nc_urgent_func_weather_m" -> {
                    // 今天天气
                    dailyForecasts?.dailyForecasts?.getOrNull(0)
                }
                else -> dailyForecasts?.dailyForecasts?.firstOrNull()
            }

            val todayForecast = dailyForecasts?.dailyForecasts?.firstOrNull()
            val airQuality = weatherBean.airQuality

            Log.d(TAG, "Current conditions: $currentCondition")
            Log.d(TAG, "Daily forecasts: $dailyForecasts")
            Log.d(TAG, "Daily forecast first: $todayForecast")
            Log.d(TAG, "Air quality: $airQuality")

            // 绑定数据到 UI
            findViewById<TextView>(R.id.tv_fullscreen_weather_city)?.apply {
                text = geoPosition?.localizedName ?: getString(R.string.fullscreen_unknown)
            }

            // 计算当前温度（最高温度和最低温度的平均值）
            findViewById<TextView>(R.id.tv_fullscreen_weather_temp)?.apply {
                // Values are truncated with toInt before converting. With °F, max 25.7 and min
                // 14.2 give 25*9/5+32 = 77 and 14*9/5+32 = 57, displayed as (77+57)/2 = 67. Any
                // other unit string, including null, shows (25+14)/2 = 19. A missing value counts
                // as 0, which is 32 in °F.
                val maxTemp = dailyForecast?.temperature?.maximum?.value
                val minTemp = dailyForecast?.temperature?.minimum?.value

                val displayMaxTemp = if (temperatureUnit == "°F") {
                    ((maxTemp?.toInt() ?: 0) * 9 / 5 + 32)
                } else {
                    (maxTemp?.toInt() ?: 0)
                }
                val displayMinTemp = if (temperatureUnit == "°F") {
                    ((minTemp?.toInt() ?: 0) * 9 / 5 + 32)
                } else {
                    (minTemp?.toInt() ?: 0)
                }

                val currentTemp = (displayMaxTemp + displayMinTemp) / 2
                text = currentTemp.toString()
            }

            findViewById<TextView>(R.id.tv_fullscreen_weather_temp_unit)?.apply {
                text = temperatureUnit
            }

            // 根据 notificationFunc 设置天气卡片背景和文字颜色
            findViewById<LinearLayout>(R.id.ll_weather_card)?.apply {
                // Every function value except "_n" counts as day mode, including null.
                val isDayMode = notificationFunc != "nc_urgent_func_weather_n"
                setBackgroundResource(
                    if (isDayMode) R.drawable.fullscreen_weather_card_day_bg
                    else R.drawable.fullscreen_weather_card_night_bg
                )

                // 动态设置文字颜色
                val textColor = if (isDayMode) Color.parseColor("#FF333333") else Color.parseColor("#FFFFFFFF")
                // The explicit activity receiver is needed because, inside LinearLayout.apply, a
                // bare findViewById would search only the card's own subtree.
                this@FullScreenWeatherActivity.findViewById<TextView>(R.id.tv_fullscreen_weather_title)?.setTextColor(textColor)
                this@FullScreenWeatherActivity.findViewById<TextView>(R.id.tv_fullscreen_weather_city)?.setTextColor(textColor)
                this@FullScreenWeatherActivity.findViewById<TextView>(R.id.tv_fullscreen_weather_temp)?.setTextColor(textColor)
                this@FullScreenWeatherActivity.findViewById<TextView>(R.id.tv_fullscreen_weather_temp_unit)?.setTextColor(textColor)
                this@FullScreenWeatherActivity.findViewById<TextView>(R.id.tv_fullscreen_weather_desc)?.setTextColor(textColor)
                // 动态设置城市图标
                this@FullScreenWeatherActivity.findViewById<ImageView>(R.id.iv_fullscreen_weather_city_icon)?.setImageResource(
                    if (isDayMode) R.mipmap.location_day else R.mipmap.location_night
                )
                    
                Log.d(TAG, "Set card background: notificationFunc=$notificationFunc, isDay=$isDayMode")
            }

            findViewById<TextView>(R.id.tv_fullscreen_weather_desc)?.apply {
                text = dailyForecast?.day?.iconPhrase ?: getString(R.string.fullscreen_unknown)
            }

            findViewById<TextView>(R.id.tv_fullscreen_weather_wind)?.apply {
                val windSpeed = dailyForecast?.day?.wind?.speed?.value ?: 0.0
                // A missing wind speed is passed as 0.0. getWpName turns the number into the shown
                // label.
                text = FlutterDataChannel.instance.getWpName(windSpeed)
            }

            // 计算降水
            findViewById<TextView>(R.id.tv_fullscreen_weather_rain)?.apply {
                // The probability is printed as stored, with a percent sign added, so 40 shows as
                // "40%" and a missing value as "0%".
                val input: String = dailyForecast?.day?.rainProbability?.toString() ?: "0"
                text = "$input%"
            }

            // 显示空气质量指数
            findViewById<TextView>(R.id.tv_fullscreen_weather_air)?.apply {
                // A missing air-quality object or aqi shows "0", not a placeholder.
                val aqi = airQuality?.aqi ?: 0
                text = "$aqi"
            }

            // 设置天气图标
            findViewById<ImageView>(R.id.iv_fullscreen_weather_icon)?.apply {
                // Icon code 1 is used when the day icon is absent. WeatherUtils maps the code to a
                // drawable.
                val iconCode = dailyForecast?.day?.icon ?: 1
                setImageResource(WeatherUtils.getStyleSkyConIconResId(iconCode))
            }

            // 设置预警信息
            setupWeatherAlert(weatherBean)

            // 动态设置标题
            findViewById<TextView>(R.id.tv_fullscreen_weather_title)?.apply {
                    // The title follows the same mapping as the forecast choice, so null or
                    // unknown functions are titled as today's weather.
                    text = when (notificationFunc) {
                        "nc_urgent_func_weather_m" -> getString(R.string.fullscreen_today_weather)
                        "nc_urgent_func_weather_n" -> getString(R.string.fullscreen_tomorrow_weather)
                        else -> getString(R.string.fullscreen_today_weather)
                    }
                }

                Log.d(TAG, "Weather data bound successfully")
            } else {
                Log.w(TAG, "Weather data is null")
                // Runs when the channel returns no bean and no exception is thrown.
                setDefaultWeatherData()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error binding weather data: ${e.message}")
            // The defaults overwrite only city, temperature, description, wind, rain and air. The
            // unit, icon, title and colours keep any values set before the failure.
            setDefaultWeatherData()
        }
    }
    
    /**
     * The row is made visible in all three branches. Only its icon and text differ, depending on
     * whether the alert list has entries.
     */
    private fun setupWeatherAlert(weatherBean: ForecastsBean?) {
        val alertIcon = findViewById<ImageView>(R.id.iv_fullscreen_weather_alert_icon)
        val alertText = findViewById<TextView>(R.id.tv_fullscreen_weather_alert)
        val alertLayout = findViewById<LinearLayout>(R.id.ll_weather_alert)

        try {
            val alerts = weatherBean?.alerts
            if (alerts != null && alerts.isNotEmpty()) {
                // 有预警信息 - 显示预警图标
                alertIcon?.setImageResource(R.mipmap.ic_warning)

                // 显示第一条预警的描述，没有时显示默认文字
                val firstAlert = alerts.firstOrNull()
                // Only the first alert is shown. If it has no localized description, a generic
                // "alert active" string is used.
                alertText?.text =
                    firstAlert?.description?.localized ?: getString(R.string.fullscreen_severe_weather_alert_active)
                alertLayout?.visibility = View.VISIBLE
            } else {
                // 无预警信息 - 显示无预警状态
                alertIcon?.setImageResource(R.mipmap.full_notfication)
                alertText?.text = getString(R.string.fullscreen_no_recent_severe_weather_alerts)
                alertLayout?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // If anything throws, the row falls back to the same no-alert state used for an empty
            // list.
            Log.e(TAG, "Error setting up weather alert: ${e.message}")
            // 出错时显示无预警状态
            alertIcon?.setImageResource(R.mipmap.full_notfication)
            alertText?.text = getString(R.string.fullscreen_no_recent_severe_weather_alerts)
            alertLayout?.visibility = View.VISIBLE
        }
    }
    
    /**
     * Fills text fields with dashes or "unavailable" strings and then calls setupWeatherAlert with
     * null, which forces the no-alert state.
     */
    private fun setDefaultWeatherData() {
        findViewById<TextView>(R.id.tv_fullscreen_weather_city)?.text = getString(R.string.fullscreen_unknown_location)
        findViewById<TextView>(R.id.tv_fullscreen_weather_temp)?.text = "--"
        findViewById<TextView>(R.id.tv_fullscreen_weather_desc)?.text = getString(R.string.fullscreen_weather_unavailable)
        // The wind placeholder always shows mph, whatever the temperature unit is.
        findViewById<TextView>(R.id.tv_fullscreen_weather_wind)?.text = "-- mph"
        findViewById<TextView>(R.id.tv_fullscreen_weather_rain)?.text = "--%"
        findViewById<TextView>(R.id.tv_fullscreen_weather_air)?.text = "--"

        setupWeatherAlert(null)
    }

    /**
     * The details button and the card both call openMainApp. The alert row calls
     * openMainAppWithAlert, and the close button only finishes.
     */
    private fun setupClickListeners() {
        // 跳转到APP按钮
        findViewById<View>(R.id.btn_fullscreen_weather_details)?.setOnClickListener {
            openMainApp()
        }

        // 关闭按钮
        findViewById<View>(R.id.ll_close_button)?.setOnClickListener {
            finish()
        }

        // 天气卡片整体点击 - 跳转到APP
        findViewById<View>(R.id.ll_weather_card)?.setOnClickListener {
            Log.d(TAG, "Weather card clicked")
            openMainApp()
        }

        // 预警栏点击 - 跳转到APP并显示预警
        findViewById<View>(R.id.ll_weather_alert)?.setOnClickListener {
            Log.d(TAG, "Weather alert clicked")
            openMainAppWithAlert()
        }
    }

    /**
     * Picks the notify id from the function type, defaulting to the "_m" id, and forwards the
     * three original extras. An empty point value marks a plain open. SINGLE_TOP delivers the
     * intent to an existing MainActivity through onNewIntent when it is already on top.
     */
    private fun openMainApp() {
        try {
            val notifyId = when {
                notificationFunc == "nc_urgent_func_weather_m" -> Constants.NOTIFY_ID_WEATHER_M
                notificationFunc == "nc_urgent_func_weather_n" -> Constants.NOTIFY_ID_WEATHER_N
                else -> Constants.NOTIFY_ID_WEATHER_M
            }

            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("key_notification_function_type", notificationFunc)
                putExtra("key_notification_source", source)
                putExtra("key_notification_type", notificationType)
                putExtra("key_notify_id", notifyId)
                putExtra("key_notification_point_value", "")
            }

            startActivity(intent)
            // The card closes after launching, and it also closes if starting the activity throws.
            finish()
        } catch (e: Exception) {
            Log.e(TAG, "Error opening main app: ${e.message}")
            finish()
        }
    }

    /**
     * Builds the same intent as openMainApp, except that the point value is "weather_alert" so
     * MainActivity can tell the alert row was tapped.
     */
    private fun openMainAppWithAlert() {
        try {
            val notifyId = when {
                notificationFunc == "nc_urgent_func_weather_m" -> Constants.NOTIFY_ID_WEATHER_M
                notificationFunc == "nc_urgent_func_weather_n" -> Constants.NOTIFY_ID_WEATHER_N
                else -> Constants.NOTIFY_ID_WEATHER_M
            }

            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("key_notification_function_type", notificationFunc)
                putExtra("key_notification_source", source)
                putExtra("key_notification_type", notificationType)
                putExtra("key_notify_id", notifyId)
                putExtra("key_notification_point_value", "weather_alert")
            }

            startActivity(intent)
            finish()
        } catch (e: Exception) {
            Log.e(TAG, "Error opening main app with alert: ${e.message}")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "FullScreenWeatherActivity destroyed")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
