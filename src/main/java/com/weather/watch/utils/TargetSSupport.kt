package com.weather.watch.utils

import android.app.PendingIntent

/**
 * Util class for the pending intent mutability flags needed on newer SDK levels.
 */
object TargetSSupport {

    /**
     * Calculate the FLAG_IMMUTABLE / FLAG_MUTABLE flag for all pending intents.
     */
    fun pendingIntentFlagImmutable(flags:Int): Int {
        // Adds FLAG_IMMUTABLE only on API 31 and above; on older levels the given flags are
        // returned unchanged.
        return flags or (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
    }

    fun pendingIntentFlagMutable(flags:Int): Int {
        // On API 34 and above, FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT is added as well as FLAG_MUTABLE.
        // Below API 31, no mutability flag is added.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            flags or PendingIntent.FLAG_MUTABLE or //SDK 31
                    PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT //SDK 34
        } else{
            flags or if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        }
    }

}
