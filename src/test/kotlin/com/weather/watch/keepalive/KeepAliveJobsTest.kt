package com.weather.watch.keepalive

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.weather.watch.MainActivity
import com.weather.watch.engine.FlutterEngineManager
import com.weather.watch.keepalive.alarmmanager.FlutterEngineAlarmReceiver
import com.weather.watch.keepalive.jobscheduler.FlutterKeepAliveJobService
import com.weather.watch.keepalive.jobscheduler.JobSchedulerManager
import com.weather.watch.keepalive.workmanager.WorkManagerTask
import com.weather.watch.service.PermanentService
import dartapp.DartStandIn
import dartapp.Host
import io.flutter.embedding.engine.dart.DartExecutor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Keep-alive and the engine health alarm, then the alarm's cases. */
@RunWith(RobolectricTestRunner::class)
class KeepAliveJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart = DartStandIn(JSONObject("""{"getIsIdentifiedUser": true}"""), print = {})
    private val entrypoints = mutableListOf<String>()

    @Before
    fun setUp() {
        // Replaced before each test, so entrypoints holds only the engines started by that test.
        DartExecutor.dartApp = DartExecutor.DartApp { executor, entrypoint ->
            entrypoints += entrypoint
            dart.run(executor, entrypoint)
        }
    }

    /** The "source" of every updateWeather event Dart received, in order. */
    private fun updates() = dart.received.filter { "type=updateWeather" in it }.map { Regex("source=(\\w+)").find(it)!!.groupValues[1] }

    /**
     * Returns the infos of the unique work name; after a cancel the same entry stays with state
     * CANCELLED.
     */
    private fun keepAliveWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("flutter_engine_keepalive").get()

    @Test
    fun appStartSchedulesKeepAliveAndStopEndsIt() {
        // Starting the launcher activity is enough to schedule both mechanisms.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Host.launcherIntent(app)).setup()
        val job = app.getSystemService(JobScheduler::class.java)!!.getPendingJob(2000)!!
        assertEquals(FlutterKeepAliveJobService::class.java.name, job.service.className)
        // 900,000 ms is a 15-minute period, and isPersisted means the job is kept across reboots.
        assertEquals(900_000L, job.intervalMillis)
        assertTrue(job.isPersisted)
        assertEquals(WorkInfo.State.ENQUEUED, keepAliveWork().single().state)

        // Runs the job directly and then the queued work, so each mechanism sends one update
        // tagged with its own source.
        Robolectric.buildService(FlutterKeepAliveJobService::class.java).create().get().onStartJob(null)
        Host.runWork(app)
        Host.idle()
        assertEquals(listOf("JobScheduler", "WorkManager"), updates())

        // stop cancels the work, which the assertion below checks as CANCELLED rather than
        // removed.
        FlutterKeepAlive.stop(app)
        assertEquals(WorkInfo.State.CANCELLED, keepAliveWork().single().state)
        // After stop, the internal keep-alive broadcast must not reach Dart, so the count stays at
        // the two earlier updates.
        app.sendBroadcast(Intent(FlutterKeepAliveConst.Actions.ACTION_KEEPALIVE_INTERNAL).setPackage(app.packageName))
        Host.idle()
        assertEquals(2, updates().size)
        activity.pause().stop().destroy()
    }

    @Test
    fun keepAliveTypeFlagsChooseTheMechanisms() {
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        // Clears the job and the work first, so only the inits below can schedule.
        scheduler.cancelAll()
        WorkManagerTask.cancelWorkManager(app)
        // Each manager is given only the other mechanism's flag, so neither should schedule
        // anything.
        JobSchedulerManager.init(FlutterKeepAliveParam(app).setKeepAliveType(FlutterKeepAliveConst.KEEP_ALIVE_WORK_MANAGER))
        WorkManagerTask.init(FlutterKeepAliveParam(app).setKeepAliveType(FlutterKeepAliveConst.KEEP_ALIVE_JOB_SCHEDULER))
        assertNull(scheduler.getPendingJob(2000))
        assertTrue(keepAliveWork().none { it.state == WorkInfo.State.ENQUEUED })

        // The flags are bits; OR-ing them enables both managers.
        val both = FlutterKeepAliveParam(app).setKeepAliveType(
            FlutterKeepAliveConst.KEEP_ALIVE_JOB_SCHEDULER or FlutterKeepAliveConst.KEEP_ALIVE_WORK_MANAGER)
        JobSchedulerManager.init(both)
        WorkManagerTask.init(both)
        assertEquals(2000, scheduler.getPendingJob(2000)!!.id)
        assertTrue(keepAliveWork().any { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun engineAlarmRecreatesTheEngineFromTheStoredHandle() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Host.launcherIntent(app)).setup()
        // Dart stores its background callback handle, which the alarm later needs to rebuild the
        // engine.
        dart.invoke("flutter_receiver_plugin", "initBackgroundService", mapOf("callbackHandle" to dart.backgroundHandle))
        // Destroying the activity leaves no engine, so the alarm has to create one.
        activity.pause().stop().destroy()

        Host.fireAlarm(app)
        Host.idle()
        // "main" comes from the activity and "backgroundMain" from the engine the alarm recreated
        // from the stored handle.
        assertEquals(listOf("main", "backgroundMain"), entrypoints)
        assertEquals(PermanentService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(listOf("AlarmManager"), updates())
        // The receiver always leaves exactly one check alarm, with this action, for the next
        // round.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals("com.weather.flutter.engine.check", shadowOf(alarm.operation).savedIntent.action)
    }

    /** Unhealthy engine first, then no update time, then 90 s timeout; otherwise only the event. Always rescheduled. */
    @Test
    fun alarmCasesInTheirOrder() {
        // Mode 0 is Context.MODE_PRIVATE.
        val health = app.getSharedPreferences("flutter_engine_health", 0)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        /** Fires the alarm [updatedAgo] ms after the last update (null: none) and returns what it did. */
        fun alarm(updatedAgo: Long?): String {
            Thread.sleep(500) // NotificationHelper ignores a second service start within 500 ms
            health.edit().apply { if (updatedAgo == null) remove("last_update_time") else putLong("last_update_time", System.currentTimeMillis() - updatedAgo) }.commit()
            // Counts before the alarm, so each case reports only what that one alarm caused.
            val before = updates().size to entrypoints.size
            // Removes the alarm left by the previous case, so the size check below proves this
            // alarm rescheduled itself.
            FlutterEngineAlarmReceiver.cancelEngineCheck(app)
            Host.fireAlarm(app)
            Host.idle()
            assertEquals(1, alarms.scheduledAlarms.size)
            // nextStartedService takes one recorded start off Robolectric's list, so a start seen
            // in an earlier case is not counted again.
            return listOfNotNull(
                "engine".takeIf { entrypoints.size > before.second },
                "service".takeIf { shadowOf(app).nextStartedService != null },
                "event".takeIf { updates().size > before.first }).joinToString("+")
        }

        assertEquals("", alarm(1_000)) // no handle: nothing to start, rescheduled anyway
        FlutterEngineManager.setCallbackDispatcher(dart.backgroundHandle)
        // No engine is running yet, so the unhealthy branch recreates it even though the update is
        // only 1 s old.
        assertEquals("engine+service+event", alarm(1_000)) // unhealthy wins over a recent update
        // The engine from the previous case is now healthy and 30 s is recent, so only the event
        // is sent.
        assertEquals("event", alarm(30_000))
        assertEquals("service+event", alarm(null))
        // 95 s is past the 90 s limit, while 85 s below is not.
        assertEquals("service+event", alarm(95_000))
        assertEquals("event", alarm(85_000))
    }
}
