package com.weather.watch.utils

import android.content.Context

object DimenUtils {

    /**
     * Converts dp to whole pixels with the display density, rounded to the nearest pixel.
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Screen width in pixels, as the display metrics report it.
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
