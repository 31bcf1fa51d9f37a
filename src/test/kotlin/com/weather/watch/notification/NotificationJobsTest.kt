/*
 * Top-level helpers, shared by both notification test classes, build Dart's data, launch the app,
 * ask Dart's plugin to show a notification and read back what NotificationManager holds;
 * NotificationJobsTest follows whole flows through them. startApp fills a DartStandIn with default
 * answers, installs it as the DartApp and launches MainActivity, so show only works after it.
 * posted, applied and texts turn the active notifications into an id map and inflated views.
 * closeActivities must run after each test to destroy what launch opened.
 */
package com.weather.watch.notification

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import com.sun.net.httpserver.HttpServer
import com.weather.resources.R
import com.weather.watch.MainActivity
import com.weather.watch.service.PermanentService
import dartapp.DartStandIn
import dartapp.Host
import io.flutter.embedding.engine.dart.DartExecutor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO

/** Dart's weather for Lisbon: today 27.8 / 16.1 °C, tomorrow 36 / 19 °C with showers, one alert. */
const val WEATHER = """{"isTemperatureF": false, "geoPosition": {"LocalizedName": "Lisbon"},
  "currentConditions": [{"WeatherText": "Partly sunny", "WeatherIcon": 3, "RelativeHumidity": 64, "UVIndex": 6,
    "Temperature": {"Metric": {"Value": 23.4}, "Imperial": {"Value": 74.1}},
    "Wind": {"Speed": {"Metric": {"Value": 14.8}, "Imperial": {"Value": 9.2}}}}],
  "dailyForecasts": {"DailyForecasts": [
    {"Temperature": {"Maximum": {"Value": 27.8}, "Minimum": {"Value": 16.1}},
     "Day": {"Icon": 3, "IconPhrase": "Partly sunny", "RainProbability": 10}},
    {"Temperature": {"Maximum": {"Value": 36.0}, "Minimum": {"Value": 19.0}},
     "Day": {"Icon": 12, "IconPhrase": "Showers", "RainProbability": 70}}]},
  "alerts": [{"Description": {"Localized": "Yellow warning: high temperature"},
    "Area": [{"Name": "Lisbon", "Summary": "Heat warning for Lisbon until 20:00"}]}],
  "airQuality": {"aqi": 42}}"""

/**
 * Shared with the tests so they can look for the news title in the posted views.
 */
const val NEWS_TITLE = "Heatwave brings 36 degrees to Lisbon"

/** Dart's weather as a map, with [changes] to its top-level keys. */
fun weather(vararg changes: Pair<String, Any?>): MutableMap<String, Any?> =
    (DartStandIn.toValue(JSONObject(WEATHER)) as MutableMap<String, Any?>).apply { putAll(changes) }

/** Launches MainActivity with the Dart stand-in answering Dart's data, [changes] applied. */
fun startApp(vararg changes: Pair<String, Any?>): DartStandIn {
    // Starts from an empty JSON config; every answer the app asks Dart for is put into data below.
    val dart = DartStandIn(JSONObject(), print = {})
    dart.data.putAll(mapOf("getTemperatureUnit" to "°C", "getIsBuyUser" to true, "getIsAddCity" to true,
        "getPopCloseSwitch" to true, "getNewsCloudSwitchFold" to true, "getWpName" to "Gentle breeze",
        "getIsIdentifiedUser" to true, "getFlutterWeatherData" to weather(),
        "getFlutterNewsData" to mapOf("title" to NEWS_TITLE, "thumb" to "")))
    // Applied last, so a change replaces a default, and a pair with a null value makes Dart answer
    // null.
    dart.data.putAll(changes)
    DartExecutor.dartApp = dart
    launch(MainActivity::class.java, Host.launcherIntent(RuntimeEnvironment.getApplication()))
    return dart
}

/** Activities a test started, closed after it so that the process lifecycle does not carry into other tests. */
val activities = mutableListOf<ActivityController<out Activity>>()

/**
 * Each controller is recorded so closeActivities can destroy it after the test.
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().also { activities += it }.get()

fun closeActivities() {
    // Activities the code has already finished and destroyed are skipped, since destroying them
    // twice would fail.
    activities.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    activities.clear()
    // Runs main-looper work posted up to one second ahead by the teardown itself.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/**
 * Sends Dart's showNotification call with source_home, asserts that it answers null, and then
 * idles so the notification is posted before any read.
 */
fun show(dart: DartStandIn, nFunc: String, isBuyUser: Boolean = true, repeatTimes: Int? = 1) {
    assertNull(dart.invoke("flutter_receiver_plugin", "showNotification",
        mapOf("source" to "source_home", "nFunc" to nFunc, "isBuyUser" to isBuyUser, "repeatTimes" to repeatTimes)))
    Host.idle()
}

/**
 * Keyed by notification id, so a later post with the same id replaces the earlier entry.
 */
fun posted(): Map<Int, Notification> = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
    .activeNotifications.associate { it.id to it.notification }

/**
 * Inflates the views into a throwaway parent, so the tests can inspect real widgets.
 */
fun applied(views: RemoteViews?): View = views!!.apply(RuntimeEnvironment.getApplication(), FrameLayout(RuntimeEnvironment.getApplication()))

fun texts(views: RemoteViews?): List<String> = Host.texts(applied(views))

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun s(id: Int, vararg args: Any) = app.getString(id, *args)

    @After
    fun tearDown() = closeActivities()

    @Test
    fun showNotificationPostsUrgentViewsFromDartsData() {
        // A 40×20 PNG with every pixel 0xFF0000, so any red pixel read back must come from the
        // downloaded thumbnail.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 40) for (y in 0 until 20) setRGB(x, y, 0xFF0000) }, "png", it) }
        // Port 0 takes a free local port, read back below for the thumbnail URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/thumb.png") { it.sendResponseHeaders(200, png.size().toLong()); it.responseBody.use { o -> png.writeTo(o) } }
            start()
        }
        val dart = startApp("getFlutterNewsData" to mapOf("title" to NEWS_TITLE, "thumb" to "http://127.0.0.1:${server.address.port}/thumb.png"))
        // Each function posts under its own id, so all three stay active at once.
        for (func in listOf("nc_urgent_func_weather_m", "nc_urgent_func_news", "nc_urgent_func_warning_weather")) show(dart, func)
        show(dart, "nc_urgent_func_humidity", repeatTimes = null) // an optional field sent as null counts as missing

        val n = posted()
        // 200, 203 and 216 come from the three calls above, and 209 from the humidity call.
        assertEquals(setOf(200, 203, 216, 209), n.keys)
        assertTrue(n.values.all { it.channelId == "channel_id_urgent" })
        // The range values are whole-degree prefixes, 27.8 → "27" and 16.1 → "16"; the current
        // 23.4 shows as "23", and "10" is today's rain probability.
        assertTrue(texts(n[200]!!.bigContentView).containsAll(listOf("Lisbon", "Partly sunny", s(R.string.weather_temperature_range_max, "27"), s(R.string.weather_temperature_range_min, "16"), "23", "°C", "Gentle breeze", "10")))
        assertTrue(texts(n[203]!!.contentView).contains(NEWS_TITLE))
        assertTrue(texts(n[216]!!.contentView).contains("Heat warning for Lisbon until 20:00"))
        // The humidity title is one of two randomly chosen strings, so either is accepted.
        assertTrue(texts(n[209]!!.contentView).any { it in setOf(app.getString(R.string.nc_humidity_title_2_style5_random1), app.getString(R.string.nc_humidity_title_2_style5_random2)) })
        // Glide puts the (red) news thumbnail into iv_nc_content in place of the layout's image and posts again.
        fun thumb() = (applied(posted()[203]!!.bigContentView).findViewById<ImageView>(R.id.iv_nc_content)!!.drawable as BitmapDrawable).bitmap.getPixel(0, 0)
        // Polls at most 100 times, 50 ms apart, about 5 s, because the download finishes off the
        // main thread.
        repeat(100) { if (thumb() != Color.RED) { Thread.sleep(50); Host.idle() } }
        server.stop(0)
        assertEquals(Color.RED, thumb())
    }

    @Test
    fun fullScreenWeatherShowsTheCardAndOpensTheApp() {
        // Dart's flag asks for a full-screen intent on the notification.
        val dart = startApp("isFullScreenIntent" to true)
        show(dart, "nc_urgent_func_weather_n")
        // fullScreen = true fires the notification's full-screen intent rather than its body.
        Host.tap(app, 202, fullScreen = true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FullScreenWeatherActivity::class.java.name, intent.component!!.className)

        val activity = launch(FullScreenWeatherActivity::class.java, intent)
        // The card's texts in view order: close mark, heading, city, temperature, unit, phrase,
        // Dart's wind name, rain chance, AQI, the first alert's localized description and the
        // details button.
        assertEquals(listOf("✕", s(R.string.fullscreen_tomorrow_weather), "Lisbon", "27", "°C", "Showers", "Gentle breeze", "70%", "42",
            "Yellow warning: high temperature", s(R.string.fullscreen_view_details)), Host.texts(activity.window.decorView))
        // The alert row opens MainActivity with notify id 202 and point value weather_alert, and
        // closes the card.
        activity.findViewById<View>(R.id.ll_weather_alert)!!.performClick()
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(202, main.getIntExtra("key_notify_id", 0))
        assertEquals("weather_alert", main.getStringExtra("key_notification_point_value"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherFullScreenIntentsOpenTheTransparentActivityWhichFinishes() {
        val dart = startApp("isFullScreenIntent" to true)
        // weather_a posts under id 201; unlike weather_n, its full-screen intent opens the
        // transparent activity.
        show(dart, "nc_urgent_func_weather_a")
        Host.tap(app, 201, fullScreen = true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TransparentNotificationActivity::class.java.name, intent.component!!.className)
        assertTrue(launch(TransparentNotificationActivity::class.java, intent).isFinishing)
    }

    @Test
    fun tappingTheBodyOpensMainActivityWithTheNotificationsExtras() {
        val dart = startApp()
        show(dart, "nc_urgent_func_weather_m")
        Host.tap(app, 200)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // MainActivity handles the click intent: it removes the notification and tells Dart about
        // the click.
        launch(MainActivity::class.java, intent)
        assertTrue(posted().isEmpty())
        // The click message carries an empty point value and an empty newsBean for a weather
        // notification.
        assertEquals("flutter_notification_click_channel notificationClick {notification_type=notification_type_urgent_small, " +
            "point_value=, newsBean={}, function_type=nc_urgent_func_weather_m, source=source_home, notify_id=200}", dart.received.last())
    }

    @Test
    fun closeAndLaterButtonsCancelAndTellDart() {
        val dart = startApp()
        show(dart, "nc_urgent_func_weather_m")
        // The "later" button on the weather notification.
        Host.tap(app, 200, "tv_nc_later")
        Host.idle()
        show(dart, "nc_urgent_func_warning_weather")
        // The close button on the warning notification; each button cancels its notification and
        // sends its own notificationCancel.
        Host.tap(app, 216, "iv_nc_normal_close")
        Host.idle()
        assertTrue(posted().isEmpty())
        assertEquals(2, dart.received.count { "notificationCancel" in it })
        // The cancel message has the same fields as a click, except newsBean.
        assertEquals("flutter_notification_click_channel notificationCancel {notification_type=notification_type_urgent_small, " +
            "point_value=, function_type=nc_urgent_func_warning_weather, source=source_home, notify_id=216}", dart.received.last())
    }

    @Test
    fun initNotificationCreatesSilentChannels() {
        assertNull(startApp().invoke("flutter_receiver_plugin", "initNotification"))
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val urgent = nm.getNotificationChannel("channel_id_urgent")!!
        val permanent = nm.getNotificationChannel("channel_id_permanent")!!
        // The urgent channel is high importance and the permanent one default, both with no sound
        // and no vibration.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, urgent.importance)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, permanent.importance)
        assertTrue(listOf(urgent, permanent).all { it.sound == null && !it.shouldVibrate() })
    }

    @Test
    fun showPermanentNotificationRunsTheServiceWithWeather() {
        // Turns on the News tab of the expanded permanent view.
        val dart = startApp("getNewsCloudSwitch" to true)
        // Type 2 is a type for which an identified user's request starts PermanentService.
        assertNull(dart.invoke("flutter_receiver_plugin", "showPermanentNotification", mapOf("type" to 2)))
        Host.idle()
        val intent = shadowOf(app).nextStartedService
        assertEquals(PermanentService::class.java.name, intent.component!!.className)
        // Robolectric does not run started services, so the service is built from the recorded
        // intent and started by hand.
        val service = Robolectric.buildService(PermanentService::class.java, intent).create().startCommand(0, 1).get()
        Host.idle()

        // The service goes to the foreground with notification 100, which is also the posted id.
        assertEquals(100, shadowOf(service).lastForegroundNotificationId)
        val n = posted()[100]!!
        assertEquals("channel_id_permanent", n.channelId)
        assertEquals(listOf("23", "°C", "Partly sunny", "Lisbon"), texts(n.contentView))
        // The expanded view adds the hourly, daily, air and news tab labels after the collapsed
        // texts.
        assertEquals(listOf("23", "°C", "Partly sunny", "Lisbon") + listOf(R.string.nc_permanent_hourly, R.string.nc_permanent_daily,
            R.string.nc_permanent_air, R.string.nc_permanent_news).map { s(it) }, texts(n.bigContentView))
        val small = applied(n.contentView)
        // The warning icon shows because WEATHER has one alert, and the refresh red point is shown
        // as well.
        assertEquals(View.VISIBLE, small.findViewById<View>(R.id.iv_nc_permanent_warning)!!.visibility)
        assertEquals(View.VISIBLE, small.findViewById<View>(R.id.iv_nc_permanent_refresh_red_point)!!.visibility)
    }
}
