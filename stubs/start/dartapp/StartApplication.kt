// Host side of the start (not app code): Robolectric runs no content providers, so this does what
// androidx.startup's InitializationProvider does on a phone before Application.onCreate
// (ProcessLifecycleOwner, WorkManager; WorkManager's test driver stands in for its scheduler), then
// starts the app's own WeatherApplication.
package dartapp

import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.weather.watch.WeatherApplication
import com.weather.watch.engine.FlutterEngineManager
import com.weather.watch.event.ToolEventChannel
import com.weather.watch.keepalive.workmanager.WorkManagerReceiver
import com.weather.watch.manager.AppStateManager
import com.weather.watch.manager.ForegroundOrBackground
import com.weather.watch.notification.NotificationHelper
import org.robolectric.Robolectric
import java.lang.reflect.Field

class StartApplication : WeatherApplication() {
    override fun onCreate() {
        // A phone starts each process afresh; Robolectric keeps one JVM, so forget the last run's startup.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Kotlin objects too: no keep-alive receiver, background engine, callback handle, Dart listener,
        // service start, started activity or process lifecycle yet.
        listOf(WorkManagerReceiver::class.java to "receiver", FlutterEngineManager::class.java to "engine",
            FlutterEngineManager::class.java to "callbackHandle", ToolEventChannel::class.java to "INSTANCE",
            NotificationHelper::class.java to "startTime", AppStateManager::class.java to "activityCount",
            AppStateManager::class.java to "isAppInForeground", ForegroundOrBackground::class.java to "pageCount",
            ForegroundOrBackground::class.java to "mIsForeground", ForegroundOrBackground::class.java to "firstInTime")
            .forEach { (cls, name) -> reset(cls.getDeclaredField(name), null) }
        val owner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
        listOf("startedCounter", "resumedCounter", "pauseSent", "stopSent", "registry").forEach {
            reset(ProcessLifecycleOwner::class.java.getDeclaredField(it), owner)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        super.onCreate()
    }

    private fun reset(field: Field, owner: ProcessLifecycleOwner?) = field.apply { isAccessible = true }.set(owner, when (field.type) {
        Long::class.javaPrimitiveType -> 0L
        Int::class.javaPrimitiveType -> 0
        Boolean::class.javaPrimitiveType -> field.name.endsWith("Sent")
        LifecycleRegistry::class.java -> LifecycleRegistry(owner!!)
        else -> null
    })
}
