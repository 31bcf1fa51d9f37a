/*
 * Redraws every instance of the first app widget from a JSON snapshot stored in the home_widget
 * plugin's data under WeatherWidgetDate. onUpdate parses it into a WeatherWidgetBean and, inside
 * run on that bean, fills the clock zone, temperature, city, date and two asset images for each
 * widget id. It then sets a tap that opens MainActivity.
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
class WeatherWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val weatherJson =
                HomeWidgetPlugin.getData(context).getString("WeatherWidgetDate", "")
        Log.e("WeatherWidgetProvider", "-------onUpdate_weatherJson:$weatherJson")
        // With no stored snapshot, or one that fromJson returns null for, no widget is touched and
        // the previous views stay.
        if (weatherJson == "") return

        WeatherWidgetBean.fromJson(weatherJson!!)?.run {
            // There may be multiple widgets active, so update all of them
            for (appWidgetId in appWidgetIds) {
                val views = RemoteViews(context.packageName, R.layout.desktop_widget_1)

                // Sets the clock view's time zone to tzId by method name.
                views.setString(R.id.tc_time, "setTimeZone", tzId)

                // isF selects the Fahrenheit text; otherwise the Celsius text is shown.
                views.setTextViewText(
                    R.id.tv_temperature,
                    if (isF) temperatureF else temperatureC
                )
                views.setTextViewText(R.id.tv_city, name)
                views.setTextViewText(R.id.tv_date, date)

                FlutterAssetsHelper.loadBitmapFromAsset(
                    context, resIdWeatherCur
                )?.let {
                    views.setImageViewBitmap(R.id.iv_weather, it)
                }

                // This widget uses background slot 0, so resIdBgList needs at least one entry,
                // since first() throws on an empty list.
                FlutterAssetsHelper.loadBitmapFromAsset(
                    context, resIdBgList.first()
                )?.let {
                    views.setImageViewBitmap(R.id.iv_bg, it)
                }

                // Create an Intent to launch MainActivity
                val pendingIntent: PendingIntent = HomeWidgetLaunchIntent.getActivity(
                    context,
                    MainActivity::class.java,
                    Uri.parse("weatherWidget://widget1")
                )
                views.setOnClickPendingIntent(R.id.ll_root, pendingIntent)
                // Replaces the whole view set for this id with the freshly built RemoteViews.
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }
}
