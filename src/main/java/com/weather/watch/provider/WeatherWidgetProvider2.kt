/*
 * Redraws every instance of the third app widget from the WeatherWidgetDate JSON in the
 * home_widget plugin's data. For each widget id it fills the clock zone, current temperature,
 * city, date, weather description and two asset images, with no forecast rows. It then sets a tap
 * that opens MainActivity.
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
class WeatherWidgetProvider2 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val weatherJson =
            HomeWidgetPlugin.getData(context).getString("WeatherWidgetDate", "")
        Log.e("WeatherWidgetProvider1", "-------onUpdate_weatherJson:$weatherJson")
        // No snapshot, or one that fromJson returns null for, leaves the widgets as they were.
        if (weatherJson == "") return

        WeatherWidgetBean.fromJson(weatherJson!!)?.run {
            // There may be multiple widgets active, so update all of them
            for (appWidgetId in appWidgetIds) {
                val views = RemoteViews(context.packageName, R.layout.desktop_widget_3)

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

                // This widget uses background slot 2, so resIdBgList needs at least three entries,
                // or the index access throws.
                FlutterAssetsHelper.loadBitmapFromAsset(
                    context, resIdBgList[2]
                )?.let {
                    views.setImageViewBitmap(R.id.iv_bg, it)
                }

                views.setTextViewText(R.id.tv_weather, weatherDesc)

                // Create an Intent to launch MainActivity
                val pendingIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    Uri.parse("weatherWidget://widget2")
                )
                // Taps open MainActivity with the same widget2 URI that WeatherWidgetProvider1
                // uses, so the app receives identical data from either widget.
                views.setOnClickPendingIntent(R.id.ll_root, pendingIntent)
                // Each id gets a freshly built RemoteViews from desktop_widget_3, which replaces
                // its previous views.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
