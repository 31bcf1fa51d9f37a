// The README's start (not app code): runs the app in Robolectric as a phone would, with the Dart
// stand-in answering from the user's JSON file (-Dscript=FILE, default stubs/sample.json) and
// performing the file's steps in order. After each step it prints what came of it: messages both
// ways, posted notifications with the text of their views, started activities and services,
// alarms, jobs and widgets.
package dartapp

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.messaging.RemoteMessage
import com.weather.watch.MainActivity
import com.weather.watch.keepalive.FlutterKeepAlive
import com.weather.watch.manager.NavigationStateManager
import com.weather.watch.service.WeatherFirebaseMessagingService
import com.weather.watch.utils.ServiceUtils
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import io.flutter.plugins.googlemobileads.mediation.gma_mediation_liftoffmonetize.LiftoffPrivacyApi
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val shown = HashMap<Int, String>()
    private var scheduled = listOf<String>()
    private lateinit var main: ActivityController<MainActivity>

    @Test
    fun start() {
        val script = JSONObject(File(System.getProperty("script") ?: "stubs/sample.json").readText())
        val dart = DartStandIn(script.optJSONObject("data") ?: JSONObject())
        DartExecutor.dartApp = dart
        println("== launcher starts MainActivity")
        main = Robolectric.buildActivity(MainActivity::class.java, Host.launcherIntent(app)).setup()
        LiftoffPrivacyApi.setUp(main.get().flutterEngine!!.dartExecutor.binaryMessenger, object : LiftoffPrivacyApi {
            override fun setGDPRStatus(optedIn: Boolean, consentMessageVersion: String?) =
                println("Liftoff SDK stand-in: GDPR optedIn=$optedIn version=$consentMessageVersion")
            override fun setCCPAStatus(optedIn: Boolean) = println("Liftoff SDK stand-in: CCPA optedIn=$optedIn")
        })
        report()
        val steps = script.optJSONArray("steps")
        for (i in 0 until (steps?.length() ?: 0)) {
            val step = steps!!.getJSONObject(i)
            println("== step ${i + 1}: $step")
            perform(step, dart)
            report()
        }
    }

    private fun perform(step: JSONObject, dart: DartStandIn) {
        // Dart's own callback handle, as PluginUtilities.getCallbackHandle gives it, where the file says "backgroundHandle".
        val args = DartStandIn.toValue(step.opt("args")).let {
            if (it is Map<*, *> && it["callbackHandle"] == "backgroundHandle") it + ("callbackHandle" to dart.backgroundHandle) else it
        }
        when {
            step.has("dart") -> dart.invoke(step.getString("dart"), step.getString("method"), args)
            step.has("message") -> dart.send(step.getString("message"), args)
            step.has("broadcast") -> app.sendBroadcast(Host.intent(step.getString("broadcast"), args))
            step.has("intent") -> main.newIntent(Host.intent(null, DartStandIn.toValue(step.get("intent"))).setClass(app, MainActivity::class.java))
            step.has("tap") -> Host.tap(app, step.getInt("tap"), step.optString("view"), step.optBoolean("fullScreen"))
            step.has("navigate") -> NavigationStateManager.requestNavigation()
            step.has("alarm") -> Host.fireAlarm(app)
            step.has("fcm") -> Robolectric.buildService(WeatherFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(
                    (args as Map<*, *>).entries.associate { it.key.toString() to it.value.toString() }).build())
            step.has("widget") -> Host.updateWidget(app, step.getString("widget"), step.opt("json")?.toString())
            step.has("job") -> Host.runJob(app)
            step.has("work") -> Host.runWork(app)
            step.has("stopKeepAlive") -> FlutterKeepAlive.stop(app)
            step.has("ad") -> {
                val ad = args as Map<*, *>
                val view = GoogleMobileAdsPlugin.getNativeAdFactory(main.get().flutterEngine!!, step.getString("ad"))!!
                    .createNativeAd(NativeAd(ad["headline"] as String?, ad["body"] as String?, ad["callToAction"] as String?), null)
                println("ad view: ${Host.texts(view)}")
            }
            step.has("services") -> println("running services: ${ServiceUtils.getRunningServices(app)}")
            step.has("destroy") -> main.pause().stop().destroy()
        }
    }

    /** Prints what changed: notifications, activities and services started, alarms, jobs. */
    private fun report() {
        Host.idle()
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { intent ->
            println("activity started: ${intent.component?.className} ${Host.extras(intent)}")
            if (intent.component?.className == MainActivity::class.java.name) main.newIntent(intent)
            else Host.startActivity(intent)
        }
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            println("service started: ${intent.component?.className} ${Host.extras(intent)}")
            Host.startService(intent)
        }
        Host.idle()
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val active = nm.activeNotifications.associate { it.id to it.notification }
        active.forEach { (id, n) ->
            val text = Host.describe(app, n)
            if (shown[id] != text) println("notification $id $text")
            shown[id] = text
        }
        (shown.keys - active.keys).forEach { println("notification $it removed"); shown.remove(it) }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.map {
            "alarm in ${(it.triggerAtMs - System.currentTimeMillis() + 500) / 1000}s: ${it.operation?.let { p -> shadowOf(p).savedIntent.action }}"
        }
        val jobs = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.map {
            "job ${it.id}: ${it.service.className} every ${it.intervalMillis / 1000}s"
        }
        (alarms + jobs).filter { it !in scheduled }.forEach(::println)
        scheduled = alarms + jobs
    }
}
