package com.weather.watch.provider

import android.view.View
import android.widget.TextClock
import com.weather.resources.R
import com.weather.watch.MainActivity
import dartapp.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Home-screen widgets, then what each provider shows and its forecast rows by list size. */
@RunWith(RobolectricTestRunner::class)
class WidgetJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val days = listOf(
        """{"date": "Mon", "resIdWeather": "w.png", "minTemperatureC": "10", "maxTemperatureC": "18", "minTemperatureF": "50", "maxTemperatureF": "64"}""",
        """{"date": "Tue", "resIdWeather": "w.png", "minTemperatureC": "11", "maxTemperatureC": "19", "minTemperatureF": "52", "maxTemperatureF": "66"}""",
        """{"date": "Wed", "resIdWeather": "w.png", "minTemperatureC": "12", "maxTemperatureC": "20", "minTemperatureF": "54", "maxTemperatureF": "68"}""",
        """{"date": "Thu", "resIdWeather": "w.png", "minTemperatureC": "13", "maxTemperatureC": "21", "minTemperatureF": "55", "maxTemperatureF": "70"}""",
        """{"date": "Fri", "resIdWeather": "w.png", "minTemperatureC": "14", "maxTemperatureC": "22", "minTemperatureF": "57", "maxTemperatureF": "72"}""")

    /** The JSON Dart saves under "WeatherWidgetDate", with the first [forecast] days. */
    private fun weather(isF: Boolean, forecast: Int) = """{"name": "Lisbon", "date": "Mon 3 Jun", "resIdWeatherCur": "sun.png",
        "temperatureC": "21°", "temperatureF": "70°", "resIdBgList": ["b1.png", "b2.png", "b3.png"], "tzId": "Asia/Tokyo",
        "lat": 38.7, "lon": -9.1, "isF": $isF, "weatherDesc": "Sunny", "forecastData": [${days.take(forecast).joinToString()}]}"""

    /** Updates the widget and returns its texts after the clock. */
    private fun update(provider: String, json: String?) = Host.texts(Host.updateWidget(app, provider, json)).drop(1)

    @Test
    fun widgetShowsTheSavedWeatherAndOpensTheApp() {
        val view = Host.updateWidget(app, "WeatherWidgetProvider1", weather(isF = false, forecast = 3))
        val shown = listOf("Mon 3 Jun", "Lisbon", "21°", "Sunny", "10/18", "Tue", "11/19", "Wed", "12/20")
        assertEquals(shown, Host.texts(view).drop(1))
        assertEquals("Asia/Tokyo", view.findViewById<TextClock>(R.id.tc_time)!!.timeZone)
        view.findViewById<View>(R.id.ll_root)!!.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("weatherWidget://widget2", opened.dataString)

        // Bad or no JSON leaves the widget as it was.
        assertEquals(shown, update("WeatherWidgetProvider1", "{\"name\": "))
        assertEquals(shown, update("WeatherWidgetProvider1", null))
    }

    @Test
    fun eachProviderShowsItsFieldsAndForecastRowsFollowTheListSize() {
        val head = listOf("Mon 3 Jun", "Lisbon", "70°")
        mapOf("WeatherWidgetProvider" to head, "WeatherWidgetProvider2" to head + "Sunny",
            "WeatherWidgetProvider3" to head, "WeatherWidgetProvider5" to head + "Sunny").forEach { (provider, shown) ->
            assertEquals(provider, shown, update(provider, weather(isF = true, forecast = 5)))
        }
        // Day 0 gives today's min/max, days 1-3 a row each, later days are not shown. (Sizes grow: like a
        // phone, the host reapplies an update to the widget's view, so rows left unset keep their text.)
        val rows = listOf("50/64", "Tue", "52/66", "Wed", "54/68", "Thu", "55/70")
        for (provider in listOf("WeatherWidgetProvider1", "WeatherWidgetProvider4")) {
            for (size in 0..5) {
                assertEquals("$provider $size", head + "Sunny" + rows.take(minOf(2 * size - 1, 7).coerceAtLeast(0)),
                    update(provider, weather(isF = true, forecast = size)))
            }
        }
    }
}
