// Host side of the start (not app code): Robolectric runs no content providers, so this does what
// androidx.startup's InitializationProvider does on a phone before Application.onCreate
// (ProcessLifecycleOwner, WorkManager; WorkManager's test driver stands in for its scheduler), then
// starts the app's own WeatherApplication.
package dartapp

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.weather.watch.WeatherApplication
import com.weather.watch.engine.FlutterEngineManager
import com.weather.watch.event.ToolEventChannel
import com.weather.watch.keepalive.workmanager.WorkManagerReceiver
import com.weather.watch.notification.NotificationHelper
import org.robolectric.Robolectric

class StartApplication : WeatherApplication() {
    override fun onCreate() {
        // A phone starts each process afresh; Robolectric keeps one JVM, so forget the last run's startup.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Kotlin objects too: no keep-alive receiver, background engine, callback handle, Dart listener or service start yet.
        listOf(WorkManagerReceiver::class.java to "receiver", FlutterEngineManager::class.java to "engine",
            FlutterEngineManager::class.java to "callbackHandle", ToolEventChannel::class.java to "INSTANCE",
            NotificationHelper::class.java to "startTime").forEach { (cls, name) ->
            cls.getDeclaredField(name).apply { isAccessible = true }.set(null, if (type == Long::class.javaPrimitiveType) 0L else null)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        super.onCreate()
    }
}
