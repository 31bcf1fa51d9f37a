/*
 * Provides process-level checks on the Android system managers. One checks whether a named service
 * appears among running services, and the other checks whether this app's package is first among
 * the packages that share its uid.
 */
package com.weather.watch.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object AppUtil {

    fun isServiceWork(mContext: Context, serviceName: String): Boolean {
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first 40 entries are scanned, so a running service beyond them reads as not
        // running.
        val runningService: List<ActivityManager.RunningServiceInfo> = activityManager.getRunningServices(40)
        if (runningService.isEmpty()) return false 
        for (i in runningService.indices) {
            // The name must equal the service's full class name exactly.
            if (runningService[i].service.className == serviceName)
                return true
        }
        return false
    }

    fun checkDefaultPackage(context: Context): Boolean {
        val pkgName = context.packageName
        val pm = context.packageManager
        try {
            val info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            val packages = pm.getPackagesForUid(info.uid)
            Log.d("AppUtil", "checkDefaultPackage pkg name = $pkgName")
            Log.d("AppUtil", "checkDefaultPackage packages?.get(0) = ${packages?.get(0)}")

            // The elvis binds first, so the result is true only when the first package equals
            // pkgName; a null array or a null entry compares against true and gives false.
            return pkgName == packages?.get(0)?:true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // This is reached only when the package lookup fails, and it treats that case as the
        // default package.
        return true
    }
}
