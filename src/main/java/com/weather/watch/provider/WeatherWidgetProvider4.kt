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

class WeatherWidgetProvider4 : AppWidgetProvider() {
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
            val views = RemoteViews(context.packageName, R.layout.desktop_widget_5)
            // Calls the tc_time view's setTimeZone(String) when the views are applied, so the
            // clock follows the saved tzId.
            views.setString(R.id.tc_time, "setTimeZone", weatherBean.tzId)
            val temperatureText = if (weatherBean.isF) weatherBean.temperatureF else weatherBean.temperatureC
            views.setTextViewText(R.id.tv_temperature_cur, temperatureText)
            views.setTextViewText(R.id.tv_city, weatherBean.name)
            views.setTextViewText(R.id.tv_date, weatherBean.date)
            val currentBitmap =
                FlutterAssetsHelper.loadBitmapFromAsset(context, weatherBean.resIdWeatherCur)
            if (currentBitmap != null) {
                views.setImageViewBitmap(R.id.iv_weather, currentBitmap)
            }
            // iv_bg gets the transparent big background; it is a different view from the icons, so
            // setting it after them does not change the result.
            views.setImageViewResource(
                R.id.iv_bg,
                R.mipmap.ic_widget_big_transparent
            )

            views.setTextViewText(R.id.tv_weather, weatherBean.weatherDesc)

            // Entry 0 of forecastData is treated as today and supplies only the min/max text,
            // while entries 1 to 3 fill the three forecast slots; a null or empty list leaves the
            // min/max text and all slots as the layout declares them.
            val list = weatherBean.forecastData
            if (list != null && list.size > 0) {
                val today = list.get(0)
                val min = if (weatherBean.isF) today.minTemperatureF else today.minTemperatureC
                val max = if (weatherBean.isF) today.maxTemperatureF else today.maxTemperatureC
                // Written as min then max in the unit chosen by isF, e.g. a minimum of 12 and a
                // maximum of 20 give "12/20".
                views.setTextViewText(R.id.tv_temperature_min_max, "${min}/${max}")
                // Each slot has its own size check, so a short list fills only the leading slots:
                // with 3 entries, slots 1 and 2 are set and slot 3 keeps its layout content.
                if (list.size > 1) {
                    val bitmap1 = FlutterAssetsHelper.loadBitmapFromAsset(context, list.get(1).resIdWeather)
                    if (bitmap1 != null) {
                        views.setImageViewBitmap(R.id.iv_weather_1, bitmap1)
                    }
                    views.setTextViewText(R.id.tv_date_1, list.get(1).date)
                    val min = if (weatherBean.isF) list.get(1).minTemperatureF else list.get(1).minTemperatureC
                    val max = if (weatherBean.isF) list.get(1).maxTemperatureF else list.get(1).maxTemperatureC
                    views.setTextViewText(R.id.tv_temperature_1, "${min}/${max}")
                }
                if (list.size > 2) {
                    val bitmap2 = FlutterAssetsHelper.loadBitmapFromAsset(context, list.get(2).resIdWeather)
                    if (bitmap2 != null) {
                        views.setImageViewBitmap(R.id.iv_weather_2, bitmap2)
                    }
                    views.setTextViewText(R.id.tv_date_2, list.get(2).date)
                    val min = if (weatherBean.isF) list.get(2).minTemperatureF else list.get(2).minTemperatureC
                    val max = if (weatherBean.isF) list.get(2).maxTemperatureF else list.get(2).maxTemperatureC
                    views.setTextViewText(R.id.tv_temperature_2, "${min}/${max}")
                }
                if (list.size > 3) {
                    val bitmap3 = FlutterAssetsHelper.loadBitmapFromAsset(context, list.get(3).resIdWeather)
                    if (bitmap3 != null) {
                        views.setImageViewBitmap(R.id.iv_weather_3, bitmap3)
                    }
                    views.setTextViewText(R.id.tv_date_3, list.get(3).date)
                    val min = if (weatherBean.isF) list.get(3).minTemperatureF else list.get(3).minTemperatureC
                    val max = if (weatherBean.isF) list.get(3).maxTemperatureF else list.get(3).maxTemperatureC
                    views.setTextViewText(R.id.tv_temperature_3, "${min}/${max}")
                }
            }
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
