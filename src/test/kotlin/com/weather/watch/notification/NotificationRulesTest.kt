/*
 * Checks the rules behind urgent and permanent notifications: ids per function, Fahrenheit
 * conversion, the threshold bands that pick a text, warning text choice, layouts per user type and
 * size, full-screen targets, and when the permanent service may start. Most tests use startApp and
 * show from NotificationJobsTest.kt and read the posted views. Scene titles are also requested
 * directly from NotificationWeatherUtil, with ForecastsBean values built in code or converted by
 * Gson from the shared WEATHER map. Randomised texts are matched against both variants, which
 * either looks up by resource name.
 */
package com.weather.watch.notification

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.weather.resources.R
import com.weather.watch.MainActivity
import com.weather.watch.bean.CurrentConditionsBean
import com.weather.watch.bean.DailyForecast
import com.weather.watch.bean.DailyForecastsBean
import com.weather.watch.bean.ForecastsBean
import com.weather.watch.bean.RealFeelTemperature
import com.weather.watch.bean.Sun
import com.weather.watch.bean.UnitBean
import com.weather.watch.channel.FlutterDataChannel
import com.weather.watch.service.PermanentService
import dartapp.Host
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import unnamed.CoroutineManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)

    @After
    fun tearDown() = closeActivities()

    /** Both random variants of a string pair named NAME_random1 / NAME_random2. */
    private fun either(name: String) =
        listOf(1, 2).map { app.getString(app.resources.getIdentifier("${name}_random$it", "string", app.packageName)) }

    private fun text(views: android.widget.RemoteViews?, id: Int) = applied(views).findViewById<TextView>(id)!!.text.toString()

    private fun visibility(view: View, id: Int) = view.findViewById<View>(id)!!.visibility

    /**
     * Converts the map to JSON and back with Gson, so the beans read the same keys they would read
     * from Dart's JSON.
     */
    private fun bean(vararg changes: Pair<String, Any?>) = Gson().run { fromJson(toJson(weather(*changes)), ForecastsBean::class.java) }

    @Test
    fun idsPerFunc() {
        val dart = startApp()
        val ids = mapOf("nc_urgent_func_weather_m" to 200, "nc_urgent_func_weather_a" to 201, "nc_urgent_func_weather_n" to 202,
            "nc_urgent_func_news" to 203, "nc_urgent_func_temp_diff" to 204, "nc_urgent_func_temp_diff_day_night" to 205,
            "nc_urgent_func_air_quality" to 206, "nc_urgent_func_uv_light" to 207, "nc_urgent_func_visibility" to 208,
            "nc_urgent_func_humidity" to 209, "nc_urgent_func_rain_snow" to 210, "nc_urgent_func_outdoor_sport" to 211,
            "nc_urgent_func_indoor_sport" to 212, "nc_urgent_func_fishing" to 213, "nc_urgent_func_car_wash" to 214,
            "nc_urgent_func_location_service" to 215, "nc_urgent_func_warning_weather" to 216, "nc_today_high_temp_weather" to 217,
            "nc_tom_high_temp_weather" to 218, "nc_today_low_temp_weather" to 234, "nc_tom_low_temp_weather" to 235,
            "nc_urgent_func_radar_maps" to 300)
        // Each function must post its own id without replacing any earlier one, so all 22 end up
        // active together.
        for ((func, id) in ids) {
            show(dart, func)
            assertTrue(func, id in posted())
        }
        assertEquals(ids.values.toSet(), posted().keys)
        // Without the fold switch each news notification gets its own id in 303..403.
        dart.data["getNewsCloudSwitchFold"] = false
        show(dart, "nc_urgent_func_news")
        // Subtracting the fixed ids must leave exactly one new id, and it must lie in 303..403.
        assertTrue((posted().keys - ids.values.toSet()).single() in 303..403)
    }

    @Test
    fun nothingPostedWhenTheUidsFirstPackageIsAnother() {
        val dart = startApp()
        // The uid's first package is now another one, and that alone stops the post.
        shadowOf(app.packageManager).setPackagesForUid(app.packageManager.getApplicationInfo(app.packageName, 0).uid, "com.example.clone", app.packageName)
        show(dart, "nc_urgent_func_weather_m")
        assertTrue(posted().isEmpty())
    }

    @Test
    fun fahrenheitConversions() {
        val dart = startApp("getTemperatureUnit" to "°F", "getFlutterWeatherData" to weather("isTemperatureF" to true))
        show(dart, "nc_urgent_func_weather_m") // 27.8 / 16.1 °C with integer math; the current value is the imperial one
        // Integer math: 27 × 9 / 5 = 48, plus 32 is 80; 16 × 9 / 5 = 28, plus 32 is 60. The
        // current 74.1 comes from the Imperial value.
        assertTrue(texts(posted()[200]!!.bigContentView).containsAll(listOf(s(R.string.weather_temperature_range_max, "80"), s(R.string.weather_temperature_range_min, "60"), "74", "°F")))
        show(dart, "nc_today_low_temp_weather")
        assertTrue(text(posted()[234]!!.contentView, R.id.tv_nc_normal_desc).contains("60°F"))
        show(dart, "nc_tom_high_temp_weather") // 36.0 °C in Double math
        // 36.0 × 1.8 + 32 = 96.8, kept as a Double, after a space.
        assertTrue(text(posted()[218]!!.contentView, R.id.tv_nc_normal_desc).contains(" 96.8°F"))
        // The heat thresholds are converted too: 36.0 °C is high, not super high, and 27.8 °C is neither.
        assertTrue(text(posted()[218]!!.contentView, R.id.tv_nc_normal_title) in either("nc_tom_high_temp_title_style5"))
        show(dart, "nc_today_high_temp_weather")
        assertTrue(text(posted()[217]!!.contentView, R.id.tv_nc_normal_title) in either("nc_today_high_temp_title_style5"))
        show(dart, "nc_tom_low_temp_weather") // tomorrow's low, 19 °C
        // Integer math again: 19 × 9 / 5 = 34, plus 32 is 66.
        assertTrue(text(posted()[235]!!.contentView, R.id.tv_nc_normal_desc).contains("66°F"))
        // Temperature differences: 80 - 60 °F today and averages 70 against 81 °F are middle bands.
        fun title(func: String) = runBlocking { NotificationWeatherUtil.getScenesNotificationText(app, func, bean("isTemperatureF" to true)).notificationTitle }
        assertTrue(title("nc_urgent_func_temp_diff_day_night") in either("nc_teme_diff_day_night_title_2_style5"))
        assertTrue(title("nc_urgent_func_temp_diff") in either("nc_tomorrow_temp_diff_reminder_title_5_style5"))
    }

    @Test
    fun sceneTextThresholds() {
        val dart = startApp()
        fun title(func: String, weather: ForecastsBean) =
            runBlocking { NotificationWeatherUtil.getScenesNotificationText(app, func, weather).notificationTitle }
        // Only current conditions, with a humidity of 50 and a UV index of 0 unless given.
        fun now(humidity: Int = 50, uv: Int = 0) = ForecastsBean(currentConditions = listOf(CurrentConditionsBean(relativeHumidity = humidity, uvIndex = uv)))
        // A single day with only the high and low set.
        fun today(high: Double, low: Double) = ForecastsBean(dailyForecasts = DailyForecastsBean(listOf(
            DailyForecast(temperature = RealFeelTemperature(UnitBean(value = high), UnitBean(value = low))))))

        // Humidity bands: below 30 is band 1, 30–59 band 0, 60–80 band 2, and above 80 band 3.
        mapOf(29 to 1, 30 to 0, 59 to 0, 60 to 2, 80 to 2, 81 to 3).forEach { (h, band) ->
            assertTrue("humidity $h", title("nc_urgent_func_humidity", now(humidity = h)) in either("nc_humidity_title_${band}_style5"))
        }
        // UV bands: below 3 is band 5, 3–5 band 1, 6–7 band 2, 8–10 band 3, and 11 or more band 4.
        mapOf(2 to 5, 3 to 1, 5 to 1, 6 to 2, 7 to 2, 8 to 3, 10 to 3, 11 to 4).forEach { (uv, band) ->
            assertTrue("uv $uv", title("nc_urgent_func_uv_light", now(uv = uv)) in either("nc_uv_light_title_${band}_style5"))
        }
        // Against a low of 10.0: 15.9 gives 5.9, cut to 5, band 1; 16.0 gives 6, band 2; 24.9
        // gives 14, band 2; 25.0 gives 15, band 3.
        mapOf(15.9 to 1, 16.0 to 2, 24.9 to 2, 25.0 to 3).forEach { (high, band) -> // day-night range in whole degrees against 5 / 15
            assertTrue("range $high", title("nc_urgent_func_temp_diff_day_night", today(high, 10.0)) in either("nc_teme_diff_day_night_title_${band}_style5"))
        }
        // High temperature: the super-high texts from 38 on.
        for ((high, name) in listOf(38.0 to "nc_today_super_high_temp_title_style5", 37.9 to "nc_today_high_temp_title_style5")) {
            // A single forecast that has only its maximum, which is all the high-temperature text
            // reads.
            dart.data["getFlutterWeatherData"] = weather("dailyForecasts" to mapOf("DailyForecasts" to listOf(mapOf("Temperature" to mapOf("Maximum" to mapOf("Value" to high))))))
            show(dart, "nc_today_high_temp_weather")
            assertTrue("high $high", text(posted()[217]!!.contentView, R.id.tv_nc_normal_title) in either(name))
        }
        // Forecasts too short for the text: the default copy.
        assertTrue(title("nc_today_low_temp_weather", ForecastsBean(dailyForecasts = DailyForecastsBean(emptyList()))) in either("nc_today_low_temp_default_title"))
        // One day only: the temperature-difference text needs tomorrow too, so it falls back to
        // the default.
        assertTrue(title("nc_urgent_func_temp_diff", today(30.0, 20.0)) in either("nc_temp_diff_reminder_default_title"))
        // Outdoor sport asks Dart whether it is day between today's sunrise and sunset.
        title("nc_urgent_func_outdoor_sport", ForecastsBean(dailyForecasts = DailyForecastsBean(listOf(DailyForecast(sun = Sun("06:10", "20:45"))))))
        // The sunrise and sunset strings go to Dart unchanged on the data channel.
        assertEquals("flutter_data_channel isDay {sunrise=06:10, sunset=20:45}", dart.received.last())
        // Neither a buyer nor a city added: only the default texts.
        dart.data.putAll(mapOf("getIsBuyUser" to false, "getIsAddCity" to false))
        assertTrue(title("nc_urgent_func_humidity", now(humidity = 90)) in either("nc_humidity_default_title"))
    }

    @Test
    fun warningTextChoice() {
        val dart = startApp()
        // Puts alerts into Dart's weather, shows the warning, and returns the description text of
        // notification 216.
        fun desc(alerts: Any?): String {
            dart.data["getFlutterWeatherData"] = weather("alerts" to alerts)
            show(dart, "nc_urgent_func_warning_weather")
            return text(posted()[216]!!.contentView, R.id.tv_nc_normal_desc)
        }
        val default = app.getString(R.string.nc_weather_warning_desc_default)
        assertEquals(default, desc(null))
        assertEquals(default, desc(emptyList<Any>()))
        // When the first area has a Summary, that summary is shown instead of the localized
        // description.
        assertEquals("Storm warning for Porto", desc(listOf(mapOf("Area" to listOf(mapOf("Summary" to "Storm warning for Porto")), "Description" to mapOf("Localized" to "Storm")))))
        // With no Summary, the localized description is shown.
        assertEquals("Storm", desc(listOf(mapOf("Area" to listOf(mapOf("Name" to "Porto")), "Description" to mapOf("Localized" to "Storm")))))
        // A single alert with neither field gets the default text.
        assertEquals(default, desc(listOf(mapOf("AlertId" to 1))))
        // Two alerts give the multi text with the count, 2.
        assertEquals(s(R.string.nc_weather_warning_desc_multi, 2), desc(listOf(mapOf("AlertId" to 1), mapOf("AlertId" to 2))))
    }

    @Test
    fun viewsPerUserAndSize() {
        val dart = startApp()
        // The layouts of the collapsed, expanded and heads-up views, in that order.
        fun layouts(id: Int) = posted()[id]!!.run { listOf(contentView, bigContentView, headsUpContentView).map { it.layoutId } }
        // Buyers: organic collapsed view, big expanded view, small heads-up view; rain only in the big one.
        show(dart, "nc_urgent_func_weather_m", isBuyUser = true)
        assertEquals(listOf(R.layout.morning_weather_android12, R.layout.big_morning_weather, R.layout.small_morning_weather), layouts(200))
        // The rain chance is filled in only in the expanded view; the heads-up view's rain text
        // stays empty.
        assertEquals(listOf("10", ""), posted()[200]!!.run { listOf(bigContentView, headsUpContentView) }.map { text(it, R.id.tv_nc_weather_rain) })
        show(dart, "nc_urgent_func_news", isBuyUser = true)
        val news = layouts(203)
        assertEquals(R.layout.small_news_android12, news[0])
        // Each expanded and heads-up news view is one of four random layouts.
        assertTrue(news[1] in listOf(R.layout.big_news_random1, R.layout.big_news_random2, R.layout.big_news_random3, R.layout.big_news_random4))
        assertTrue(news[2] in listOf(R.layout.small_news_random1, R.layout.small_news_random2, R.layout.small_news_random3, R.layout.small_news_random4))
        // Organic users: the organic layout everywhere.
        show(dart, "nc_urgent_func_weather_m", isBuyUser = false)
        assertEquals(List(3) { R.layout.morning_weather_android12 }, layouts(200))
        show(dart, "nc_urgent_func_news", isBuyUser = false)
        assertEquals(List(3) { R.layout.small_news_android12 }, layouts(203))
        // News without a title: the default line.
        dart.data["getFlutterNewsData"] = mapOf("summary" to "Forecasters expect the hottest day")
        show(dart, "nc_urgent_func_news", isBuyUser = false)
        assertEquals(s(R.string.news_content_default), text(posted()[203]!!.contentView, R.id.tv_nc_content))
        // Location service: short label on small views; the close button only with Dart's pop-close switch.
        dart.data["getPopCloseSwitch"] = false
        show(dart, "nc_urgent_func_location_service", isBuyUser = true)
        val n = posted()[215]!!
        // Small views use the short "add" label and big views the longer "click to add".
        assertEquals(listOf(s(R.string.add), s(R.string.click_to_add)), listOf(n.contentView, n.bigContentView).map { text(it, R.id.tv_location_service_confirm) })
        // With Dart's pop-close switch off, the close button is GONE.
        assertEquals(View.GONE, visibility(applied(n.contentView), R.id.iv_nc_location_service_close))
    }

    @Test
    fun fullScreenPlaceholdersAndTargets() {
        // Dart has no weather data, so the card shows its placeholders.
        val dart = startApp("isFullScreenIntent" to true, "getFlutterWeatherData" to null)
        show(dart, "nc_urgent_func_weather_m")
        Host.tap(app, 200, fullScreen = true)
        val activity = launch(FullScreenWeatherActivity::class.java, shadowOf(app).nextStartedActivity)
        assertEquals(listOf("✕", s(R.string.fullscreen_unknown_location), "--", s(R.string.fullscreen_weather_unavailable), "-- mph", "--%", "--",
            s(R.string.fullscreen_no_recent_severe_weather_alerts), s(R.string.fullscreen_view_details)),
            Host.texts(activity.window.decorView))
        // The details button opens MainActivity with notify id 200 and an empty point value.
        activity.findViewById<View>(R.id.btn_fullscreen_weather_details)!!.performClick()
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(200, main.getIntExtra("key_notify_id", 0))
        assertEquals("", main.getStringExtra("key_notification_point_value"))
        // Without Dart's full-screen flag, weather_m gets the transparent activity too.
        dart.data["isFullScreenIntent"] = false
        show(dart, "nc_urgent_func_weather_m")
        // Reads the intent saved in the full-screen PendingIntent without firing it.
        assertEquals(TransparentNotificationActivity::class.java.name, shadowOf(posted()[200]!!.fullScreenIntent).savedIntent.component!!.className)
    }

    @Test
    fun cancellingALaunchIsNoError() {
        val errors = mutableListOf<Throwable>()
        // awaitCancellation suspends until cancelled; the cancel must not reach the error
        // callback.
        val job = CoroutineManager.launch({ awaitCancellation() }, { errors += it })
        Host.idle()
        job.cancel()
        Host.idle()
        assertTrue(errors.isEmpty())
    }

    @Test
    fun permanentNotificationViews() {
        // A process where no engine has joined Dart yet: placeholder.
        FlutterDataChannel::class.java.getDeclaredField("channel").apply { isAccessible = true }.set(FlutterDataChannel.getInstance(), null)
        PermanentService.getNotification(app)
        Host.idle()
        val placeholder = listOf("--", "--", s(R.string.nc_permanent_no_data_desc))
        assertEquals(placeholder, texts(posted()[100]!!.contentView))
        // Dart says location / city / IP / buyer check: the not-auth layout.
        startApp("getLocationAndCityAndIPAndBuyUser" to true)
        PermanentService.getNotification(app)
        Host.idle()
        // With that answer true, the not-auth layout replaces the weather views.
        assertEquals(R.layout.not_auth_city, posted()[100]!!.contentView.layoutId)
        assertEquals(listOf(s(R.string.nc_permanent_no_auth_subtitle)), texts(posted()[100]!!.contentView))
        // Weather views: no alerts hides the warning icon, a recent app open hides the refresh point, no news switch hides News.
        val big = applied(PermanentService.createRemoteViews(app, PermanentService.NC_PERMANENT_BIG, bean("alerts" to emptyList<Any>()), "°C", "", System.currentTimeMillis(), false))
        // The news switch is off, so the expanded view has no News tab.
        assertEquals(listOf("23", "°C", "Partly sunny", "Lisbon") + listOf(R.string.nc_permanent_hourly, R.string.nc_permanent_daily, R.string.nc_permanent_air).map { s(it) }, Host.texts(big))
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.iv_nc_permanent_warning, R.id.iv_nc_permanent_refresh_red_point).map { visibility(big, it) })
        // Without an alerts list the placeholder shows, even with current conditions.
        assertEquals(placeholder, Host.texts(applied(PermanentService.createRemoteViews(app, PermanentService.NC_PERMANENT_SMALL, bean("alerts" to null)))))
    }

    @Test
    fun permanentServiceStartRules() {
        val now = System.currentTimeMillis()
        // An unidentified user who first entered 10 minutes ago, with a protect time of 30
        // minutes.
        val dart = startApp("getIsIdentifiedUser" to false, "getPermanentTime" to 30, "getFirstEnterTime" to now - 10 * 60000L)
        // Returns the service start recorded after Dart's call, or null if none was made.
        fun start(type: Int) = dart.invoke("flutter_receiver_plugin", "showPermanentNotification", mapOf("type" to type))
            .let { Host.idle(); shadowOf(app).nextStartedService }
        assertNull(start(2)) // unidentified user inside the 30 min protect time
        // 40 minutes ago is past the 30-minute protect time, so type 2 now starts the service.
        dart.data["getFirstEnterTime"] = now - 40 * 60000L
        assertNotNull(start(2))
        assertNull(start(2)) // within 500 ms of the last start
        // Waits out the 500 ms gap since the last start before trying type 1.
        Thread.sleep(500)
        assertNotNull(start(1))
    }
}
