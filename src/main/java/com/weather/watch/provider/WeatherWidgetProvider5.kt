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

class WeatherWidgetProvider5 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val widgetData = HomeWidgetPlugin.getData(context)
        val weatherJson = widgetData.getString("WeatherWidgetDate", "")
        Log.e("WeatherWidgetProvider1", "-------onUpdate_weatherJson:$weatherJson")
        if (weatherJson == "") {
            return
        }
        val weatherBean = WeatherWidgetBean.fromJson(weatherJson!!)
        if (weatherBean == null) {
            return;
        }

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.desktop_widget_6)
            views.setString(R.id.tc_time, "setTimeZone", weatherBean.tzId)
            val temperatureText = if (weatherBean.isF) weatherBean.temperatureF else weatherBean.temperatureC
            views.setTextViewText(R.id.tv_temperature_cur, temperatureText)
            views.setTextViewText(R.id.tv_city, weatherBean.name)
            views.setTextViewText(R.id.tv_date, weatherBean.date)
            // The transparent mipmap is set first as a fallback; RemoteViews applies its actions
            // in order, so the asset bitmap set below replaces it whenever that asset loads.
            views.setImageViewResource(
                R.id.iv_bg,
                R.mipmap.ic_widget_middle_transparent
            )
            // Takes the third entry of resIdBgList (index 2) as the background asset name.
            val bitmapBG =
                FlutterAssetsHelper.loadBitmapFromAsset(context, weatherBean.resIdBgList[2])
            if (bitmapBG != null) {
                views.setImageViewBitmap(R.id.iv_bg, bitmapBG)
            }


            views.setTextViewText(R.id.tv_weather, weatherBean.weatherDesc)

            // Shares the widget2 URI with WeatherWidgetProvider4, so the activity cannot tell
            // these two widgets apart by URI.
            val pendingIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse("weatherWidget://widget2")
            )
            views.setOnClickPendingIntent(R.id.ll_root, pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

    }
}
