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

class WeatherWidgetProvider3 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val widgetData = HomeWidgetPlugin.getData(context)
        val weatherJson = widgetData.getString("WeatherWidgetDate", "")
        Log.e("WeatherWidgetProvider", "-------onUpdate_weatherJson:$weatherJson")
        // An empty string means nothing has been saved yet, because "" is also the default passed
        // to getString; returning here skips updateAppWidget, so each instance keeps what it last
        // showed.
        if (weatherJson == "") {
            return
        }
        val weatherBean = WeatherWidgetBean.fromJson(weatherJson!!)
        if (weatherBean == null) {
            return;
        }

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.desktop_widget_4)
            // When the host applies the views, this calls setTimeZone(String) on the tc_time view,
            // so the clock uses the saved location's tzId.
            views.setString(R.id.tc_time, "setTimeZone", weatherBean.tzId)
            val temperatureText = if (weatherBean.isF) weatherBean.temperatureF else weatherBean.temperatureC
            views.setTextViewText(R.id.tv_temperature, temperatureText)
            views.setTextViewText(R.id.tv_city, weatherBean.name)
            views.setTextViewText(R.id.tv_date, weatherBean.date)
            views.setImageViewResource(
                R.id.iv_bg,
                R.mipmap.ic_widget_small_transparent
            )
            val currentBitmap =
                FlutterAssetsHelper.loadBitmapFromAsset(context, weatherBean.resIdWeatherCur)
            // If the asset cannot be loaded, iv_weather is left as the layout declares it.
            if (currentBitmap != null) {
                views.setImageViewBitmap(R.id.iv_weather, currentBitmap)
            }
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
