/*
 * Redraws every instance of the second app widget, which adds a weather description, today's
 * min/max and up to three following forecast days. It reads the same WeatherWidgetDate JSON from
 * the home_widget plugin's data, parses it with WeatherWidgetBean.fromJson and builds a fresh
 * RemoteViews per widget id. Each later forecast day is filled only if forecastData has that many
 * entries. Taps open MainActivity with the widget2 URI.
 */
package com.weather.watch.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews

import com.weather.resources.R
import com.weather.watch.MainActivity
import com.weather.watch.bean.WeatherWidgetBean
import com.weather.watch.helper.FlutterAssetsHelper

import es.antonborri.home_widget.HomeWidgetLaunchIntent
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Implementation of App Widget functionality.
 */
class WeatherWidgetProvider1 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val weatherJson =
            HomeWidgetPlugin.getData(context).getString("WeatherWidgetDate", "")
        Log.e("WeatherWidgetProvider1", "-------onUpdate_weatherJson:$weatherJson")
        // An empty snapshot, or a null result from fromJson, leaves every widget unchanged.
        if (weatherJson == "") return

        WeatherWidgetBean.fromJson(weatherJson!!)?.run {
            // There may be multiple widgets active, so update all of them
            for (appWidgetId in appWidgetIds) {
                val views = RemoteViews(context.packageName, R.layout.desktop_widget_2)

                // The clock shows time in tzId, set by calling setTimeZone by name.
                views.setString(R.id.tc_time, "setTimeZone", tzId)

                views.setTextViewText(
                    R.id.tv_temperature_cur,
                    if (isF) temperatureF else temperatureC
                )
                views.setTextViewText(R.id.tv_city, name)
                views.setTextViewText(R.id.tv_date, date)

                FlutterAssetsHelper.loadBitmapFromAsset(
                    context, resIdWeatherCur
                )?.let {
                    views.setImageViewBitmap(R.id.iv_weather, it)
                }

                // This widget uses background slot 1, so resIdBgList needs at least two entries,
                // or the index access throws.
                FlutterAssetsHelper.loadBitmapFromAsset(
                    context, resIdBgList[1]
                )?.let {
                    views.setImageViewBitmap(R.id.iv_bg, it)
                }

                views.setTextViewText(R.id.tv_weather, weatherDesc)
                // Entry 0 is today and supplies only the min/max label, while entries 1 to 3 fill
                // the three forecast slots. Example: with three entries, slots 1 and 2 are filled
                // and slot 3 keeps the layout's default content, because each RemoteViews starts
                // fresh from desktop_widget_2.
                forecastData?.takeIf {
                    it.size > 0
                }?.run {

                    val minTemperature =
                        if (isF) get(0).minTemperatureF else get(0).minTemperatureC
                    val maxTemperature =
                        if (isF) get(0).maxTemperatureF else get(0).maxTemperatureC

                    // The label is joined as min/max in the chosen unit; for example, 12 and 20
                    // give 12/20.
                    views.setTextViewText(R.id.tv_temperature_min_max, "$minTemperature/$maxTemperature")

                    // Each slot check compares against size, so an index is read only when it
                    // exists in the list.
                    if (size > 1) {
                        FlutterAssetsHelper.loadBitmapFromAsset(
                            context, get(1).resIdWeather
                        )?.let {
                            views.setImageViewBitmap(R.id.iv_weather_1, it)
                        }

                        views.setTextViewText(R.id.tv_date_1, get(1).date)

                        val minTemperature1 =
                            if (isF) get(1).minTemperatureF else get(1).minTemperatureC
                        val maxTemperature1 =
                            if (isF) get(1).maxTemperatureF else get(1).maxTemperatureC

                        views.setTextViewText(R.id.tv_temperature_1, "$minTemperature1/$maxTemperature1")
                    }

                    if (size > 2) {
                        FlutterAssetsHelper.loadBitmapFromAsset(
                            context, get(2).resIdWeather
                        )?.let {
                            views.setImageViewBitmap(R.id.iv_weather_2, it)
                        }

                        views.setTextViewText(R.id.tv_date_2, get(2).date)

                        val minTemperature2 =
                            if (isF) get(2).minTemperatureF else get(2).minTemperatureC
                        val maxTemperature2 =
                            if (isF) get(2).maxTemperatureF else get(2).maxTemperatureC

                        views.setTextViewText(R.id.tv_temperature_2, "$minTemperature2/$maxTemperature2")
                    }

                    if (size > 3) {
                        FlutterAssetsHelper.loadBitmapFromAsset(
                            context, get(3).resIdWeather
                        )?.let {
                            views.setImageViewBitmap(R.id.iv_weather_3, it)
                        }

                        views.setTextViewText(R.id.tv_date_3, get(3).date)

                        val minTemperature3 =
                            if (isF) get(3).minTemperatureF else get(3).minTemperatureC
                        val maxTemperature3 =
                            if (isF) get(3).maxTemperatureF else get(3).maxTemperatureC

                        views.setTextViewText(R.id.tv_temperature_3, "$minTemperature3/$maxTemperature3")
                    }
                }


                // Create an Intent to launch MainActivity
                val pendingIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    Uri.parse("weatherWidget://widget2")
                )
                views.setOnClickPendingIntent(R.id.ll_root, pendingIntent)
                // Replaces the widget's whole view set, so any view not set above shows the
                // layout's default.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
