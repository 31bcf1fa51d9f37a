// Host side of the start and the tests (not app code): what Android itself does around the app
// under Robolectric: start services and activities that were asked for, fire alarms, jobs and
// work, update widgets, tap notifications, and read back the text on screen.
package dartapp

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.Service
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.weather.watch.keepalive.jobscheduler.FlutterKeepAliveJobService
import es.antonborri.home_widget.HomeWidgetPlugin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object Host {
    private val services = LinkedHashMap<String, ServiceController<out Service>>()

    fun launcherIntent(context: Context): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(context, "com.weather.watch.MainActivity")

    /** An intent with [action] and the extras of a JSON-like map (Int, Long, Boolean, String). */
    fun intent(action: String?, extras: Any?): Intent = Intent(action).apply {
        (extras as? Map<*, *>)?.forEach { (k, v) ->
            when (v) {
                is Int -> putExtra(k.toString(), v)
                is Long -> putExtra(k.toString(), v)
                is Boolean -> putExtra(k.toString(), v)
                else -> putExtra(k.toString(), v?.toString())
            }
        }
    }

    fun extras(intent: Intent): String =
        intent.extras?.keySet()?.sorted()?.joinToString(", ", "{", "}") { "$it=${intent.extras?.get(it)}" } ?: "{}"

    /** Runs the main looper, letting background dispatchers finish in between. */
    fun idle() {
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Creates and starts the service as the system does, and lists it as running. */
    @Suppress("UNCHECKED_CAST")
    fun startService(intent: Intent): Service {
        val name = intent.component!!.className
        // Robolectric keeps this object between tests: drop the services of an earlier test's application.
        if (services.values.any { it.get().application !== RuntimeEnvironment.getApplication() }) services.clear()
        val controller = services.getOrPut(name) {
            Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
        }
        controller.withIntent(intent).startCommand(0, 1)
        val context = controller.get().applicationContext
        shadowOf(context.getSystemService(ActivityManager::class.java)).setServices(services.keys.map {
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(context, it); started = true }
        })
        return controller.get()
    }

    /** Starts the activity and prints what it shows. */
    @Suppress("UNCHECKED_CAST")
    fun startActivity(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        println("  ${cls.simpleName} shows ${texts(activity.window.decorView)}, finishing=${activity.isFinishing}")
        return activity
    }

    /** Taps a posted notification: its body (the content intent, else the click on the root of its
     *  collapsed custom view, as the system does), its full-screen intent or a view of it by id name. */
    fun tap(context: Context, id: Int, viewName: String? = null, fullScreen: Boolean = false) {
        val n = context.getSystemService(android.app.NotificationManager::class.java)!!
            .activeNotifications.first { it.id == id }.notification
        when {
            fullScreen -> n.fullScreenIntent.send()
            viewName.isNullOrEmpty() -> n.contentIntent?.send() ?: n.contentView.apply(context, FrameLayout(context)).performClick()
            else -> {
                val resId = context.resources.getIdentifier(viewName, "id", context.packageName)
                val views = listOfNotNull(n.bigContentView, n.contentView, n.headsUpContentView)
                    .map { it.apply(context, FrameLayout(context)) }
                views.firstNotNullOf { it.findViewById<View>(resId) }.performClick()
            }
        }
    }

    fun fireAlarm(context: Context) {
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        val operation = alarm?.operation
        if (operation != null) operation.send()
        else context.sendBroadcast(Intent("com.weather.flutter.engine.check")
            .setClassName(context, "com.weather.watch.keepalive.alarmmanager.FlutterEngineAlarmReceiver"))
    }

    fun runJob(context: Context) {
        println("job started: ${Robolectric.buildService(FlutterKeepAliveJobService::class.java).create().get().onStartJob(null)}")
    }

    /** Lets the periodic keep-alive work run as if its period had passed. */
    fun runWork(context: Context) {
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("flutter_engine_keepalive").get().forEach {
            println("work ${it.tags} state ${it.state}")
            WorkManagerTestInitHelper.getTestDriver(context)!!.setPeriodDelayMet(it.id)
        }
    }

    /** Saves the widget JSON as the home_widget plugin does, updates the widget, prints it. */
    @Suppress("UNCHECKED_CAST")
    fun updateWidget(context: Context, provider: String, json: String?): View {
        HomeWidgetPlugin.getData(context).edit().putString("WeatherWidgetDate", json).commit()
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        val cls = Class.forName("com.weather.watch.provider.$provider") as Class<AppWidgetProvider>
        val widgetManager = AppWidgetManager.getInstance(context)
        val id = widgetManager.getAppWidgetIds(ComponentName(context, cls)).firstOrNull()
            ?.also { manager.getAppWidgetProviderFor(it).onUpdate(context, widgetManager, intArrayOf(it)) }
            ?: manager.createWidget(cls, android.R.layout.simple_list_item_1)
        val view = manager.getViewFor(id)
        println("widget $provider shows ${texts(view)}")
        return view
    }

    fun describe(context: Context, n: Notification): String {
        fun views(rv: RemoteViews?) = rv?.let { texts(it.apply(context, FrameLayout(context))) }
        val plain = listOfNotNull(n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT))
        return "channel=${n.channelId} fullScreen=${n.fullScreenIntent?.let { shadowOf(it).savedIntent.component?.shortClassName }}" +
            (if (plain.isNotEmpty()) " text=$plain" else "") +
            " content=${views(n.contentView)} big=${views(n.bigContentView)} headsUp=${views(n.headsUpContentView)}"
    }

    /** The visible texts under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
