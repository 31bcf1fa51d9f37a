package com.weather.watch.provider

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
 * Fills the desktop_widget_4 layout from the weather JSON stored under "WeatherWidgetDate" in the
 * home_widget data.
 */
class WeatherWidgetProvider3 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val widgetDate = HomeWidgetPlugin.getData(context)
        val weatherJson = widgetDate.getString("WeatherWidgetDate", "")
        Log.e("WeatherWidgetProvider", "-------onUpdate_weatherJson:$weatherJson")
        // With no stored JSON, or JSON that fromJson rejects, this returns before any
        // updateAppWidget call, so placed widgets keep whatever they last showed.
        if (weatherJson == "") {
            return
        }
        val wetherBean = WeatherWidgetBean.fromJson(weatherJson!!)
        if (wetherBean == null) {
            return;
        }

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.desktop_widget_4)
            // Invokes the view's setTimeZone(String) by name, so the clock follows the stored zone
            // id instead of the device zone.
            views.setString(R.id.tc_time, "setTimeZone", wetherBean.tzId)
            val temperatureText = if (wetherBean.isF) wetherBean.temperatureF else wetherBean.temperatureC
            views.setTextViewText(R.id.tv_temperature, temperatureText)
            views.setTextViewText(R.id.tv_city, wetherBean.name)
            views.setTextViewText(R.id.tv_date, wetherBean.date)
            views.setImageViewResource(
                R.id.iv_bg,
                R.mipmap.ic_widget_small_transparent
            )
            val currentBitmap =
                FlutterAssetsHelper.loadBitmapFromAsset(context, wetherBean.resIdWeatherCur)
            // If the asset fails to load, iv_weather keeps the layout's default image.
            if (currentBitmap != null) {
                views.setImageViewBitmap(R.id.iv_weather, currentBitmap)
            }
            // The URI is what MainActivity receives as the tap source.
            val pendingIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("weatherWidget://widget1")
            )
            views.setOnClickPendingIntent(R.id.ll_root, pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

    }
}
