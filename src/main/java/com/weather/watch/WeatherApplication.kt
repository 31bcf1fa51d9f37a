/*
 * Wires up process start-up: onCreate registers the activity-lifecycle tracker and a
 * process-lifecycle observer, then starts the keep-alive setup, once per process.
 */
package com.weather.watch

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.weather.watch.keepalive.FlutterKeepAlive
import com.weather.watch.manager.AppStateManager
import com.weather.watch.manager.ForegroundOrBackground

open class WeatherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(AppStateManager)
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundOrBackground())
        FlutterKeepAlive.init(this)
    }
}
