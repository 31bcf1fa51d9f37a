/*
 * Opens an image under the flutter_assets directory of the app's assets and decodes it into a
 * Bitmap, returning null when opening fails or decoding yields nothing.
 */
package com.weather.watch.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.IOException

object FlutterAssetsHelper {
     fun loadBitmapFromAsset(context: Context, assetName: String): Bitmap? {
        return try {
            context.assets.open("flutter_assets/$assetName").use { stream ->
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
