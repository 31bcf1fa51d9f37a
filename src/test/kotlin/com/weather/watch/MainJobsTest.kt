/*
 * Robolectric tests that drive MainActivity and its channels through DartStandIn: launch-source
 * reporting, notification taps, navigation requests, device queries, screen and home broadcasts,
 * and the background callback handle. Each test installs its DartStandIn first. Afterwards it
 * closes every activity it launched and idles the main looper so posted work finishes.
 */
package com.weather.watch

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.weather.watch.bean.NewsBean
import com.weather.watch.keepalive.alarmmanager.FlutterEngineAlarmReceiver
import com.weather.watch.manager.NavigationStateManager
import dartapp.DartStandIn
import dartapp.Host
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Launch, notification tap, navigation, device queries, system events, background engine. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart = DartStandIn(JSONObject(), print = {})

    @Before
    fun setUp() {
        // Installed before each test so every engine started during it talks to this instance.
        DartExecutor.dartApp = dart
    }

    private val activities = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun closeActivities() {
        // Skips activities that a test already destroyed itself.
        activities.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Lets main-thread work posted during teardown run before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Defaults to the launcher intent; every launched controller is recorded for teardown.
     */
    private fun launch(intent: Intent = Host.launcherIntent(app)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { activities += it }

    /**
     * Builds the extras a notification tap carries, including a Serializable NewsBean; id selects
     * which notification should be cancelled.
     */
    private fun notificationIntent(id: Int) = Intent(app, MainActivity::class.java)
        .putExtra("key_notification_type", "urgent").putExtra("key_notification_source", "src")
        .putExtra("key_notification_function_type", "nc_urgent_func_weather_m").putExtra("key_notify_id", id)
        .putExtra("key_notification_point_value", "weather_alert")
        .putExtra("key_notification_news_bean", NewsBean(title = "Storm", link = "https://news.example/1"))

    @Test
    fun launchReportsSourceOnceAndConfiguresEngine() {
        val activity = launch()
        val engine = activity.get().flutterEngine!!
        assertTrue(engine.plugins.has(FlutterReceiverPlugin::class.java))
        assertNotNull(GoogleMobileAdsPlugin.getNativeAdFactory(engine, "adFactoryExample"))
        // The first query after launch reports desktop_icon; later queries report recent_task.
        assertEquals(mapOf("source" to "desktop_icon"), dart.invoke("launch_detector", "getLaunchSource"))
        assertEquals(mapOf("source" to "recent_task"), dart.invoke("launch_detector", "getLaunchSource"))
        // Unknown methods answer notImplemented.
        assertEquals("notImplemented", dart.invoke("launch_detector", "other"))

        // A notification intent delivered to the running activity is forwarded as
        // notificationClick, yet the launch source stays recent_task.
        activity.newIntent(notificationIntent(0))
        assertTrue(dart.received.last().startsWith("flutter_notification_click_channel notificationClick"))
        assertEquals(mapOf("source" to "recent_task"), dart.invoke("launch_detector", "getLaunchSource"))
    }

    @Test
    fun notificationTapCancelsAndTellsDart() {
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // Posts notification 201 first so the test can see the tap cancel it.
        nm.notify(201, NotificationCompat.Builder(app, "channel_id_urgent").setSmallIcon(android.R.drawable.star_on).build())
        launch(notificationIntent(201))
        assertTrue(nm.activeNotifications.none { it.id == 201 })
        val click = dart.received.single { it.startsWith("flutter_notification_click_channel") }
        // The click payload renames each extra; for example, key_notification_source becomes
        // source and key_notify_id becomes notify_id. The news bean arrives as JSON with escaped
        // slashes.
        listOf("notification_type=urgent", "source=src", "function_type=nc_urgent_func_weather_m", "notify_id=201",
            "point_value=weather_alert", "\"title\":\"Storm\"", "\"link\":\"https:\\/\\/news.example\\/1\"").forEach {
            assertTrue("$it in $click", click.contains(it))
        }
    }

    @Test
    fun navigationRequestReachesDartUntilDestroyed() {
        val activity = launch()
        // A navigation request while the activity lives sends a notificationClick with nothing
        // after the method name.
        NavigationStateManager.requestNavigation()
        Host.idle()
        assertEquals("flutter_notification_click_channel notificationClick ", dart.received.last())
        activity.pause().stop().destroy()
        val before = dart.received.size
        // After destroy, the request must add nothing to what Dart received.
        NavigationStateManager.requestNavigation()
        Host.idle()
        assertEquals(before, dart.received.size)
    }

    @Test
    fun deviceQueriesAnswerFromTheDevice() {
        val activity = launch()
        // Turns automatic network time on so isUsingNetworkProvidedTime reports true.
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        // Install and update times are compared against the package manager's own values.
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        assertEquals("Android 15", dart.invoke("flutter_receiver_plugin", "getPlatformVersion"))
        assertEquals(true, dart.invoke("flutter_receiver_plugin", "isUsingNetworkProvidedTime"))
        assertTrue((dart.invoke("flutter_receiver_plugin", "elapsedRealtime") as Number).toLong() >= 0)
        assertEquals(info.firstInstallTime, (dart.invoke("flutter_receiver_plugin", "firstInstallTime") as Number).toLong())
        assertEquals(info.lastUpdateTime, (dart.invoke("flutter_receiver_plugin", "lastUpdateTime") as Number).toLong())
        assertEquals(true, dart.invoke("flutter_receiver_plugin", "isScreenOn"))
        assertEquals(true, dart.invoke("flutter_receiver_plugin", "isAppInForeground"))
        assertEquals(true, dart.invoke("flutter_receiver_plugin", "isAppReallyInForeground"))
        // Without location permission and a last known fix, the provider answers an empty string.
        assertEquals("", dart.invoke("flutter_receiver_plugin", "getLocationProvider"))
        // Granting fine location and a GPS fix makes the provider answer GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER))
        assertEquals("GPS", dart.invoke("flutter_receiver_plugin", "getLocationProvider"))
        assertEquals("notImplemented", dart.invoke("flutter_receiver_plugin", "noSuchMethod"))

        // After pause and stop, and once the main looper idles, both foreground checks must turn
        // false.
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(false, dart.invoke("flutter_receiver_plugin", "isAppInForeground"))
        assertEquals(false, dart.invoke("flutter_receiver_plugin", "isAppReallyInForeground"))
    }

    @Test
    fun systemEventsReachDartWhileRegistered() {
        launch()
        dart.invoke("flutter_receiver_plugin", "registerCommonReceiver")
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "other"))
        Host.idle()
        val events = dart.received.filter { it.startsWith("flutter_receiver_plugin_event") }
        // Only four events, in this order, are expected from the seven broadcasts; the source
        // value is cut out of each received message.
        assertEquals(listOf("source_lock_screen", "source_screen", "source_home", "source_home"),
            events.map { it.substringAfter("source=").trimEnd('}') })
        // Exactly one alarm is expected to be scheduled by these broadcasts.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)

        // A second unlock within 60 s does not reschedule.
        FlutterEngineAlarmReceiver.cancelEngineCheck(app)
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        Host.idle()
        assertTrue(shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isEmpty())

        dart.invoke("flutter_receiver_plugin", "unregisterCommonReceiver")
        // A second unregister still answers null.
        assertEquals(null, dart.invoke("flutter_receiver_plugin", "unregisterCommonReceiver"))
        val before = dart.received.size
        // Once the receiver is unregistered, screen broadcasts add nothing.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        Host.idle()
        assertEquals(before, dart.received.size)
    }

    @Test
    fun backgroundServiceKeepsTheCallbackHandle() {
        launch()
        // The handle is accepted and saved under callback_handle in the flutter_background_engine
        // prefs, where FlutterEngineManager reads it when no handle is held in memory.
        assertEquals(true, dart.invoke("flutter_receiver_plugin", "initBackgroundService", mapOf("callbackHandle" to dart.backgroundHandle)))
        assertEquals(dart.backgroundHandle, app.getSharedPreferences("flutter_background_engine", 0).getLong("callback_handle", 0))
        // A missing callbackHandle argument answers with error code INVALID_HANDLE.
        assertEquals("error INVALID_HANDLE Callback handle is null", dart.invoke("flutter_receiver_plugin", "initBackgroundService", mapOf<String, Any>()))
    }
}
