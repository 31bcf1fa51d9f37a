/*
 * Looks up by reflection each R.string and R.layout name used in the app's Kotlin sources, so a
 * name with no resource fails with NoSuchFieldException.
 */
package com.weather.watch

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RemoteViews
import com.weather.resources.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Every string and layout that the code names ships under its R.java id: strings resolve, layouts inflate. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Paths are relative to the module directory, and the non-empty check stops a wrong directory
     * or pattern from passing with nothing checked.
     */
    private fun used(type: String) = File("src/main/java").walk().filter { it.extension == "kt" }
        .flatMap { Regex("R\\.$type\\.(\\w+)").findAll(it.readText()).map { m -> m.groupValues[1] } }.toSet()
        .also { assertTrue(it.isNotEmpty()) }

    @Test
    fun everyStringAndLayoutLoadsByItsId() {
        used("string").forEach { assertTrue(it, app.getString(R.string::class.java.getField(it).getInt(null)).isNotEmpty()) }
        // Formats with 3 and keeps only the digits, so the text must print the number exactly
        // once: "3", not "" or "33".
        assertEquals("3", app.getString(R.string.nc_weather_warning_desc_multi, 3).filter { it.isDigit() })
        val activityLayouts = setOf(R.layout.fullscreen_weather, R.layout.native_ad)
        used("layout").map { R.layout::class.java.getField(it).getInt(null) }.forEach { id ->
            LayoutInflater.from(app).inflate(id, FrameLayout(app), false)
            // Every layout but the two activity ones must also apply as RemoteViews, which rejects
            // views not allowed in notifications.
            if (id !in activityLayouts) RemoteViews(app.packageName, id).apply(app, FrameLayout(app))
        }
    }
}
