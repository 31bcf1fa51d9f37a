/*
 * Drives WeatherFirebaseMessagingService against DartStandIn and checks the counts it reports and
 * the service it restarts. Each test seeds the Dart side's stored values as JSON and launches
 * MainActivity, so the engine runs with that Dart app. It then hands a RemoteMessage straight to
 * the service's onMessageReceived and idles the host. The calls Dart received are read back as
 * eventId:count pairs, and its stored data is compared. The activity built for a test is torn down
 * after it.
 */
package com.weather.watch.service

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.weather.watch.MainActivity
import com.weather.watch.utils.FcmDailyStatsHelper
import com.weather.watch.utils.ServiceUtils
import dartapp.DartStandIn
import dartapp.Host
import io.flutter.embedding.engine.dart.DartExecutor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The FCM data message and the service status, then the day roll-over of the FCM counts. */
@RunWith(RobolectricTestRunner::class)
class FcmJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The helper's yyyyMMdd date for today. Seeding it keeps the stored counts running on, while
     * an older date makes them restart.
     */
    private val today = FcmDailyStatsHelper.getDateStrYyyyMMdd()
    private var activity: ActivityController<MainActivity>? = null

    /** Launches the app with Dart answering [data]; returns Dart. */
    private fun dart(data: String) = DartStandIn(JSONObject(data), print = {}).also {
        // Set before the activity is built, because its onCreate starts the Dart entrypoint and
        // the executor hands that to whatever dartApp holds then.
        DartExecutor.dartApp = it
        activity = Robolectric.buildActivity(MainActivity::class.java, Host.launcherIntent(app)).setup()
    }

    @After
    fun close() {
        // Safe calls, since a test that never calls dart has no activity to close.
        activity?.pause()?.stop()?.destroy()
    }

    private fun fcm(data: Map<String, String>) {
        Robolectric.buildService(WeatherFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(data).build())
        Host.idle()
    }

    /** FCM events Dart received, as "id:count". */
    private fun DartStandIn.fcmEvents() = received.filter { "type=fcmEvent" in it }
        .map { Regex("eventId=(\\d+)").find(it)!!.groupValues[1] + ":" + Regex("count=(\\d+)").find(it)!!.groupValues[1] }

    @Test
    fun dataMessageCountsAndRestoresThePermanentService() {
        val dart = dart("""{"getIsIdentifiedUser": true, "getFcmDailyDate": "$today", "getFcmDailyCount": 4, "getFcmDailyRestoreCount": 1}""")
        fcm(mapOf("func_type" to "weather", "show_type" to "1"))
        // The seeded 4 and 1 are raised to 5 and 2: event 6 carries the daily count and event 7
        // the restore count.
        assertEquals(listOf("6:5", "7:2"), dart.fcmEvents())
        val restore = shadowOf(app).nextStartedService
        assertEquals(PermanentService::class.java.name, restore.component!!.className)
        assertEquals(1, restore.getIntExtra("notification_type", 0))

        // While the service runs with its notification, only the message is counted; empty data does nothing.
        Host.startService(restore)
        Host.idle()
        fcm(mapOf("func_type" to "weather"))
        fcm(emptyMap())
        // Only the first of the two messages adds an event, 6:6 up from 5. The restore count stays
        // at 2 while the service runs.
        assertEquals(listOf("6:5", "7:2", "6:6"), dart.fcmEvents())
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(mapOf("getFcmDailyCount" to 6, "getFcmDailyRestoreCount" to 2), dart.data.filterKeys { it.endsWith("Count") })
    }

    @Test
    fun newDayStartsBothCountsAgain() {
        val dart = dart("""{"getIsIdentifiedUser": true, "getFcmDailyDate": "20200101", "getFcmDailyCount": 9, "getFcmDailyRestoreCount": 3}""")
        fcm(mapOf("func_type" to "weather"))
        // The stored date differs from today, so both counts restart at 1 instead of going on to
        // 10 and 4.
        assertEquals(listOf("6:1", "7:1"), dart.fcmEvents())
        assertEquals(today, dart.data["getFcmDailyDate"])
        assertEquals(mapOf("getFcmDailyCount" to 1, "getFcmDailyRestoreCount" to 1), dart.data.filterKeys { it.endsWith("Count") })
    }

    @Test
    fun serviceUtilsSeesThePermanentServiceWhileItRuns() {
        assertFalse(ServiceUtils.isServiceRunning(app, PermanentService::class.java))
        Host.startService(Intent(app, PermanentService::class.java).putExtra("notification_type", 1))
        assertTrue(ServiceUtils.isServiceRunning(app, PermanentService::class.java))
        assertEquals(listOf(PermanentService::class.java.name), ServiceUtils.getRunningServices(app))
    }
}
