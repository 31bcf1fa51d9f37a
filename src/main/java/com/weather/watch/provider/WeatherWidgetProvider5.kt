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
 * Medium layout showing current conditions over a weather background image.
 */
class WeatherWidgetProvider5 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val widgetDate = HomeWidgetPlugin.getData(context)
        val weatherJson = widgetDate.getString("WeatherWidgetDate", "")
        Log.e("WeatherWidgetProvider1", "-------onUpdate_weatherJson:$weatherJson")
        // Empty or unparseable data leaves every placed widget unchanged.
        if (weatherJson == "") {
            return
        }
        val wetherBean = WeatherWidgetBean.fromJson(weatherJson!!)
        if (wetherBean == null) {
            return;
        }

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.desktop_widget_6)
            // Invokes the view's setTimeZone(String) by name with the stored zone id.
            views.setString(R.id.tc_time, "setTimeZone", wetherBean.tzId)
            val temperatureText = if (wetherBean.isF) wetherBean.temperatureF else wetherBean.temperatureC
            views.setTextViewText(R.id.tv_temperature_cur, temperatureText)
            views.setTextViewText(R.id.tv_city, wetherBean.name)
            views.setTextViewText(R.id.tv_date, wetherBean.date)
            // Set first as a fallback. It stays only when the background bitmap below fails to
            // load.
            views.setImageViewResource(
                R.id.iv_bg,
                R.mipmap.ic_widget_middle_transparent
            )
            // Uses entry 2 of the background list. The list must hold at least three entries or
            // the index throws.
            val bitmapBG =
                FlutterAssetsHelper.loadBitmapFromAsset(context, wetherBean.resIdBgList[2])
            if (bitmapBG != null) {
                views.setImageViewBitmap(R.id.iv_bg, bitmapBG)
            }


            views.setTextViewText(R.id.tv_weather, wetherBean.weatherDesc)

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
