/*
 * Returns a short label for the first enabled location provider that already has a last known
 * location. getLocationType walks the enabled providers and passes the first one with a cached fix
 * to reportLocationSuc, which maps the provider name to a label. A missing fine-location
 * permission or any exception gives an empty string.
 */
package com.weather.watch.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.core.app.ActivityCompat

import java.util.Locale

/**
 * Utility for determining which location provider currently has a known location
 */
object LocationUtils {
    @SuppressLint("MissingPermission", "ObsoleteSdkInt")
    fun getLocationType(mContext: Context): String {
        // Any exception from the location service or provider queries is swallowed, so callers
        // only ever see the "" result.
        try {
            val mLocationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val providers = mLocationManager.getProviders(true)
            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                for (provider in providers) {
                    if (mLocationManager.isProviderEnabled(provider)) {
                        val data = mLocationManager.getLastKnownLocation(provider)
                        if (data != null) {
                            // The first provider with a non-null cached location wins, and later
                            // providers are never checked.
                            return reportLocationSuc(provider)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore exception
        }
        return ""
    }

    private fun reportLocationSuc(provider: String): String {
        if (provider.length == 0) {
            return ""
        }
        val lowerCaseProvider = provider.lowercase(Locale.getDefault())
        // Names are matched by substring after lowercasing, in this order, so "gps" gives "GPS"
        // and an unknown name gives "".
        if (lowerCaseProvider.contains(LocationManager.GPS_PROVIDER)) {
            return "GPS"
        } else if (lowerCaseProvider.contains(LocationManager.NETWORK_PROVIDER)) {
            return "Network"
        } else if (lowerCaseProvider.contains(LocationManager.PASSIVE_PROVIDER)) {
            return "Passive"
        } else if (lowerCaseProvider.contains(LocationManager.FUSED_PROVIDER)) {
            return "Fused"
        }
        return ""
    }
}
