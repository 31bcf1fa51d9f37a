// Host side of the start (not app code): Robolectric runs no content providers, so this does what
// androidx.startup's InitializationProvider does on a phone before Application.onCreate
// (ProcessLifecycleOwner, WorkManager; WorkManager's test driver stands in for its scheduler), then
// starts the app's own WeatherApplication.
package dartapp

import androidx.startup.InitializationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.weather.watch.WeatherApplication
import org.robolectric.Robolectric

class StartApplication : WeatherApplication() {
    override fun onCreate() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        super.onCreate()
    }
}
